package com.mimevio.app.jsbridge;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.mimevio.app.jsbridge.model.ChooseImage;

import java.lang.ref.WeakReference;

/**
 * What the JS bridge works on: the activity in front (handed over by the base activities), the
 * web view the bridge answers to, and the pending chooseImage request.
 */
public class YmtSdkContext {
	private static YmtSdkContext _instance = null; // 单例

	private WeakReference<FragmentActivity> activityRef;
	private WeakReference<WebView> webViewRef;
	private ChooseImage chooseImage;

	private YmtSdkContext() {}

	public static YmtSdkContext getInstance() {
		if (null == _instance) {
			_instance = new YmtSdkContext();
		}
		return _instance;
	}

	public FragmentActivity getActivity() {
		return activityRef != null ? activityRef.get() : null;
	}

	public void setActivity(FragmentActivity activity) {
		activityRef = new WeakReference<FragmentActivity>(activity);
	}

	public WebView getWebView() {
		return webViewRef != null ? webViewRef.get() : null;
	}

	public void setWebView(WebView webView) {
		webViewRef = new WeakReference<WebView>(webView);
	}

	public ChooseImage getChooseImage() {
		return chooseImage;
	}

	public void setChooseImage(ChooseImage chooseImage) {
		this.chooseImage = chooseImage;
	}
}
