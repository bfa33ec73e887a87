/*
 * Application entry point. It loads AppConfig from the manifest first, then lets the AbsApp base
 * class start through hook methods: onCreateLog sets logging from the debug flag, onAddCases maps
 * case names to case classes, and onAddServices registers one implementation per service
 * interface. Code elsewhere looks services up by interface, as GetuiReceiver does for
 * IActorService. getUserAgent builds a fixed-width identity string from device and config values,
 * and the HTTP service receives it at registration.
 */
package com.mimevio.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.raldavel.app.AbsApp;
import com.raldavel.app.IApplication;
import com.raldavel.service.CacheService;
import com.raldavel.service.ICacheService;
import com.raldavel.service.IHttpService;
import com.raldavel.service.IImageService;
import com.raldavel.service.IJsonService;
import com.raldavel.service.IMessageService;
import com.raldavel.service.ImageLoaderService;
import com.raldavel.service.JsonService;
import com.raldavel.service.MessageService;
import com.mimevio.app.cases.home.HomeCase;
import com.mimevio.app.cases.register.RegisterCase;
import com.mimevio.app.cases.reset.ResetCase;
import com.mimevio.app.services.ConfigService;
import com.mimevio.app.services.DataService;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IQtyService;
import com.mimevio.app.services.IShareService;
import com.mimevio.app.services.IUploadService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.services.QtyService;
import com.mimevio.app.services.ShareService;
import com.mimevio.app.services.UploadService;
import com.mimevio.app.services.UserInfoService;
import com.mimevio.app.services.YmtHttpService;
import com.mimevio.app.services.actor.ActorService;
import com.mimevio.app.services.actor.IActorService;
import com.mimevio.app.services.talk.ContactService;
import com.mimevio.app.services.talk.ConversationService;
import com.mimevio.app.services.talk.IContactsService;
import com.mimevio.app.services.talk.IConversationService;
import com.mimevio.app.services.talk.ITalkDatabaseService;
import com.mimevio.app.services.talk.TalkDatabaseService;

/**
 * app入口
 */
public class YmtApplication extends AbsApp {

	public final static String APP_TYPE_CODE = "2";
	public final static String APP_TYPE_NAME = "MimevioApp";
	public final static String APPTYPE = "WebSite";

	/**
	 * Loaded on the first getIconFontTypeface call and then reused.
	 */
	Typeface iconFontTypeface;
	@Override
	public void onCreate() {
		// Runs before super.onCreate so AppConfig holds its values before the base class starts;
		// onCreateLog and getUserAgent read them.
		AppConfig.getInstance().init(getApplicationContext());
		super.onCreate();
		// Set only after super.onCreate returns, so instance() returns null during the base class
		// start-up.
		sInstance = this;
	}
	
	private static YmtApplication sInstance;
	public static YmtApplication instance(){
		return sInstance;
	}
	
	public Typeface getIconFontTypeface() {
		// The null check is not synchronized, so two threads calling at once could each load the
		// font once.
		if(iconFontTypeface == null) {
			iconFontTypeface = Typeface.createFromAsset(getResources().getAssets(), "iconfont.ttf");
		}
		return iconFontTypeface;
	}
	
	@Override
	public void onCreateLog(IApplication.LogConfig config) {
		config.enabled = AppConfig.getInstance().isDebug();
		// Outside debug the level is Log.ASSERT, with logging also disabled.
		config.level = AppConfig.getInstance().isDebug() ? Log.DEBUG : Log.ASSERT;
		config.name = "ymt";
	}

	@Override
	protected void onAddCases() {
		addCase(CaseNames.CASE_HOME, HomeCase.class);
		addCase(CaseNames.CASE_REGISTER, RegisterCase.class);
		addCase(CaseNames.CASE_RESET_PASSWORD, ResetCase.class);
	}

	public String getUserAgent() {
		// Each field is left-aligned and padded with spaces to a minimum width; longer values are
		// not cut. For example, with release "9" and short values the widths sum to
		// 2+7+6+64+6+16+6 = 107 characters.
		String version = "01";
		String phoneType = String.format("%-7s", "Android");
		String systemVersion = String.format("%-6s", Build.VERSION.RELEASE);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A null device id is formatted as "null" and then padded to 64 characters.
		String deviceId = String.format("%-64s", tm.getDeviceId());
		String appVersion = String.format("%-6s", this.getVersion());
		String appChannelName = String.format("%-16s", AppConfig.getInstance().getAppChannel());
		String appType = "ymtapp";

		String userAgent = version + phoneType + systemVersion + deviceId
				+ appVersion + appChannelName + appType;
		// Turns every space, including padding and any space inside a value, into "=", e.g. "9
		// " becomes "9=====".
		userAgent = userAgent.replace(" ", "=");
		return userAgent;
	}

	@Override
	protected void onAddServices() {
		addService(ICacheService.class, new CacheService(this));
		addService(IImageService.class, new ImageLoaderService(this, 10*1024*1024));
		// The user agent is computed once here, so the HTTP service keeps the values read at
		// start-up.
		addService(IHttpService.class, new YmtHttpService(getUserAgent()));
		addService(IDataService.class, new DataService());
		addService(IConfigService.class, new ConfigService());
		addService(IJsonService.class, new JsonService());
		addService(IMessageService.class, new MessageService());
		addService(IUserInfoService.class, new UserInfoService(this));
		addService(IActorService.class, new ActorService());
		addService(IUploadService.class, new UploadService());
		addService(IShareService.class, new ShareService());
		addService(ITalkDatabaseService.class, new TalkDatabaseService(this));
		addService(IContactsService.class, new ContactService()); // 联系人服务
		addService(IConversationService.class, new ConversationService()); // 会话服务
		addService(IQtyService.class, new QtyService());
	}
}
