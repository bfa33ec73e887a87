package com.raldavel.service;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IImageService extends IService {

	/**
	 * Loads the image into the view in the background; a null uri leaves the view empty.
	 */
	void bind(String uri, ImageView view);

	/**
	 * The uri with the size the image is to be decoded for, as loadBitmap reads it.
	 */
	String getFullUri(String uri, int width, int height);

	/**
	 * Loads the image on the calling thread; null when it can't be loaded.
	 */
	Bitmap loadBitmap(String uri);
}
