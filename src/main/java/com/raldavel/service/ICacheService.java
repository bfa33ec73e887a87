package com.raldavel.service;

import java.io.File;

public interface ICacheService extends IService {

	/**
	 * The named directory under the app's cache directory, created when missing.
	 */
	File getCacheDir(String name);
}
