package com.raldavel.service;

import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * JSON requests through the registered IHttpService. The handler runs on the main thread once the
 * request ends; a failed request gives a null response.
 */
public interface IJsonService extends IService {

	class JsonEventArgs extends EventArgs {
		private final String response;

		public JsonEventArgs(String response) {
			this.response = response;
		}

		public String getResponse() {
			return response;
		}
	}

	void get(String url, Header[] headers, IEventHandler<JsonEventArgs> handler);

	/**
	 * Posts the body as application/json in UTF-8.
	 */
	void post(String url, JSONObject body, Header[] headers, IEventHandler<JsonEventArgs> handler);
}
