/*
 * Pushes notifications from native code into the web page. sendNotify packs its values into a
 * YmtCallBackParam and builds a javascript: URL that calls the page's registered callback
 * function. It then posts a loadUrl of that URL to the WebView held by YmtSdkContext. Script sets
 * the callback name through setCallback, and the name falls back to onCallBack when empty.
 */
package com.mimevio.app.jsbridge;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;

public class YmtCallBack {
	private final static String TAG = "YmtCallBack";
	
	private static YmtCallBack _instance = null;
	private String callback = "";
	private static String callbackEvent;
	
	private YmtCallBack() {}
	
	public static YmtCallBack getInstance() {
		if (null == _instance) {
			_instance = new YmtCallBack();
		}
		
		return _instance;
	}
	
	public void setCallback(String ucb) {
		callback = ucb;
	}
	
	public void sendNotify(int type, int id) {
		sendNotify(type, id, 0, "");
	}
	
	public void sendNotify(int type, int id, int status) {
		sendNotify(type, id, status, "");
	}
	
	public void sendNotify(int type, int id, int status, String msg) {
		sendNotify(type, id, status, "", msg);
	}
	
	public void sendNotify(int type, int id, int status, String result, String msg) {
		YmtCallBackParam cbp = new YmtCallBackParam();
		cbp.type = type;
		cbp.id = id;
		cbp.status = status;
		// The result argument is stored as message and msg is stored as data.
		cbp.message = result;
		cbp.data = msg;

		sendNotify(cbp);
	}
	
	public void sendNotify(Object param) {
		if (TextUtils.isEmpty(callback)) {
			callback = "onCallBack";
		}
		
		if (param instanceof YmtCallBackParam) {
			YmtCallBackParam ycbParam = (YmtCallBackParam)param;
			callbackEvent = createCmdParam(callback, ycbParam);
		} else {
			callbackEvent = createCmdParam(callback, param.toString());
		}
		
		Log.d(TAG, callbackEvent);
		
		try
		{
			final WebView wv = YmtSdkContext.getInstance().getWebView();
			final String event = callbackEvent;
			if (wv != null) {
				// Posting runs loadUrl on the WebView's own thread, whichever thread sendNotify
				// was called from.
				wv.post(new Runnable() {
					@Override
					public void run() {
						wv.loadUrl(event);
					}
				});
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	private String createCmdParam(String event, YmtCallBackParam param) {
		String cmd = event + "('";
		Gson gson = new Gson();
		return "javascript:if(typeof " + event + " != 'undefined')" + cmd + gson.toJson(param) + "')";
	}
	
	private String createCmdParam(String event, String param) {
		String cmd = event + "('";
		// Backslashes are doubled before quotes are escaped, so an input a'b becomes a\'b inside
		// the single-quoted script argument rather than ending it.
		String url = "javascript:if(typeof " + event + " != 'undefined')" + cmd
				+ param.replace("\\", "\\\\").replace("'", "\\'") + "')";
		// Removes every CR and LF character from the finished URL, so a message with line breaks
		// arrives joined on one line.
		return url.replaceAll("[\r\n]*", "");
	}
}
