/*
 * Queues tasks on the main thread's looper through one Handler, so run and runDelayed may be
 * called from any thread. stop clears everything that Handler still has queued.
 */
package com.raldavel.service;

import android.os.Handler;
import android.os.Looper;

public class UITaskService implements IUITaskService {

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void run(Runnable task) {
		handler.post(task);
	}

	@Override
	public void runDelayed(Runnable task, long delayMillis) {
		handler.postDelayed(task, delayMillis);
	}

	@Override
	public Class<?>[] getDependencyServices() {
		return null;
	}

	@Override
	public void start() {
	}

	/**
	 * Drops the tasks not run yet.
	 */
	@Override
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean canStop() {
		return true;
	}
}
