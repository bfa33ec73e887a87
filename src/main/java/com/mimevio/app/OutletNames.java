package com.mimevio.app;

public class OutletNames {

	/**
	 * Outlet keys; each value must be unique within the app.
	 */
	public static final String HOME_CONTAINER = "outlet://home-container";
	public static final String REGISTER_MAIN_CONTAINER = "outlet://register-container"; //注册
	public static final String RESET_MAIN_CONTAINER = "outlet://reset-container"; //重置密码
	
}
