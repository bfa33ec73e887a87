/*
 * Runs each task on a cached thread pool, which reuses idle threads and starts new ones when none
 * is free, so tasks run concurrently. Needs no other service.
 */
package com.raldavel.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskService implements IAsyncTaskService {

	private final ExecutorService executor = Executors.newCachedThreadPool();

	@Override
	public void run(Runnable task) {
		executor.execute(task);
	}

	@Override
	public Class<?>[] getDependencyServices() {
		return null;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean canStop() {
		return true;
	}
}
