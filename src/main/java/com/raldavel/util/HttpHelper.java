package com.raldavel.util;

import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.Header;

public final class HttpHelper {

	/** Form field of the image part of an upload. */
	public final static String UPLOAD_FIELD = "file";
	public final static String UPLOAD_FILE_NAME = "image.jpg";

	public static class Response {
		private final String body;

		public Response(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}

	/**
	 * Appends the params to the url as a query string, after '?' or '&' as the url needs. Names and
	 * values are URL-encoded in UTF-8; a null value goes out empty.
	 */
	public static String getFullUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		if (url.indexOf('?') < 0) {
			sb.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			sb.append('&');
		}
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Posts the params and the bitmap, as a JPEG part named UPLOAD_FIELD, in one multipart request
	 * and waits for the answer. Call it off the main thread. Returns null when the request fails
	 * or the server answers with an error status.
	 */
	public static Response upload(String url, Map<String, String> params, Bitmap bitmap) {
		RequestParams requestParams = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				requestParams.put(entry.getKey(), entry.getValue());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		requestParams.put(UPLOAD_FIELD, new ByteArrayInputStream(out.toByteArray()), UPLOAD_FILE_NAME, "image/jpeg");

		final Response[] result = new Response[1];
		new SyncHttpClient().post(url, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				result[0] = new Response(body == null ? null : new String(body, StandardCharsets.UTF_8));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				Logger.error(error);
			}
		});
		return result[0];
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
