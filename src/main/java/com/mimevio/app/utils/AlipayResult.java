package com.mimevio.app.utils;

/**
 * The string PayTask.pay returns, split into its parts:
 * resultStatus={9000};memo={...};result={...}
 * A part that is missing stays null.
 */
public class AlipayResult {
	public String resultStatus;
	public String memo;
	public String result;

	public AlipayResult(String raw) {
		if (raw == null) {
			return;
		}
		resultStatus = getValue(raw, "resultStatus");
		memo = getValue(raw, "memo");
		result = getValue(raw, "result");
	}

	private String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// A value ends where the next part starts, or at the last brace for the last part.
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		if (end < start) {
			return null;
		}
		return raw.substring(start, end);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
