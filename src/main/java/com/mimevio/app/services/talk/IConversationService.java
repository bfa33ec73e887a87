/*
 * Contract for one chat session's messages: local paging queries, server fetches of new or older
 * messages, and sending. Results come back through three listener interfaces. Success codes are 0
 * and error codes are -1.
 */
package com.mimevio.app.services.talk;

import com.raldavel.service.IService;
import com.mimevio.app.models.Conversation;

import java.util.List;

/**
 * 
 * 聊天对话服务接口
 *
 */
public interface IConversationService extends IService {

	public static interface OnHistoryAcquiredListener{
		void onHistoryAcquired(long fromTime, int itemCount, int result);
	}

	public static interface OnNewAcquiredListener{
		void onNewAcquired(long eldestItemTime, int result);
	}
	
	public static interface OnSentListener{
		void onSent(Conversation conversation, int result);
	}
	
	/**
	 * ACQUIRE_COUNT sets the page size of each history fetch from the server.
	 */
	public static final int ACQUIRE_COUNT = 100;
	public static final int ACQUIRE_OK = 0;
	/**
	 * ACQUIRE_ERROR is -1 and SEND_ERROR below is also -1, so 0 always means success.
	 */
	public static final int ACQUIRE_ERROR = ACQUIRE_OK - 1;
	
	public static final int SEND_OK = 0;
	public static final int SEND_ERROR = SEND_OK - 1;
	
	/**
	 * Sets the session that every later query, fetch and callback is scoped to.
	 */
	void setCurrSession(String talkId, String name, String url);
	
	void setOnHistoryAcquiredListener(OnHistoryAcquiredListener onHistoryAcquiredListener);
	void setOnNewAcquiredListener(OnNewAcquiredListener onNewAcquiredListener);	
	void setOnSentListener(OnSentListener onSentListener);
	
	void sendConversation(Conversation conversation);
	
	void remove(Conversation conversation);
	
	long getNativeConversationsCount();
	List<Conversation> getNativeConversations(long offset, long limit);
	List<Conversation> getNativeConversationsBefore(long timeline, long limit);
	List<Conversation> getNativeConversationsAfter(long timeline);
	
	void getServerNewConversations();
	void getServerHistoryConversations();	
}
