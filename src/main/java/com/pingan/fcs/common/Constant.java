/*
 * Gathers values shared across the app: integer codes, string keys, the name of a
 * SharedPreferences config file, and three mutable static fields that any class can read or
 * overwrite.
 */
package com.pingan.fcs.common;

public class Constant {   

	/**
	 * Mutable process-wide state starting at 0; this class does no synchronization, so every
	 * reader and writer shares one value.
	 */
	public static int intClick = 0 ;
	
	public static boolean hasReturn = false ;
	
	/**
	 * Null until some other code assigns it.
	 */
	public static String strAdminFlag;
	/** 个人信息ID **/
	public static final int GETALLUSERINFO = 9100;
	
	/**
	 * The integer codes in this class are all distinct: 300, 400, and 9100 through 9600 in steps
	 * of 100.
	 */
	public static final int QUESTION_RESPONSE_CHECKLIST = 9300;
	
	public static final int QUESTION_RESPONSE_ORDINARY_INSERT = 9400;
	
	public static final int QUESTION_RESPONSE_UPLOADPIC = 9600;
	
	/** 管理员状态 **/
	public static final int UPDATEADMINANSWERSTATUS = 9200;
	
	
	public static final int QUESTION_RESPONSE_HASCOUNT = 9500;
	
	/** 加关注 **/
	public static final int ADD_FOLLOW = 300;
	
	/** 取消关注 **/
	public static final int CANCEL_FOLLOW = 400;
	
	
	/** 引导页 **/
	public static final String FIRST_MAIN = "FIRST_MAIN";
	/** 引导页 **/
	public static final String FIRST_BAOXIAO = "FIRST_BAOXIAO";
	/** 引导页 **/
	public static final String FIRST_BIANMA = "FIRST_BIANMA";
	/** 引导页 **/
	public static final String FIRST_CAIWU = "FIRST_CAIWU";
	/** 引导页 **/
	public static final String FIRST_DINGDAN = "FIRST_DINGDAN";
	/** 引导页 **/
	public static final String FIRST_HUADONG = "FIRST_HUADONG";
	/** 引导页 **/
	public static final String FIRST_HUANKUA = "FIRST_HUANKUA";
	/** 引导页 **/
	public static final String FIRST_SHAIXUAN = "FIRST_SHAIXUAN";
	/** 引导页 **/
	public static final String FIRST_TISHI= "FIRST_TISHI";
	/** 引导页 **/
	public static final String FIRST_XUANZE = "FIRST_XUANZE";
	
	
	/**********************************************************************************
	 * SharedPreferences used start... 
	 **********************************************************************************/

	/** Use to constitute system initialization config file name */
	public final static String SYS_CONFIG_PROFILE_NAME = "sysDefaultConfig";
	
}
