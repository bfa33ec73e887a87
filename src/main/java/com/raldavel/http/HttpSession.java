package com.raldavel.http;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldavel.event.Event;
import com.raldavel.event.EventArgs;
import com.raldavel.event.IEvent;
import com.raldavel.util.Logger;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;

/**
 * One HTTP request. It is handed out unstarted, so handlers can be added before start(). Its
 * state-changed event fires on the main thread: STATE_STARTED, then STATE_COMPLETED with the
 * result available, or STATE_FAILED.
 */
public abstract class HttpSession {

	public final static int STATE_STARTED = 1;
	public final static int STATE_FAILED = 5;
	public final static int STATE_COMPLETED = 6;

	public static class StateChangedEventArgs extends EventArgs {
		private final HttpSession session;
		private final int state;

		public StateChangedEventArgs(HttpSession session, int state) {
			this.session = session;
			this.state = state;
		}

		public int getState() {
			return state;
		}

		public HttpSession getSession() {
			return session;
		}
	}

	private final Event<StateChangedEventArgs> stateChangedEvent = new Event<StateChangedEventArgs>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private byte[] result;

	public IEvent<StateChangedEventArgs> getStateChangedEvent() {
		return stateChangedEvent;
	}

	public void start() {
		setState(STATE_STARTED);
		send();
	}

	/**
	 * The response body, also of a failed request when the server sent one; null before the
	 * request ends or when there is no body.
	 */
	public String getResultAsString() {
		return result == null ? null : new String(result, StandardCharsets.UTF_8);
	}

	/**
	 * Sends the request; its end must come back through onEnd.
	 */
	protected abstract void send();

	/**
	 * A response handler whose end goes to onEnd.
	 */
	protected AsyncHttpResponseHandler createResponseHandler() {
		return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				onEnd(true, body);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				Logger.warn("HTTP " + statusCode + ": " + error);
				onEnd(false, body);
			}
		};
	}

	protected void onEnd(boolean succeeded, byte[] body) {
		result = body;
		setState(succeeded ? STATE_COMPLETED : STATE_FAILED);
	}

	private void setState(final int newState) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setState(newState);
				}
			});
			return;
		}
		stateChangedEvent.fireEvent(this, new StateChangedEventArgs(this, newState));
	}
}
