package com.mimevio.app.utils;

/**
 * String helpers for URLs.
 */
public class StringUtil {

	/**
	 * Returns the url ready for one more query parameter to be appended: with "?" when it has no
	 * query yet, with "&" when its query does not already end in "?" or "&".
	 */
	public static String getAppendUrl(String url) {
		if (url.indexOf('?') < 0) {
			return url + "?";
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url;
		}
		return url + "&";
	}
}
