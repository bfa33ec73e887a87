package com.mimevio.app;

/**
 * app数据常量
 */
public class DataNames {

	/**
	 * Each value is a lookup key and must stay distinct.
	 */
	public final static String BACK_BY_PAY_SUCC = "data://back_by_succ";
	public final static String GLOBAL_USER_INFO = "data://global_user_info";
	
}
