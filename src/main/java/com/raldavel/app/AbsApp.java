/*
 * Startup runs in a fixed order: the base App sets the instance and settings, then the log is
 * configured, the two built-in task services and the subclass's services and cases are registered,
 * and every service is injected before any service starts. Because of that order, a service's
 * start can already use its injected fields.
 */
package com.raldavel.app;

import com.raldavel.service.AsyncTaskService;
import com.raldavel.service.IAsyncTaskService;
import com.raldavel.service.IService;
import com.raldavel.service.IUITaskService;
import com.raldavel.service.UITaskService;
import com.raldavel.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Start of an app: configures the log, registers the services and cases, then injects every
 * service and starts each after the services it depends on.
 */
public abstract class AbsApp extends App implements IApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		LogConfig config = new LogConfig();
		onCreateLog(config);
		// Set before any service is constructed.
		Logger.setConfig(config);
		// Registered first, so a subclass that adds the same key replaces this service but keeps
		// its place in the map's order.
		addService(IAsyncTaskService.class, new AsyncTaskService());
		addService(IUITaskService.class, new UITaskService());
		onAddServices();
		onAddCases();
		for (IService service : services.values()) {
			inject(service);
		}
		// Shared by all the calls, so a service that several others depend on starts only once.
		Set<IService> started = new HashSet<IService>();
		for (IService service : services.values()) {
			start(service, started);
		}
	}

	@Override
	public void onCreateLog(LogConfig config) {
	}

	protected abstract void onAddServices();

	protected abstract void onAddCases();

	protected <T extends IService> void addService(Class<T> key, T service) {
		services.put(key, service);
	}

	@SuppressWarnings("rawtypes")
	protected void addCase(String name, Class<? extends ICase> caseClass) {
		caseClasses.put(name, caseClass);
	}

	private void start(IService service, Set<IService> started) {
		// A service that was already visited is skipped, which also ends recursion on a dependency
		// cycle.
		if (!started.add(service)) {
			return;
		}
		Class<?>[] dependencies = service.getDependencyServices();
		if (dependencies != null) {
			for (Class<?> key : dependencies) {
				IService dependency = services.get(key);
				// A dependency key with no registered service is ignored.
				if (dependency != null) {
					start(dependency, started);
				}
			}
		}
		// Runs after the service's dependencies, depth first. For example, if A depends on B and B
		// depends on C, the start order is C, B, A.
		service.start();
	}
}
