package com.raldavel.app;

import android.app.Application;
import android.content.res.Resources;

import com.raldavel.data.DataMap;
import com.raldavel.data.IDataMap;
import com.raldavel.data.Settings;
import com.raldavel.service.IService;
import com.raldavel.util.Logger;
import com.raldavel.util.SystemHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The application: its services, cases, settings and in-memory data set, and the injection of
 * them into objects.
 */
public abstract class App extends Application {

	/** Name of the default settings store. */
	public final static String SETTINGS_NAME = "app_settings";

	private static App instance;

	/** Registered services by key, in registration order. */
	final Map<Class<?>, IService> services = new LinkedHashMap<Class<?>, IService>();
	/** Registered case classes by case name. */
	@SuppressWarnings("rawtypes")
	final Map<String, Class<? extends ICase>> caseClasses = new HashMap<String, Class<? extends ICase>>();
	private final Map<String, ICase<?>> cases = new HashMap<String, ICase<?>>();
	private Settings settings;
	private IDataMap<String, Object> dataSet = new DataMap<String, Object>();

	public static App get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		settings = new Settings(this, SETTINGS_NAME);
	}

	public <T> T getService(Class<T> key) {
		return key.cast(services.get(key));
	}

	/**
	 * Fills the @Inject fields of the target's class and its superclasses, by the field's declared
	 * type: a registered service by its key, the default Settings, the Resources, or the Android
	 * system service of that class. A field of any other type is left as it is.
	 */
	public void inject(Object target) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!field.isAnnotationPresent(Inject.class)) {
					continue;
				}
				Object value = getInjectValue(field.getType());
				if (value == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(target, value);
				} catch (IllegalAccessException e) {
					Logger.error(e);
				}
			}
		}
	}

	private Object getInjectValue(Class<?> type) {
		Object value = services.get(type);
		if (value != null) {
			return value;
		}
		if (type == Settings.class) {
			return settings;
		}
		if (type == Resources.class) {
			return getResources();
		}
		return getSystemService(type);
	}

	/**
	 * The case registered under the name, created on the first call through its (String)
	 * constructor, injected and given onCreate.
	 */
	public ICase<?> getCase(String name) {
		ICase<?> c = cases.get(name);
		if (c == null) {
			try {
				c = caseClasses.get(name).getConstructor(String.class).newInstance(name);
			} catch (Exception e) {
				throw new IllegalStateException("Can not create case " + name, e);
			}
			inject(c);
			c.onCreate();
			cases.put(name, c);
		}
		return c;
	}

	public Settings getSettings() {
		return settings;
	}

	public String getVersion() {
		return SystemHelper.getAppVersion(this);
	}

	/**
	 * In-memory data kept while the app runs; an absent key reads as null.
	 */
	public IDataMap<String, Object> getDataSet() {
		return dataSet;
	}

	public void clearAppDataSet() {
		dataSet = new DataMap<String, Object>();
	}

	/**
	 * Stops the services that can stop.
	 */
	public void exit() {
		for (IService service : services.values()) {
			if (service.canStop()) {
				service.stop();
			}
		}
	}

	/**
	 * Releases what the app holds for the running screens: the data set.
	 */
	public void onDestroyEnvironment() {
		clearAppDataSet();
	}
}
