/*
 * Lazily created singleton that reads the app's application-level manifest meta-data once, through
 * init, and keeps the base URL, channel and debug flag for later reads. YmtApplication.onCreate
 * calls init with the application context before anything else, so the getters return null or
 * false only if they are read earlier. getMetaData chooses a component kind and asks
 * PackageManager for that component's meta-data Bundle.
 */
package com.mimevio.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

/**
 * 项目配置
 */
public class AppConfig {
	/**
	 * Stays null until the first getInstance call; the synchronized getter makes concurrent first
	 * callers share one instance.
	 */
	private static AppConfig appConfig = null;
	private String baseUrl;
	private boolean debug;
	private String app_channel;
	private String uploadPicUrl;
	
	private enum MetaType{
		Application,
		Activity,
		Service,
		Receiver
	}
	
	private AppConfig(){}
	public synchronized static AppConfig getInstance(){
		if(appConfig == null)
			appConfig = new AppConfig();
		return appConfig;
	}

	public void init(Context context) {
		Bundle metaData = getMetaData(context, MetaType.Application);
		baseUrl = metaData.getString("BASEURL");
		// Reads through get().toString() so a channel written as a number, which Android stores in
		// the Bundle as an Integer, still becomes a String; getString would return null for that
		// value.
		app_channel = metaData.get("UMENG_CHANNEL").toString();
		// Bundle.getBoolean returns false when the DEBUG key is absent, so a missing key means
		// release behaviour.
		debug = metaData.getBoolean("DEBUG");
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public String getAppChannel() {
		return app_channel;
	}
	
	public boolean isDebug() {
		return debug;
	}
	
	public Bundle getMetaData(Context context, MetaType metaType) {
		Bundle metaData = null;
		try {
			switch (metaType) {
			case Application:
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				metaData = appInfo.metaData;
				break;
			case Activity:
				Activity activity = (Activity)context;
				if(activity != null){
					ActivityInfo aInfo = context.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
					metaData = aInfo.metaData;
					break;
				}
				// without an activity, fall through to the service lookup
			case Service:
				// The component is built from the context's runtime class, so for Service and
				// Receiver lookups the context passed in must itself be that registered component.
				ComponentName componentName = new ComponentName(context, context.getClass());
				ServiceInfo sInfo = context.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
				metaData = sInfo.metaData;
				break;
			case Receiver:
				ComponentName componentNameReceiver = new ComponentName(context, context.getClass());
				ActivityInfo receiverInfo = context.getPackageManager().getReceiverInfo(componentNameReceiver, PackageManager.GET_META_DATA);
				metaData = receiverInfo.metaData;
				break;
			default:
				break;
			}
			
		    
		} catch (PackageManager.NameNotFoundException e) {
			// A component that is not found is only logged, and the method then returns null, so
			// callers get null rather than an exception.
			e.printStackTrace();
		}
		return metaData;
	}
}
