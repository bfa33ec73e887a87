package com.raldavel.service;

public interface IAsyncTaskService extends IService {

	/**
	 * Runs the task on a background thread.
	 */
	void run(Runnable task);
}
