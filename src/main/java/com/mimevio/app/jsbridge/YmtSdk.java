/*
 * Object exposed to page script; its methods forward to the YmtCallBack and YmtApp singletons, and
 * test always returns null.
 */
package com.mimevio.app.jsbridge;

import android.webkit.JavascriptInterface;

public class YmtSdk {
	@JavascriptInterface
	public void setCallBack(String callbackFuction) {
		YmtCallBack.getInstance().setCallback(callbackFuction);
	}
	
	@JavascriptInterface
	public void chooseImage(String json) {
		YmtApp.getInstance().chooseImage(json);
	}
	
	@JavascriptInterface
	public YmtCallBackParam test() {
		return null;
	}
}
