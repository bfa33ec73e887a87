package com.raldavel.holder;

import com.raldavel.app.App;

/**
 * A text given as a string resource or as a string, with optional format arguments. It is
 * resolved when getText() is called, so it can be created where there is no Context.
 */
public class TextHolder {

	private int resId = -1;
	private String text;
	private Object[] args;

	public static TextHolder get(int resId) {
		TextHolder holder = new TextHolder();
		holder.resId = resId;
		return holder;
	}

	public static TextHolder get(int resId, Object... args) {
		TextHolder holder = get(resId);
		holder.args = args;
		return holder;
	}

	public static TextHolder get(String text) {
		TextHolder holder = new TextHolder();
		holder.text = text;
		return holder;
	}

	public static TextHolder get(String format, Object... args) {
		TextHolder holder = get(format);
		holder.args = args;
		return holder;
	}

	/**
	 * The text; null for the resource id -1 (no text).
	 */
	public String getText() {
		if (text == null) {
			if (resId == -1) {
				return null;
			}
			return args == null ? App.get().getString(resId) : App.get().getString(resId, args);
		}
		return args == null ? text : String.format(text, args);
	}
}
