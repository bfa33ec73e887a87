/*
 * In Event, fireEvent passes the sender and the args to every handler.
 */
package com.raldavel.event;

public interface IEvent<E> {

	void addEventHandler(IEventHandler<E> handler);

	void fireEvent(Object sender, E args);
}
