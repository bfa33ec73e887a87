/*
 * Declares bitmap upload to a URL with form parameters. A single image reports one resulting URL,
 * while a batch reports success, partial failure, or that a batch is already running.
 */
package com.mimevio.app.services;

import android.graphics.Bitmap;

import com.raldavel.service.IService;

import java.util.List;
import java.util.Map;

public interface IUploadService extends IService{
	public void doUpload(String url, Map<String,String> parms, Bitmap bitmap, OnSingleListener singleListener);
	public void doUpload(String url, Map<String,String> parms, List<Bitmap> bitmaps, onMultipleListener multipleListener);
	public static interface OnSingleListener{
		public void onCompleted(String url);
	}
	public static interface onMultipleListener{
		public void onHasRunning(boolean hasRunning);
		public void onSuccess(List<String> urls);
		public void onFailure(List<Bitmap> failedBps,List<String> urls);
	}
	
}
