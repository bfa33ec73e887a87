/*
 * Lets page script open the system image picker: chooseImage parses the JSON request, stores it in
 * YmtSdkContext, then starts a chooser on that context's activity. Callers reach it through the
 * lazily created single instance.
 */
package com.mimevio.app.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.raldavel.util.GsonHelper;
import com.mimevio.app.jsbridge.model.ChooseImage;

public class YmtApp {
	private static YmtApp _instance = null; // 单例
	/**
	 * Request code passed to startActivityForResult, so the activity's result handler can tell
	 * this image pick apart from other results.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;	

	private YmtApp() {}

	public static YmtApp getInstance() {
		if (null == _instance) {
			_instance = new YmtApp();
		}
		return _instance;
	}

	@JavascriptInterface
	public void chooseImage(String json) {
		ChooseImage ci = GsonHelper.fromJson(json, ChooseImage.class);
		if (ci != null) {
			YmtSdkContext.getInstance().setChooseImage(ci);
			
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			Activity activity = YmtSdkContext.getInstance().getActivity();
			if (activity != null) {
				activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILECHOOSER_RESULTCODE);
			}
		}
	}

}
