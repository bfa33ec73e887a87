package com.mimevio.app;

/**
 * 个推Comnmands
 * 
 */
public class GeTuiCommands {
	/**
	 * GetuiReceiver sends this to all actors, with the push client id as the message data.
	 */
	public final static String COMMAND_GETUI_CLIENTID = "command://getui_client_id";
	public final static String COMMAND_NEW_NOTIFICATION = "command://new_notification";
	/**
	 * Command values are matched as strings, so they must not collide.
	 */
	public final static String COMMAND_NEW_NOTIFICATION_JUMP_WEBVIEW = "command://new_notification_jump_webview";
	public final static String COMMAND_NEW_CONVERSATION = "command://new_conversation";
	// 消息未读数变动
	public final static String COMMAND_NUM_CHANGED = "command://num_changed";

	// 直播间当前数据变更
	public final static String COMMAND_CURRENT_LIVE_NUM_CHANGED = "command://curr_live_num_changed";
	
	// 我喜欢的商品数量变更
	public final static String COMMAND_MYLIKE_PRODUCT_NUM_CHANGED = "command://mylike_product_num_changed";
	
}
