package com.raldavel.util;

import android.util.Log;

import com.raldavel.app.IApplication;

/**
 * Writes to the Android log under the configured tag. Nothing is written when logging is
 * disabled or the message's level is below the configured level.
 */
public final class Logger {

	private static IApplication.LogConfig config = new IApplication.LogConfig();

	public static void setConfig(IApplication.LogConfig logConfig) {
		config = logConfig;
	}

	public static void debug(String msg) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(config.name, String.valueOf(msg));
		}
	}

	public static void warn(String msg) {
		if (isLoggable(Log.WARN)) {
			Log.w(config.name, String.valueOf(msg));
		}
	}

	public static void error(Throwable t) {
		if (isLoggable(Log.ERROR)) {
			Log.e(config.name, String.valueOf(t.getMessage()), t);
		}
	}

	/**
	 * An assertion: a false condition throws an IllegalStateException with the message.
	 */
	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}

	private static boolean isLoggable(int level) {
		return config.enabled && level >= config.level;
	}
}
