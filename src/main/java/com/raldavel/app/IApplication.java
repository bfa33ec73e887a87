package com.raldavel.app;

import android.util.Log;

public interface IApplication {

	/**
	 * How the framework's Logger writes: whether at all, the lowest android.util.Log level it
	 * writes, and the log tag.
	 */
	class LogConfig {
		public boolean enabled = true;
		public int level = Log.DEBUG;
		public String name = "app";
	}

	/**
	 * Called once at start, before anything logs, to fill in the log configuration.
	 */
	void onCreateLog(LogConfig config);
}
