/*
 * Builds the text bodies of SMS commands for the alarm unit. Fixed codes come from static methods.
 * Zone, RFID, alone-delay, notice and one-key-phone commands put an R.string prefix, read through
 * the stored context, in front of the caller's value. Delay, exit, volume, ring, password, TEL and
 * SMS commands first call LanguageUtil.getLanguage so the static label map matches the saved
 * language, then put a label from it in front. Java string concatenation turns a null argument
 * into the text "null".
 */
package com.telrotor.smscmd;

import android.annotation.SuppressLint;
import android.content.Context;

import com.gartezo.s3larkipc.R;

import org.gartezo.language.LanguageUtil;

@SuppressLint("NewApi") public class Command {
	
	/**
	 * The stored context serves only the instance methods that read R.string resources; methods
	 * that take their own Context use that parameter for LanguageUtil instead.
	 */
	public  Command(Context context)
	{
		this.ct=context;
	}
	private Context ct;
	
	/**
	 * Each of these static methods returns a fixed command body that is sent as-is and needs
	 * neither context nor language setup.
	 */
	public static String QuerySettings() {
		return "00";
	}


	public static String Disarming() {
		return "0";
	}


	public static String Arming() {
		return "1";
	}


	public static String Athome() {
		return "2";
	}

	public static String Talk() {
		return "3";
	}


	public static String LeaveMessage() {
		return "4";
	}

