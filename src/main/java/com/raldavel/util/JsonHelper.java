package com.raldavel.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers on org.json. A path names nested object keys separated by '/', as in "Data/UserLogo".
 */
public final class JsonHelper {

	/**
	 * Returns null when the text is not a JSON object.
	 */
	public static JSONObject parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Logger.error(e);
			return null;
		}
	}

	/**
	 * Returns 0 when the path is absent.
	 */
	public static int selectInteger(JSONObject obj, String path) {
		return Convert.toInteger(select(obj, path));
	}

	/**
	 * Returns null when the path is absent or the value is JSON null.
	 */
	public static String selectString(JSONObject obj, String path) {
		Object value = select(obj, path);
		return value == null ? null : value.toString();
	}

	private static Object select(JSONObject obj, String path) {
		Object value = obj;
		for (String key : path.split("/")) {
			if (!(value instanceof JSONObject)) {
				return null;
			}
			value = ((JSONObject) value).opt(key);
		}
		return value == JSONObject.NULL ? null : value;
	}
}
