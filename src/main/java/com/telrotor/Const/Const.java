/*
 * Holds shared string keys and numeric language codes as public static final constants. There is
 * no state or logic here, so code elsewhere reads these values by name, and changing a value
 * changes every place that matches on it.
 */
package com.telrotor.Const;

/**
 * The language codes below are not contiguous: they run 0 to 10, then 16 to 20, with 11 to 15
 * unassigned. CS (16) is declared after PO (17), so declaration order does not match numeric
 * order.
 */
public class Const {
	//当前已使用的语言
	public static final String LANGUAGE="Language_Lable";
	public static final String FLAG="flag";

	//SMS指令汇总
	public static final String cmd_password="cmd_password";         //系统密码
	public static final String cmd_tel="cmd_tel";                   //被叫电话
	public static final String cmd_sms="cmd_sms";                   //报警短信
	public static final String cmd_change_zones="cmd_change_zones"; //设置防区属性
	public static final String cmd_change_rfidsms="cmd_change_rfidsms"; //开关RFID短信通知
	public static final String cmd_deleytime="cmd_deleytime";       //进入延时时间
	public static final String cmd_exittime="cmd_exittime";         //撤布防致电时间
	public static final String cmd_ringtime="cmd_ringtime";         //电话震铃次数
	public static final String cmd_volumn="cmd_volumn";             //系统音量
	
	public static final String LANGUAGE_TYPE="languagetype";
	public static final String ACCOUNT="account";
	public static final String FLAGS="flags";
	public static final String PASSWORD="password";
	public static final String ACCOUNT_NUMBERS="account_number";
	public static final String PERSION_ACCOUNT="persion_account";
	/**
	 * ONE and ZERO are Strings, not ints, so they must be compared with equals, not ==.
	 */
	public static final String ONE="1"; 		//支持
	public static final String ZERO="0"; 	    //不支持
	//英语
	public static final int US_LANGUAGE=0;
	//法语
	public static final int FR_LANGUAGE=1;
	//俄语
	public static final int RU_LANGUAGE=2;
	//丹麦语
	public static final int DK_LANGUAGE=3;
	//荷兰语
	public static final int NL_LANGUAGE=4;
	//意大利语
	public static final int IT_LANGUAGE=5;
	//瑞典语
	public static final int SE_LANGUAGE=6;
	//德语
	public static final int DE_LANGUAGE=7;
	//西班牙语
	public static final int ES_LANGUAGE=8;
	//芬兰语
	public static final int FI_LANGUAGE=9;
	//挪威语
	public static final int NO_LANGUAGE=10;
	//波兰语
	public static final int PO_LANGUAGE=17;
	//捷克语
	public static final int CS_LANGUAGE=16;
	//匈牙利语
	public static final int HU_LANGUAGE=18;
	//斯洛伐克语
	public static final int SL_LANGUAGE=19;
	//罗马尼亚语
	public static final int RO_LANGUAGE=20;
}
