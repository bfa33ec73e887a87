/*
 * Application-wide actor service: it owns one ActorManager, creates actors for callers and turns
 * push payloads into actor messages. parsePayload parses JSON into a PushItem, maps its numeric
 * type to a command string and broadcasts it with sendAll. It drops count-change pushes meant for
 * another user. sendAll first offers the message to every actor. If the message is still
 * unconsumed afterwards, it does its own handling: it stores the push client id, or it posts a
 * system notification for a new conversation or a general push. stop cancels the notifications the
 * app has shown.
 */
package com.mimevio.app.services.actor;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldavel.app.App;
import com.raldavel.data.Settings;
import com.raldavel.holder.TextHolder;
import com.raldavel.util.GsonHelper;
import com.raldavel.util.Logger;
import com.mimevio.app.R;
import com.mimevio.app.models.PushItem;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.ui.activity.ConversationActivity;
import com.mimevio.app.ui.activity.GeneralWebActivity;
import com.mimevio.app.ui.activity.SplashActivity;

import java.util.List;

import javax.inject.Inject;

public class ActorService implements IActorService {
	/**
	 * Filled in by injection; this class never assigns them itself.
	 */
	@Inject
	NotificationManager notifier;
	@Inject
	Settings settings;
	@Inject
	IUserInfoService userInfoService;
	@Inject
	PowerManager powerManager;
	// 推送类型,根据type字段变化
	
	private final int TYPE_NEW_COMMENT  = 1;
	private final int TYPE_NEW_ORDER    = 2;
	private final int TYPE_NEW_CONVERSATION    = 3;
	private final int TYPE_NEW_PRODUCTS_OF_LIVE     = 4;
	private final int TYPE_NEW_PRODUCTS_OF_MYLIKE   = 5;
	private final int TYPE_NEW_NOTIFICATION   = 6;
	private final int TYPE_NEW_SHOPPING_CAT_ITEM   = 7;
	private final int TYPE_NEW_PRODUCT_ALARM   = 8; //商品折扣提醒通知
	private final int TYPE_JUMP_NEW_WEBVIEW = 9; //推送到新的webview
	

	/**
	 * One manager holds every actor made through this service, so sendAll reaches actors from
	 * every caller.
	 */
	ActorManager<ActorMessage> actorManager = new ActorManager<ActorMessage>();

	@Override
	public Actor<ActorMessage> createActor(String name) {
		// the caller's file name is used as the category
		Throwable t = new Throwable();
		// Frame 0 is this method, so index 2 is two frames above it. The category is that frame's
		// source file name, which Java reports as null when file information is unavailable.
		StackTraceElement trace = t.getStackTrace()[2];
		String category = trace.getFileName();
		// The cast holds because ActorManager only ever creates Actor instances.
		return (Actor<ActorMessage>) actorManager.createActor(category, name);
	}

	@Override
	public Actor<ActorMessage> createActor(String category, String name) {
		return (Actor<ActorMessage>) actorManager.createActor(category, name);
	}

