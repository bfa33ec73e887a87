package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's MobclickAgent (analytics): events go nowhere; the app reads nothing back.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}
}
