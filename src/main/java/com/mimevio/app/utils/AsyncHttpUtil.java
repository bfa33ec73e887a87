package com.mimevio.app.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * One shared loopj client for the requests that do not go through the app's http service.
 */
public class AsyncHttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void setTimeout(int timeout) {
		client.setTimeout(timeout);
	}

	public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		return client.post(url, params, responseHandler);
	}
}
