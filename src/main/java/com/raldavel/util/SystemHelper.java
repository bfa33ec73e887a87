package com.raldavel.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SystemHelper {

	/**
	 * The version name from the manifest, or null when the package can't be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
			return null;
		}
	}
}
