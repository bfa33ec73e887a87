package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's UmengUpdateAgent (update check): checks nothing and shows nothing; the app
 * reads nothing back.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
