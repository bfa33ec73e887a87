/*
 * Request codes for startActivityForResult, all distinct and within 16 bits; 0xFF01 is 65281, so
 * onActivityResult can tell them apart.
 */
package com.mimevio.app;

/**
 * startActivityForResult参数，requestCode的结果 
 */
public class ReqCodes {
	public final static int LOGIN_FOR_HOME = 0xFF01; //首页登录需要用到的
	public final static int REQUEST_CODE_ALIPAY_LOGIN = 0xFF02;//支付宝授权的返回。
	public final static int ALIPAY_QUICK_PAY = 0xFF03;
	public final static int REQ_CODE_SHOW_OPERATOR_GUIDE = 0xFF04;

}
