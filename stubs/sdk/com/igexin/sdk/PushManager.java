package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the Getui PushManager (push). No push service runs here: initialize hands the app
 * its client id ("getui-cid-1") as the service does when it starts, by the broadcast
 * "com.igexin.sdk.action." + the PUSH_APPID application meta-data, limited to the app's package,
 * with extras int "action" = 10002 and String "clientid". Without PUSH_APPID nothing is sent.
 * Pushes are the same broadcast with "action" = 10001 and byte[] "payload" (sent by tests).
 */
public class PushManager {
	private static final String CLIENT_ID = "getui-cid-1";
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		Bundle metaData;
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if (metaData == null || metaData.get("PUSH_APPID") == null) {
			return;
		}
		Intent intent = new Intent("com.igexin.sdk.action." + metaData.get("PUSH_APPID"));
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", CLIENT_ID);
		context.sendBroadcast(intent);
	}
}
