/*
 * Hands out named subdirectories of the context's cache directory; needs no other service, and
 * start and stop do nothing.
 */
package com.raldavel.service;

import android.content.Context;

import java.io.File;

public class CacheService implements ICacheService {

	private final Context context;

	public CacheService(Context context) {
		this.context = context;
	}

	@Override
	public File getCacheDir(String name) {
		File dir = new File(context.getCacheDir(), name);
		// The result of mkdirs is ignored, since a directory that already exists also gives false;
		// the same File is returned either way.
		dir.mkdirs();
		return dir;
	}

	@Override
	public Class<?>[] getDependencyServices() {
		return null;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean canStop() {
		return true;
	}
}
