/*
 * Turns the HTTP sessions that IHttpService builds into JSON-text callbacks. get and post create a
 * session, and request attaches a state listener, then starts it. The handler gets the response
 * body as a string when the session completes and a null body when it fails. Other states are
 * ignored. post sends the JSONObject as UTF-8 text with a JSON content type.
 */
package com.raldavel.service;

import com.raldavel.event.IEventHandler;
import com.raldavel.http.HttpSession;

import javax.inject.Inject;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class JsonService implements IJsonService {

	@Inject
	IHttpService httpService;

	@Override
	public void get(String url, Header[] headers, IEventHandler<JsonEventArgs> handler) {
		request(httpService.get(url, headers, null), handler);
	}

	@Override
	public void post(String url, JSONObject body, Header[] headers, IEventHandler<JsonEventArgs> handler) {
		StringEntity entity = new StringEntity(body.toString(), "UTF-8");
		entity.setContentType("application/json; charset=UTF-8");
		request(httpService.post(url, headers, entity), handler);
	}

	/**
	 * The listener is added before start, so it sees every state change from the start on.
	 */
	private void request(HttpSession session, final IEventHandler<JsonEventArgs> handler) {
		session.getStateChangedEvent().addEventHandler(new IEventHandler<HttpSession.StateChangedEventArgs>() {
			@Override
			public void process(Object sender, HttpSession.StateChangedEventArgs args) {
				if (args.getState() == HttpSession.STATE_COMPLETED) {
					handler.process(JsonService.this, new JsonEventArgs(args.getSession().getResultAsString()));
				} else if (args.getState() == HttpSession.STATE_FAILED) {
					handler.process(JsonService.this, new JsonEventArgs(null));
				}
			}
		});
		session.start();
	}

	@Override
	public Class<?>[] getDependencyServices() {
		return new Class<?>[] { IHttpService.class };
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
