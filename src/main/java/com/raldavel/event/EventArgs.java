package com.raldavel.event;

/**
 * Base class of the arguments an event passes to its handlers.
 */
public class EventArgs {

	public EventArgs() {
	}
}