	@Override
	public void parsePayload(final String payload) {

		try {
			JsonObject jsonObject = null;
			JsonParser parser = new JsonParser();
			// Malformed JSON or a non-object payload throws here; the catch below logs it, and the
			// push is dropped.
			jsonObject = parser.parse(payload).getAsJsonObject();
			if (jsonObject != null) {
				PushItem pushItem = GsonHelper.fromJson(jsonObject, PushItem.class);
				if (pushItem != null) {
					// A type with no mapping gives a null command, and the push is ignored.
					String command = getCommandByType(pushItem.getType());
					if (command != null) {
						ActorMessage message = new ActorMessage(command);
						message.setData(pushItem);
						if (command.equals("command://num_changed")
								|| command.equals("command://mylike_product_num_changed")) {
							// Count-change pushes go out only to the logged-in user they name; for
							// example, a type 1 push for user "42" while user "7" is logged in is
							// dropped.
							if (!userInfoService.isLogin()
									|| !userInfoService.getUserId()
											.equals(pushItem.getUserId())) {
								return;
							}
						}
						// Routed through this class's sendAll, not the manager's, so unconsumed
						// pushes reach the fallback notification handling.
						this.sendAll(message);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Several types share a command: 1, 2 and 7 give num_changed, and 6 and 8 give
	 * new_notification. Any value outside 1 to 9 gives null.
	 */
	private String getCommandByType(final int type) {
		String command = null;
		switch (type) {
		case TYPE_NEW_COMMENT: // comment
		case TYPE_NEW_ORDER: // order
		case TYPE_NEW_SHOPPING_CAT_ITEM: 
			command = "command://num_changed";
			break;
		case TYPE_NEW_CONVERSATION: // 新会话
			command = "command://new_conversation";
			break;
		case TYPE_NEW_PRODUCTS_OF_LIVE:
			command = "command://curr_live_num_changed";
			break;
		case TYPE_NEW_PRODUCTS_OF_MYLIKE:
			command = "command://mylike_product_num_changed";
			break;
		case TYPE_NEW_NOTIFICATION:
		case TYPE_NEW_PRODUCT_ALARM: //商品的折扣提醒
			command = "command://new_notification";
			break;
		case TYPE_JUMP_NEW_WEBVIEW: //推送好货集，弹出推广商品到新的webview页面
			command = "command://new_notification_jump_webview";
			break;
		default:

			break;
		}
		return command;
	}

	@Override
	public void sendAll(ActorMessage message) {
		// Actors get the message first; only a message still unconsumed afterwards reaches the
		// fallback below.
		actorManager.sendAll(message);
		if (!message.isConsumed()) {
			// 记录getui_clientid（个推id）
			if (message.getCommand().equals("command://getui_client_id")) {
				// The stored value is read by YmtHttpService and sent as the ClientId request
				// parameter.
				settings.setProperty("settings://getui_client_id", (String) message.getData());
			} 
			// 新会话通知
			else if (message.getCommand().equals("command://new_conversation") && userInfoService.isLogin()
							&& settings.getBooleanProperty("settings://is_push_notificationS", true)) {

				// This branch needs a logged-in user and the push setting, which counts as on when
				// never set.
				PushItem item = (PushItem) message.getData();
				// 必须是同一个用户登陆的情况
				if (!userInfoService.getUserId().equals(item.getUserId())) {
					// Returning here skips setConsumed below, so a conversation push for another
					// user stays unconsumed.
					return;
				}
				Notification notify = new Notification(R.drawable.app_icon, item.getTitle(), System.currentTimeMillis());
				// 声音和指示灯
				notify.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
				notify.flags = Notification.FLAG_AUTO_CANCEL;
				Intent intent = new Intent(App.get(), ConversationActivity.class);
				intent.putExtra("extra://contact_id", item.getTalk().getContactId());
				intent.putExtra("extra://contact_name", item.getTalk().getContactName());
				intent.putExtra("extra://contact_url", item.getTalk().getContactUrl());
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				// Each contact's notification has its own intent (request code = its id), updated
				// with the newest extras.
				PendingIntent intentBack = PendingIntent.getActivity(App.get(), item.getTalk().getContactName().hashCode(),
						intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				notify.setLatestEventInfo(App.get(), TextHolder.get(R.string.app_name).getText(), item.getTitle(),
						intentBack);
				// 当锁屏时收到通知
				if (!powerManager.isScreenOn()) {
					// When the screen is off, a partial wake lock keeps the CPU running just for
					// the notify call and is released right after.
					PowerManager.WakeLock wakelock = powerManager.newWakeLock(
							PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, getClass()
									.getSimpleName());
					wakelock.acquire();
					// The notification id is the contact name's hash, so a newer message from the
					// same contact replaces the earlier notification instead of adding one.
					notifier.notify(item.getTalk().getContactName().hashCode(), notify);
					wakelock.release();
				} else {
					notifier.notify(item.getTalk().getContactName().hashCode(), notify);
				}

			} 
			//商品折扣提醒,通知接口
			else if ( ( message.getCommand().equals("command://new_notification") 
					    && settings.getBooleanProperty("settings://is_push_notificationS", true) )
					    || message.getCommand().equals("command://new_notification_jump_webview")) {
				// new_notification needs the push setting, while new_notification_jump_webview is
				// shown regardless of the setting and login.
				PushItem item = (PushItem) message.getData();

				Notification notify = new Notification(R.drawable.app_icon, item.getTitle(), System.currentTimeMillis());
				// 声音和指示灯
				notify.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
				notify.flags = Notification.FLAG_AUTO_CANCEL;

				Intent intent = new Intent();
				// Type 6 opens the splash screen. Type 9 opens the web page, passing the push's
				// URL, title and share text as extras.
				if( item.getType() == TYPE_NEW_NOTIFICATION ){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ComponentName component = new ComponentName(App.get().getPackageName() , SplashActivity.class.getName());
					intent.setComponent(component);
				}else if( item.getType() == TYPE_JUMP_NEW_WEBVIEW ){
					//需要跳转到新的webview
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ComponentName component = new ComponentName(App.get().getPackageName() , GeneralWebActivity.class.getName());
					intent.setComponent(component);
					intent.putExtra("extra://web_url", item.getStrURL()); //推广的地址信息
					intent.putExtra("extra://web_title", item.getTitle()); //标题
					intent.putExtra("extra://share_title", item.getShareStr()); //分享标题
				}
				
				// One intent per notification id, updated with the newest extras (the push's URL).
				PendingIntent intentBack = PendingIntent.getActivity(App.get(), item.getTitle().hashCode(), intent,
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				notify.setLatestEventInfo(App.get(), TextHolder.get(R.string.app_name).getText(), item.getTitle(), intentBack);

				// 当锁屏时收到通知
				if (!powerManager.isScreenOn()) {
					PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
					wakelock.acquire();
					// The id is the title's hash, so two pushes with the same title replace each
					// other.
					notifier.notify(item.getTitle().hashCode(), notify);
					wakelock.release();
				} else {
					notifier.notify(item.getTitle().hashCode(), notify);
				}

			}

			// Reached after any branch or none; every unconsumed message that gets here ends
			// marked consumed.
			message.setConsumed(true);
		}
	}

	// 根据activity位置判断是否处在后台
	private boolean isApplicationBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Class<?>[] getDependencyServices() {
		return null;
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {
		// Removes every notification this app has posted, including the conversation and push
		// notifications above.
		notifier.cancelAll();
	}

	@Override
	public boolean canStop() {
		return true;
	}
}
