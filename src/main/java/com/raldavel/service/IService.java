package com.raldavel.service;

/**
 * A service registered with the app. The app injects every service, then starts them with the
 * services each one depends on started first; on exit it stops those that can stop.
 */
public interface IService {

	/**
	 * The keys of the services to start before this one; null when there are none.
	 */
	Class<?>[] getDependencyServices();

	void start();

	void stop();

	boolean canStop();
}
