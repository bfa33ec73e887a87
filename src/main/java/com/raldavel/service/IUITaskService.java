package com.raldavel.service;

public interface IUITaskService extends IService {

	/**
	 * Posts the task to the main thread.
	 */
	void run(Runnable task);

	void runDelayed(Runnable task, long delayMillis);
}