	/**
	 * The resource prefix is followed directly by the name with no separator. CmdZone2 to CmdZone9
	 * differ only in which resource they read.
	 */
	public String CmdZone1(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone1));
		sb.append(name);
		return sb.toString();
	}
	public String CmdZone2(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone2));
		sb.append(name);
		return sb.toString();
	}
	public String CmdZone3(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone3));
		sb.append(name);
		return sb.toString();
	}
	public String CmdZone4(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone4));
		sb.append(name);
		return sb.toString();
	}
	public String CmdZone5(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone5));
		sb.append(name);
		return sb.toString();
	}
	public String CmdZone6(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone6));
		sb.append(name);
		return sb.toString();
	}
	public String CmdZone7(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone7));
		sb.append(name);
		return sb.toString();
	}
	public String CmdZone8(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone8));
		sb.append(name);
		return sb.toString();
	}
	public String CmdZone9(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone9));
		sb.append(name);
		return sb.toString();
	}
	/**
	 * Lines are joined with CRLF and there is no trailing break, e.g. items "A","B","C","D" give
	 * prefix + "\r\n1.A\r\n2.B\r\n3.C\r\n4.D".
	 */
	public String CmdChangeRfidSMS(String ITEM1,String ITEM2,String ITEM3,String ITEM4) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_change_rfidsms));
		sb.append("\r\n");
		sb.append("1."+ITEM1+"\r\n");
		sb.append("2."+ITEM2+"\r\n");
		sb.append("3."+ITEM3+"\r\n");
		sb.append("4."+ITEM4);
		return sb.toString();
	}
	/**
	 * Unlike CmdChangeRfidSMS, these four return a single numbered line with no prefix, ending in
	 * LF, e.g. "1.A\n"; joining them is left to the caller.
	 */
	public  String CmdChangeRFIDSMS1_FR(String ITEM1){
		StringBuffer sb=new StringBuffer();
		sb.append("1."+ITEM1+"\n");
		return sb.toString();
	}
	public  String CmdChangeRFIDSMS2_FR(String ITEM1){
		StringBuffer sb=new StringBuffer();
		sb.append("2."+ITEM1+"\n");
		return sb.toString();
	}
	public  String CmdChangeRFIDSMS3_FR(String ITEM1){
		StringBuffer sb=new StringBuffer();
		sb.append("3."+ITEM1+"\n");
		return sb.toString();
	}
	public  String CmdChangeRFIDSMS4_FR(String ITEM1){
		StringBuffer sb=new StringBuffer();
		sb.append("4."+ITEM1+"\n");
		return sb.toString();
	}
	/**
	 * getLanguage is called on every use so the label reflects the current saved language; the
	 * label and the value are joined with no separator.
	 */
	public String CmdDelaytime(Context mContext,String delaytime)
	{
		LanguageUtil.getLanguage(mContext);
		StringBuffer sb = new StringBuffer();
		sb.append(LanguageUtil.getCmd_deleytime());
		sb.append(delaytime);
		return sb.toString();
	}
	public String CmdExittime(Context mContext,String delaytime)
	{
		LanguageUtil.getLanguage(mContext);
		StringBuffer sb = new StringBuffer();
		sb.append(LanguageUtil.getCmd_exittime());
		sb.append(delaytime);
		return sb.toString();
	}
	/**
	 * The layout is label, CRLF, volume, CRLF, ring label, CRLF, ring time, e.g. volume "1", ring
	 * "5" give V + "\r\n1\r\n" + R + "\r\n5".
	 */
	public String CmdVolumnAndRing(Context mContext,String volumn,String ringtime)
	{
		LanguageUtil.getLanguage(mContext);
		StringBuffer sb = new StringBuffer();
		sb.append(LanguageUtil.getCmd_volumn());
		sb.append("\r\n");
		sb.append(volumn+"\r\n");
		sb.append(LanguageUtil.getCmd_ringtime());
		sb.append("\r\n");
		sb.append(ringtime);
		return sb.toString();	
	}
	/**
	 * These two split the combined volume/ring command into single-label bodies with no line
	 * breaks.
	 */
	public  String CmdVolumn_FR(Context  mContext,String volumn)
	{
		LanguageUtil.getLanguage(mContext);
		StringBuffer sb=new StringBuffer();
		sb.append(LanguageUtil.getCmd_volumn());
		sb.append(volumn);
		return sb.toString();
	}
	public  String CmdRingtime_FR(Context  mContext,String ringtime)
	{
		LanguageUtil.getLanguage(mContext);
		StringBuffer sb=new StringBuffer();
		sb.append(LanguageUtil.getCmd_ringtime());
		sb.append(ringtime);
		return sb.toString();
		
	}
	public String CmdPassword(Context  mContext,String password)
	{
		LanguageUtil.getLanguage(mContext);
		StringBuffer sb = new StringBuffer();
		sb.append(LanguageUtil.getCmd_password());
		sb.append(password);
		return sb.toString();
		
	}
	public  static String DeleteRFID()
	{
		return "22";
	}
	public String CmdAlonetime(String delaytime) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_alonedelay));
		sb.append(delaytime);
		return sb.toString();
	}
	public String CmdRFIDNotice(String noticce) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_rfid_notice));
		sb.append(noticce);
		return sb.toString();
	}
	public String CmdOneKeyPhone(String phoneNum) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_onekeyphone));
		sb.append(phoneNum);
		return sb.toString();
	}
	/**
	 * Within this class, Language means this nested enum, not org.gartezo.language.Language; each
	 * constant carries a four-digit code that toString returns.
	 */
	public static enum Language
	{
		English("0001"),
		Francais("0002"),
		Russian("0003"),
		Danish("0004"),
		Nederlands("0005"),
		Italiano("0006"),
		Swedish("0007"),
		German("0008"),
		Spanish("0009"),
		Finnish("0010"),
		Norwegian("0011"),
		Arabic("0012"),
		Farsi("0013"),
		Portuguese("0014"),
		Czech("0016"),
		Polish("0017"),
		Hungarian("0018"),
		Slovak("0019"),
		Romaniya("0020");
		 
		private  String cmd;
		 private  Language(String name) {
		 this.cmd = name;
		 }

		 @Override  
		 public String toString() {  
		 return this.cmd;  
		 }  
	}
	/**
	 * Returns the enum's code, e.g. SetLanguage(Language.German) gives "0008".
	 */
	public static String SetLanguage(Language l){
		return  l.toString();
	}
	
	
	/**
	 * Lines are separated by LF only, unlike the CRLF of CmdChangeRfidSMS. Passing
	 * "111","222","","","" gives label + "\n1.111\n2.222\n3.\n4.\n5.", so empty slots stay
	 * numbered.
	 */
	public  static String StoreTEL(Context mContext,String TEL1,String TEL2,String TEL3,String TEL4,String TEL5){
		
		LanguageUtil.getLanguage(mContext);
		
		StringBuffer sb = new StringBuffer();
		sb.append(LanguageUtil.getCmd_tel()+"\n");
		sb.append("1."+TEL1+"\n");
		sb.append("2."+TEL2+"\n");
		sb.append("3."+TEL3+"\n");
		sb.append("4."+TEL4+"\n");
		sb.append("5."+TEL5);
		return  sb.toString();
	}
	
	/**
	 * Same layout as StoreTEL, with the SMS label from the language map.
	 */
	public  static  String StoreSMS(Context mContext,String SMSNumber1,String SMSNumber2,String SMSNumber3,String SMSNumber4,String SMSNumber5){
		LanguageUtil.getLanguage(mContext);
		StringBuffer sb = new StringBuffer();
		sb.append(LanguageUtil.getCmd_sms()+"\n");
		sb.append("1."+SMSNumber1+"\n");
		sb.append("2."+SMSNumber2+"\n");
		sb.append("3."+SMSNumber3+"\n");
		sb.append("4."+SMSNumber4+"\n");
		sb.append("5."+SMSNumber5);
		return  sb.toString();
	}

}
