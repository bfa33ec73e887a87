package com.raldavel.util;

public final class Convert {

	/**
	 * A number gives its int value, null gives 0, anything else is parsed from its text.
	 */
	public static int toInteger(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}
}
