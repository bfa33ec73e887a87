package com.mimevio.app;

/**
 * message名称变量名
 */
public class MessageTopics {

	// 更新个人信息成功
	public static final String APP_USERINFO_LOADED = "msg://app_userinfo_loaded";
	/**
	 * Senders and listeners must use the constant, because the value, not the field name,
	 * identifies the topic, and the two are not always spelled alike.
	 */
	public static final String SEND_RESET_PASSWORD_LOADED = "msg://sned_reset_password_loaded"; // 重置密码完成
	public static final String SEND_RESET_PASSWORD_VAILIDATECODE_LOADED = "msg://send_reset_password_validatecode_loaded";//重置密码的验证码
	public static final String SEND_RESET_PASSWORD_INVALIDATE_LOADED = "msg://sned_reset_password_invalidate_loaded";//重置密码信息失效
	
	public static final String IS_EXIST_PASSWORD_LOADED = "msg://is_exist_password"; // 已有支付密码
	public static final String IS_TRADE_PASSWORD_CORRECT = "msg://is_trade_password_correct";// 返回交易密码是否正确
	public static final String PAY_RESULT_LOADED = "msg://pay_result_loaded";//支付订单结果
	public static final String SEND_REGISTER_USERINFO_LOADED = "msg://sned_register_userinfo_loaded";//注册个人信息完成
	public static final String SEND_REGISTER_VALIDATECODE_LOADED = "msg://sned_register_validatecode_loaded";//验证码的完成
	public static final String SEND_REGISTER_INVALIDATE_LOADED = "msg://sned_register_invalidate_loaded";//验证码信息失效
	public static final String LOGOUT_LOADED = "msg://logout_loaded";// 注销登录完成
	public static final String NEW_CONVERSATION_LOADED = "msg://new_conversations_loaded"; // 新会话加载完成
	public static final String ALL_CONVERSATION_LOADED = "msg://all_conversations_loaded"; // 所有会话加载完成
	public static final String ON_CONTACTS_CHANGED = "msg://contacts_changed";// 当联系人列表发生变化时的回调
	public static final String APP_CONFIGINFO_LOADED = "msg://app_configinfo_loaded";// 全局配置信息加载完成
	public static final String FEEDBACK_LOADED = "msg://feedback_loaded";// 意见反馈

	public static final String ORDER_PROFILE_LOADED = "msg://order_profile_loaded";//订单结果信息
	public static final String LOGIN_ACTIVITY_PROFILEINFO_LOADED = "msg://login_activity_profileInfo_loaded";// 用户进入程序，登陆时加载完成信息
	public static final String LOGIN_ACTIVITY_THIRD_LOADED = "msg://login_activity_third_loaded";// 第三方登陆时刷新主页面	
	/**
	 * One topic covers three outcomes, so listeners cannot tell from the topic alone which of them
	 * happened.
	 */
	public static final String UPDATE_OR_RESET_OR_REGISTER_SUCC = "msg://update_user_icon_and_name_succ";//更新用户头像和昵称、重置密码成功，或注册成功
	public static final String SELF_OPTIONS_LOGOUT_LOADED = "msg://self_options_logout_loaded"; // 会话窗口注销
}
