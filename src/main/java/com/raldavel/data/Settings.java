package com.raldavel.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A persistent store of properties, kept in the SharedPreferences file of the given name.
 * Getters return the default when the key is absent.
 */
public class Settings {

	private final SharedPreferences preferences;

	public Settings(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBooleanProperty(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public String getStringProperty(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getIntProperty(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void setProperty(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * A null value removes the key.
	 */
	public void setProperty(String key, String value) {
		if (value == null) {
			preferences.edit().remove(key).apply();
		} else {
			preferences.edit().putString(key, value).apply();
		}
	}

	public void setProperty(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void removeAllProperties() {
		preferences.edit().clear().apply();
	}
}
