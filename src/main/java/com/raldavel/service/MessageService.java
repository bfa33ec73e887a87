/*
 * Keeps a handler list per topic in a map guarded by the instance lock, and delivers each send on
 * the Android main thread. A call already on that thread dispatches at once, and a call from any
 * other thread is posted through mainHandler. dispatch copies the topic's list under the lock and
 * calls the handlers outside it. Every handler gets the same Message, built from data.
 */
package com.raldavel.service;

import android.os.Handler;
import android.os.Looper;

import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageService implements IMessageService {

	private final Map<String, List<IMessageHandler>> handlers = new HashMap<String, List<IMessageHandler>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public synchronized void addHandler(String topic, IMessageHandler handler) {
		List<IMessageHandler> list = handlers.get(topic);
		if (list == null) {
			list = new ArrayList<IMessageHandler>();
			handlers.put(topic, list);
		}
		list.add(handler);
	}

	@Override
	public synchronized void removeAllHandlers(String topic) {
		handlers.remove(topic);
	}

	@Override
	public void send(Object sender, String topic) {
		send(sender, topic, null);
	}

	@Override
	public void send(final Object sender, final String topic, final Object data) {
		// Comparing loopers tells whether the caller is on the main thread. A thread with no
		// looper gets null, so it posts.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(sender, topic, data);
				}
			});
		} else {
			dispatch(sender, topic, data);
		}
	}

	/**
	 * Handlers may add or remove handlers, or send, while it runs: it calls those the topic had
	 * when it began.
	 */
	private void dispatch(Object sender, String topic, Object data) {
		List<IMessageHandler> list;
		synchronized (this) {
			List<IMessageHandler> current = handlers.get(topic);
			if (current == null) {
				// A topic with no handlers, or one emptied by removeAllHandlers, drops the
				// message.
				return;
			}
			list = new ArrayList<IMessageHandler>(current);
		}
		Message msg = new Message(data);
		for (IMessageHandler handler : list) {
			handler.process(sender, msg);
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
