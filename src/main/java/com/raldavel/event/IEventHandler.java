/*
 * The sender is the firing object, such as the list or the binder.
 */
package com.raldavel.event;

public interface IEventHandler<E> {

	void process(Object sender, E args);
}
