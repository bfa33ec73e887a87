package com.mimevio.app.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving and sizing of images picked for upload.
 */
public class ImageUtils {

	/**
	 * Saves the bitmap as a JPEG file in dirPath (created when missing) and returns its absolute
	 * path.
	 */
	public static String saveImage(Bitmap bitmap, String dirPath, String fileName) throws IOException {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * The size to upload at: scaled down, keeping the aspect ratio, so the longer side is at most
	 * maxSide. Smaller images keep their size.
	 */
	public static ImageSize getZoomInSizeUpload(int width, int height, int maxSide) {
		int longer = Math.max(width, height);
		if (longer <= maxSide) {
			return new ImageSize(width, height);
		}
		float scale = (float) maxSide / longer;
		return new ImageSize(Math.round(width * scale), Math.round(height * scale));
	}
}
