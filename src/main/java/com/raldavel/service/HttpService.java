/*
 * Each method wraps its request in an anonymous HttpSession whose send() issues the call on the
 * shared client, so nothing goes out until start(). Param maps become query params for get and
 * delete and a UTF-8 form body for the post and put overloads. Both overloads of post and of put
 * end in one private method that sends an entity. Responses return through the session's response
 * handler into onEnd, while download writes the body to the file and leaves the result null.
 */
package com.raldavel.service;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.raldavel.data.IDataMap;
import com.raldavel.http.HttpSession;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * IHttpService on loopj's AsyncHttpClient. Every request carries the user agent given here.
 */
public class HttpService implements IHttpService {

	/**
	 * The one client shared by every session of this service, so the user agent set in the
	 * constructor applies to all of them.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * Each request gets its own context over the client's shared one: the connection that
		 * httpclient keeps in the context must not be another running request's.
		 */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// The new context takes the shared one as its parent, so the request can still read
			// the shared attributes while whatever it writes stays in its own context.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	public HttpService(String userAgent) {
		client.setUserAgent(userAgent);
	}

	@Override
	public HttpSession get(final String url, final Header[] headers, final IDataMap<String, String> params) {
		return new HttpSession() {
			@Override
			protected void send() {
				client.get(null, url, headers, toRequestParams(params), createResponseHandler());
			}
		};
	}

	@Override
	public HttpSession post(String url, Header[] headers, IDataMap<String, String> params) {
		return postEntity(url, headers, toFormEntity(params));
	}

	@Override
	public HttpSession post(String url, Header[] headers, HttpEntity entity) {
		return postEntity(url, headers, entity);
	}

	/**
	 * Not the overridable post: a subclass that changes the url in both posts must not change it
	 * twice.
	 */
	private HttpSession postEntity(final String url, final Header[] headers, final HttpEntity entity) {
		return new HttpSession() {
			@Override
			protected void send() {
				// No content type is passed here, so the type comes from the entity itself, which
				// is form-encoded for the map overloads.
				client.post(null, url, headers, entity, null, createResponseHandler());
			}
		};
	}

	@Override
	public HttpSession put(String url, Header[] headers, IDataMap<String, String> params) {
		// Mirrors post: the map is form-encoded and goes through the same entity path.
		return putEntity(url, headers, toFormEntity(params));
	}

	@Override
	public HttpSession put(String url, Header[] headers, HttpEntity entity) {
		return putEntity(url, headers, entity);
	}

	private HttpSession putEntity(final String url, final Header[] headers, final HttpEntity entity) {
		return new HttpSession() {
			@Override
			protected void send() {
				client.put(null, url, headers, entity, null, createResponseHandler());
			}
		};
	}

	@Override
	public HttpSession delete(final String url, final Header[] headers, final IDataMap<String, String> params) {
		return new HttpSession() {
			@Override
			protected void send() {
				client.delete(null, url, headers, toRequestParams(params), createResponseHandler());
			}
		};
	}

	@Override
	public HttpSession download(final String url, final File file) {
		return new HttpSession() {
			@Override
			protected void send() {
				// Uses the short get form, so the file request carries no extra headers, only the
				// client's defaults such as the user agent.
				client.get(url, new FileAsyncHttpResponseHandler(file) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						// The body went to the file, so the result stays null and
						// getResultAsString gives null for downloads.
						onEnd(true, null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
						onEnd(false, null);
					}
				});
			}
		};
	}

	/**
	 * A null map gives null, so the request goes without query params. Otherwise each key becomes
	 * one param; for example, {q=cat, page=2} gives q=cat and page=2, in the order getKeys returns
	 * them.
	 */
	private static RequestParams toRequestParams(IDataMap<String, String> params) {
		if (params == null) {
			return null;
		}
		RequestParams requestParams = new RequestParams();
		for (String key : params.getKeys()) {
			requestParams.put(key, params.getData(key));
		}
		return requestParams;
	}

	/**
	 * A null map gives a null entity. Otherwise each pair is URL-encoded as UTF-8; for example,
	 * {name=a b} becomes name=a+b.
	 */
	private static HttpEntity toFormEntity(IDataMap<String, String> params) {
		if (params == null) {
			return null;
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (String key : params.getKeys()) {
			pairs.add(new BasicNameValuePair(key, params.getData(key)));
		}
		try {
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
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
}
