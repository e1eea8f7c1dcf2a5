/*
 * Constants: action names for SMS requests, the "active/sms" path, three base URIs that hold the
 * same value, and SWITCH_COUNT.
 */
package com.fenleto;

public class STR {
	public final static int SWITCH_COUNT = 4;
	// 获取注册验证码
	public final static String SMS_REQ_REG_VAL_CODE = "req_reg_val_code";
	// 验证用户输入的注册验证码
	public final static String SMS_CHECK_REG_VAL_CODE = "check_reg_val_code";
	// 新账号验证
	public final static String SMS_VALID_ACC_NEW = "valid_acc_new";
	// 忘记密码
	public final static String SMS_PWD_LOSE = "pwd_lost";
	// 创建新密码
	public final static String SMS_PWD_NEW = "pwd_new";
	
	public final static String ACTIVE_SMS = "active/sms";
	public final static String uri1 = "http://sms.example:8102/";
	public final static String uri2 = "http://sms.example:8102/";
	public final static String uri3 = "http://sms.example:8102/";
}
