/*
 * Contract for the contact list: storing, refreshing, removing and counting unread contacts.
 * Removal reports REMOVED_OK (0) or REMOVED_ERROR (1) to OnContactRemoved.
 */
package com.mimevio.app.services.talk;

import com.raldavel.service.IService;
import com.mimevio.app.models.Contact;
import com.mimevio.app.models.PushItem;

import java.util.List;

/**
 * 
 * 会话列表服务接口
 *
 */
public interface IContactsService extends IService {
	
	/**
	 * Receives the removed contact and one of the REMOVED_ codes.
	 */
	public static interface OnContactRemoved{
		void onRemoved(Contact contact, int result);
	}
	
	public static final int REMOVED_OK = 0;
	public static final int REMOVED_ERROR = REMOVED_OK + 1;
	
	void createOrUpdateContact(Contact contact);
	void updateContactsByPushItem(PushItem pushItem);
	void clearContactUnReadNum(Contact contact);
	void clearContactUnReadNum(String contactId);
	List<Contact> getAllContacts();
	void refreshAllContacts();
	void removeContact(Contact contact, OnContactRemoved onContactRemoved);
	int getAllContactsUnReadNum();
}
