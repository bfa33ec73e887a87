/*
 * Shows and loads images through the singleton universal-image-loader, which start configures with
 * memory and disk caching on by default and a memory cache of memoryCacheBytes. start must run
 * before bind or loadBitmap. getFullUri puts a target size in a uri suffix, and loadBitmap strips
 * it again: "a.png#120x80" loads a.png at a target size of 120 by 80, while a plain uri is passed
 * on as it is. stop only empties the memory cache.
 */
package com.raldavel.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IImageService on universal-image-loader, with a memory cache of the given size and a disk
 * cache.
 */
public class ImageLoaderService implements IImageService {

	/** The size suffix getFullUri adds: "#<width>x<height>". */
	private final static Pattern SIZE_SUFFIX = Pattern.compile("^(.*)#(\\d+)x(\\d+)$");

	private final Context context;
	private final int memoryCacheBytes;

	public ImageLoaderService(Context context, int memoryCacheBytes) {
		this.context = context;
		this.memoryCacheBytes = memoryCacheBytes;
	}

	@Override
	public void bind(String uri, ImageView view) {
		ImageLoader.getInstance().displayImage(uri, view);
	}

	@Override
	public String getFullUri(String uri, int width, int height) {
		return uri + "#" + width + "x" + height;
	}

	@Override
	public Bitmap loadBitmap(String uri) {
		// matches() needs the whole uri to fit. The greedy first group keeps any earlier '#' in
		// the base uri, so only a trailing "#WxH" counts as a size.
		Matcher m = SIZE_SUFFIX.matcher(uri);
		if (m.matches()) {
			ImageSize size = new ImageSize(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			return ImageLoader.getInstance().loadImageSync(m.group(1), size);
		}
		// With no size suffix, no target size is passed.
		return ImageLoader.getInstance().loadImageSync(uri);
	}

	@Override
	public Class<?>[] getDependencyServices() {
		return null;
	}

	@Override
	public void start() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheSize(memoryCacheBytes)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Empties the memory cache; the loader stays usable.
	 */
	@Override
	public void stop() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public boolean canStop() {
		return true;
	}
}
