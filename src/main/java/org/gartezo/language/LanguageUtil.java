/*
 * Holds, in static fields, the current language type and the label map that Command reads.
 * getLanguage reads the saved type from preferences, or saves the current type when none is
 * stored. It then asks LanguageFactory for that type's Language and keeps the map it returns. The
 * getCmd_ accessors look up fixed keys in that map, so they need getLanguage or setLg to have run
 * first, or lg is null and they throw.
 */
package org.gartezo.language;

import android.annotation.SuppressLint;
import android.content.Context;

import com.gartezo.language.factory.LanguageFactory;
import com.telrotor.Const.Const;
import com.telrotor.data.TelroTorPreference;
import com.telrotor.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于保存语言咧所有text的tag
 *
 */
public class LanguageUtil {
	/**
	 * The default is used, and written to preferences, only when no language has been saved yet.
	 */
	private static  int language_type=Const.PO_LANGUAGE;
	private static Map<String,String> lg;//语言map
	
	private static String cmd_password="cmd_password";
	private static String cmd_deleytime="cmd_deleytime";
	private static String cmd_exittime="cmd_exittime";
	private static String cmd_change_zones="cmd_change_zones";
	private static String cmd_change_rfidsms="cmd_change_rfidsms";
	private static String cmd_volumn="cmd_volumn";//sirenevolume
	private static String cmd_ringtime="cmd_ringtime";//Alarmtime
	private static String cmd_tel="cmd_tel";
	private static String  cmd_sms="cmd_sms";
	public static void getSize(){
		Log.i(lg.size()+"");
	}
	
	public static  int getLanguage_type() {
		return language_type;
	}
	public static void setLanguage_type(int language_type) {
		LanguageUtil.language_type = language_type;
	}
	public static  Map<String, String> getLg() {
		return lg;
	}
	public static  void setLg(Map<String, String> lg) {
		LanguageUtil.lg = lg;
	}
	public static String getCmd_password()
	{
		return  lg.get(cmd_password);
	}
	public static String getCmd_deleytime()
	{
		return  lg.get(cmd_deleytime);
	}
	public static String getCmd_exittime()
	{
		return  lg.get(cmd_exittime);
	}
	public static String getCmd_change_zones()
	{
		return  lg.get(cmd_change_zones);
	}
	public static String getCmd_change_rfidsms()
	{
		return  lg.get(cmd_change_rfidsms);
	}
	public static String getCmd_volumn() 
	{
		return  lg.get(cmd_volumn);
	}
	public static String getCmd_ringtime()
	{
		return  lg.get(cmd_ringtime);
	}
	public static String getCmd_tel()
	{
		return  lg.get(cmd_tel);
	}
	public static String getCmd_sms()
	{
		return  lg.get(cmd_sms);
	}
	/**
	 * Only creates an empty map when lg is null; getLanguage then replaces lg with the factory's
	 * map anyway.
	 */
	public static void getIntance()
	{
		if(lg==null){
			lg=new HashMap<String,String>();
		}
	}
	
	@SuppressLint("NewApi")
	public static void getLanguage(Context  mContext)
	{
		String lg_type=TelroTorPreference.getStr(mContext, Const.LANGUAGE, Const.LANGUAGE_TYPE);
		// A stored value that is not a number makes Integer.valueOf throw NumberFormatException.
		if(!lg_type.isEmpty())
		{
			LanguageUtil.getIntance();
			LanguageUtil.setLanguage_type(Integer.valueOf(lg_type));		
		}else{
			TelroTorPreference.save(mContext, Const.LANGUAGE, Const.LANGUAGE_TYPE,getLanguage_type()+"");
		}
		Language language=LanguageFactory.createLanguage(LanguageUtil.getLanguage_type());
		// lg now points at the map the Language instance returns, not at a copy.
		lg=language.getLanguage();
	}
	/**
	 * This clears the map lg points at, which may be a shared static map, until the next
	 * getLanguage fills it again.
	 */
	public static void clear(){
		lg.clear();
	}
	

}
