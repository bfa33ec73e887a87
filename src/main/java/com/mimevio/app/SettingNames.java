package com.mimevio.app;

/**
 * app变量
 */
public class SettingNames {

	public final static String APP_IS_RUNNING_BACKGROUD = "settings://app_is_running_backgroud";
	public final static String GLOBAL_CONFIG_INFO = "settings://global_config_info";
	public final static String PREVI0US_VERSION_CODE = "setting://is_update";
	public final static String IS_GUIDED = "settings://is_guide"; //是否引导过
	public final static String IS_PUSH_NOTIFICATIONS = "settings://is_push_notificationS"; //是否通知半透明信息
	public final static String GETUI_PUSH_CLIENT_ID = "settings://getui_client_id"; //个推消息clientId
	/**
	 * Stored under a bare key with no scheme prefix.
	 */
	public final static String IS_RECENTLY_CONTACTS_GUIDED = "IS_RECENTLY_CONTACTS_GUIDED";
	public final static String PHONE_REGISINFO = "settings://phone_registInfo"; //个人注册信息
	
	public final static String FLASH_SALES_CASE_WEB_LOAD = "data://flash_sales_case_web_load"; //闪购WebView分享的功能
	public final static String GLOBAL_SALES_CASE_WEB_LOAD = "data://global_sales_case_web_load"; //全球购WebView分享的功能
}
