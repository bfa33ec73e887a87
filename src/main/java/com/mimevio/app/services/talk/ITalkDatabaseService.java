/*
 * Storage contract for the talk database: messages looked up by talk id, with counts, paging and
 * time-bounded queries, and contacts with unread counts. Saving returns a Conversation, and
 * creating or updating returns a Contact.
 */
package com.mimevio.app.services.talk;

import com.raldavel.service.IService;
import com.mimevio.app.models.Contact;
import com.mimevio.app.models.Conversation;

import java.util.List;

/**
 * 
 * 对话数据库服务接口
 *
 */
public interface ITalkDatabaseService extends IService {
	
    Conversation saveConversation(Conversation conversation);
    void updateConversation(Conversation conversation);
    void removeConversation(Conversation conversation);
    
	long getConversationsCount(String talkId);
	/**
	 * Both eldest and latest lookups return lists, and callers read only the first element after
	 * checking the size.
	 */
	List<Conversation> getEldestNormalConversation(String talkId);
	List<Conversation> getLastestNormalConversation(String talkId);
    List<Conversation> getConversation(String talkId, long offset, long limit);
    List<Conversation> getConversationBefore(String talkId, long timeline, long limit);
    List<Conversation> getConversationBefore(String talkId, long timeline);
    List<Conversation> getConversationAfter(String talkId, long timeline, long limit);
    List<Conversation> getConversationAfter(String talkId, long timeline);
    
    List<Contact> getAllContacts();
    Contact createOrUpdateContact(Contact contact);
    void clearContactUnReadNum(Contact contact);
    void clearContactUnReadNum(String contactId);
    void createOrUpdateContacts(List<Contact> contacts);
    void createOrUpdateNewContact(Contact contact);
    List<Contact> getContacts(long offset, long limit);
    void removeContact(Contact contact);
    int getAllContactsUnReadNum();
}
