package com.raldavel.message;

/**
 * What a message handler receives with a topic: the data given to send, null when none was.
 */
public class Message {

	private final Object data;

	public Message(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
