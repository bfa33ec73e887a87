package com.raldavel.holder;

import android.graphics.drawable.Drawable;

import com.raldavel.app.App;

/**
 * An image given as a drawable resource.
 */
public class ImageHolder {

	private int resId;

	public static ImageHolder get(int resId) {
		ImageHolder holder = new ImageHolder();
		holder.resId = resId;
		return holder;
	}

	/**
	 * A new drawable on each call.
	 */
	public Drawable getAsDrawable() {
		return App.get().getResources().getDrawable(resId);
	}
}
