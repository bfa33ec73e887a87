package com.raldavel.util;

import java.io.File;

public final class FileHelper {

	/**
	 * Deletes a file, or a directory with everything in it. Returns whether it is gone.
	 */
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
