/*
 * Receives each sent message with its sender; the data is in msg.
 */
package com.raldavel.message;

public interface IMessageHandler {

	void process(Object sender, Message msg);
}
