package com.raldavel.service;

import com.raldavel.message.IMessageHandler;

/**
 * Topic-based messages. Every handler of the topic gets process(sender, message) on the main
 * thread: at once when send is called there, else posted to it.
 */
public interface IMessageService extends IService {

	void addHandler(String topic, IMessageHandler handler);

	void removeAllHandlers(String topic);

	void send(Object sender, String topic);

	void send(Object sender, String topic, Object data);
}
