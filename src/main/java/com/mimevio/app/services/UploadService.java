/*
 * Uploads bitmaps with HttpHelper and reports outcomes to listeners through uiTask. Each upload's
 * reply is read as JSON: a Code of 200 counts as success and the URL comes from Data/UserLogo. A
 * null response, an unparsable body or any other code counts as failure. Work runs on asyncTask
 * when it is injected, otherwise on the calling thread. The running flag makes a second batch call
 * report that a batch is already active instead of starting a new one.
 */
package com.mimevio.app.services;

import android.graphics.Bitmap;

import com.raldavel.service.IAsyncTaskService;
import com.raldavel.service.IUITaskService;
import com.raldavel.util.HttpHelper;
import com.raldavel.util.JsonHelper;
import com.raldavel.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

public class UploadService implements IUploadService{
	@Inject
	IAsyncTaskService asyncTask;
	@Inject
	IUITaskService uiTask;
	
	final String PATH_STATUS = "Code";
	final String PATH_PICURL = "Data/UserLogo";
	@Override
	public void doUpload(final String url, final Map<String, String> parms,
			final Bitmap bitmap, OnSingleListener listener) {
		// The listener is stored in a field that the callback reads when it runs, so the result
		// goes to the most recently registered single listener.
		singleListener = listener;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				HttpHelper.Response response = HttpHelper.upload(url, parms, bitmap);
				if(response==null){
					doSingleCallBack(null);
				}else{
					Logger.debug(response.getBody());
					JSONObject joBase = JsonHelper.parse(response.getBody());
					if(joBase!=null){
						// Example: a body with Code 200 yields the Data/UserLogo string, while
						// Code 500 yields a null callback, the same as a network failure.
						int statusCode = JsonHelper.selectInteger(joBase,PATH_STATUS); 
						if(statusCode==200){
							String picUrl = JsonHelper.selectString(joBase, PATH_PICURL);
							doSingleCallBack(picUrl);
						}else{
							doSingleCallBack(null);
						}
						
					}else{
						doSingleCallBack(null);
					}
				}
			}
		};
		if (asyncTask != null) {
			asyncTask.run(task);
		} else {
			task.run();
		}
	}
	
	/**
	 * A null url is the only failure signal the single listener receives.
	 */
	private void doSingleCallBack(final String url){
		uiTask.run(new Runnable() {
			
			@Override
			public void run() {
				if(singleListener!=null){
					singleListener.onCompleted(url);
				}
			}
		});
	}

	
	OnSingleListener singleListener;
	@Override
	public void doUpload(final String url, final Map<String, String> parms, final List<Bitmap> bitmaps,
			onMultipleListener listener) {
		mulitpleListener = listener;
		// A call made during an active batch only reports onHasRunning(true); its bitmaps are
		// neither uploaded nor queued.
		if (running) {
			onMultiHasRunning(true);
		} else {
			onMultiHasRunning(false);
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Set inside the task and cleared after the result callback is posted, so it
					// covers the whole sequential upload loop.
					running = true;
					List<String> succUrls = new ArrayList<String>();
					List<Bitmap> failBps = new ArrayList<Bitmap>();
					for (Bitmap bitmap : bitmaps) {
						HttpHelper.Response response = HttpHelper.upload(url, parms, bitmap);
						if (response==null) {
							failBps.add(bitmap);
						} else {
							
							Logger.debug(response.getBody());
							JSONObject joBase = JsonHelper.parse(response.getBody());
							if(joBase!=null){
								int statusCode = JsonHelper.selectInteger(joBase,PATH_STATUS); 
								if(statusCode==200){
									String picUrl = JsonHelper.selectString(joBase, PATH_PICURL);
									succUrls.add(picUrl);
								}else{
									failBps.add(bitmap);
								}
								
							}else{
								failBps.add(bitmap);
							}
							
						
						}
					}
					// Example: three bitmaps where the second fails give onFailure with that
					// bitmap plus the first and third URLs. An empty list gives onSuccess with an
					// empty list.
					if(failBps.size()>0){
						onMulitFailure(failBps,succUrls);
					}else{
						onMulitSuccess(succUrls);
					}
					
					running = false;
				}
			};
			if (asyncTask != null) {
				asyncTask.run(task);
			} else {
				task.run();
			}
		}
	}
	
	onMultipleListener mulitpleListener;
	
	private void onMultiHasRunning(final boolean hasRunning){
		uiTask.run(new Runnable() {
			
			@Override
			public void run() {
				if(mulitpleListener!=null){
					mulitpleListener.onHasRunning(hasRunning);
				}
			}
		});
		
	}
	
	private void onMulitFailure(final List<Bitmap> failedBps,final List<String> succUrls){
		uiTask.run(new Runnable() {
			
			@Override
			public void run() {
				if(mulitpleListener!=null){
					mulitpleListener.onFailure(failedBps, succUrls);
				}
			}
		});
	}
	
	private void onMulitSuccess(final List<String> succUrls){
		uiTask.run(new Runnable() {
			
			@Override
			public void run() {
				if(mulitpleListener!=null){
					mulitpleListener.onSuccess(succUrls);
				}
			}
		});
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
	
	boolean running = false;

	
	
}
