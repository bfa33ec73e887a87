package com.raldavel.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls every handler, in the order they were added, on the thread that fires the event. A
 * handler added while the event fires is called from the next firing on.
 */
public class Event<E> implements IEvent<E> {

	private final List<IEventHandler<E>> handlers = new CopyOnWriteArrayList<IEventHandler<E>>();

	public Event() {
	}

	@Override
	public void addEventHandler(IEventHandler<E> handler) {
		handlers.add(handler);
	}

	@Override
	public void fireEvent(Object sender, E args) {
		for (IEventHandler<E> handler : handlers) {
			handler.process(sender, args);
		}
	}
}
