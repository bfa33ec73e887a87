package com.mimevio.app.services.talk;

import com.google.gson.JsonArray;
import com.raldavel.event.IEventHandler;
import com.raldavel.service.IAsyncTaskService;
import com.raldavel.service.IJsonService;
import com.raldavel.service.IMessageService;
import com.raldavel.util.GsonHelper;
import com.raldavel.util.Logger;
import com.mimevio.app.models.Conclusion;
import com.mimevio.app.models.Contact;
import com.mimevio.app.models.PushItem;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IUserInfoService;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 对话列表服务类
 *
 */
public class ContactService implements IContactsService {
	
	@Inject
	IAsyncTaskService asyncTask;
	
	@Inject
	IUserInfoService userInfoService;
	
	@Inject
	ITalkDatabaseService dbService;
	
	@Inject
	IJsonService jsonService;
	
	@Inject
	IConfigService configService;
	
	@Inject
	IMessageService messageService;

	public ContactService() {
	}

	@Override
	public Class<?>[] getDependencyServices() {
		// No dependency list is supplied.
		return null;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean canStop() {
		// start and stop do nothing and no resources are held, so stopping is always allowed.
		return true;
	}
	
	@Override
	public void createOrUpdateContact(Contact contact){
		dbService.createOrUpdateContact(contact);
	}
	
	@Override
	public void updateContactsByPushItem(PushItem pushItem){
		// Every field comes from the push item's talk part, so a push item without a talk would
		// fail here.
		Contact contact = new Contact();
		contact.setSessionId(pushItem.getTalk().getSessionId());
		contact.setContactId(pushItem.getTalk().getContactId());
		contact.setContactName(pushItem.getTalk().getContactName());     		
		contact.setContactUrl(pushItem.getTalk().getContactUrl());
		contact.setContent(pushItem.getTalk().getContent());
		contact.setTime(pushItem.getTalk().getTime());
		// The record is stored as not deleted, whatever its previous state was.
		contact.setDeleted(false);
		
		// This uses the database's "new contact" path rather than createOrUpdateContact.
		dbService.createOrUpdateNewContact(contact);
	}
	
	@Override
    public void clearContactUnReadNum(Contact contact){
		dbService.clearContactUnReadNum(contact);
	}
	
	@Override
    public void clearContactUnReadNum(String contactId){
		dbService.clearContactUnReadNum(contactId);
	}
	
	@Override
	public List<Contact> getAllContacts(){
		return dbService.getAllContacts();
	}
	
	@Override
	public void refreshAllContacts(){

		// The request body has UserId, an empty ToUserIds array, and Count sent as the string
		// "1000".
		JSONObject json = new JSONObject();
		try{
			
			json.put("UserId", userInfoService.getUserId());

			
			json.put("ToUserIds", new JSONArray());
			json.put("Count", String.valueOf(1000));
		}
		catch(JSONException e){
			// A JSONException is only logged, and the request still goes out with the fields put
			// before the failure.
			Logger.error(e);
		}
		
		Logger.debug(json.toString());
		
		// The reply handler hands parsing and database writes to the async task service instead of
		// doing them in the callback.
		jsonService.post(configService.getLoadContactsUrl(), json, null, new IEventHandler<IJsonService.JsonEventArgs>(){
			
			@Override
			public void process(Object sender, final IJsonService.JsonEventArgs args) {
				Logger.debug(args.getResponse());
				final String json = args.getResponse();
				Runnable task = new Runnable(){

					@Override
					public void run() {
						Conclusion ret = GsonHelper.fromJson(json, Conclusion.class);
						// A null or non-OK conclusion stores nothing and sends no change message.
						if(ret != null && ret.isStatusOk()){
							JsonArray jContacts = ret.getContent().getAsJsonObject().getAsJsonArray("MessageSessionList");
							// With no "MessageSessionList" there is no broadcast, but an empty
							// list still triggers one.
							if(jContacts != null){
								List<Contact> contacts = GsonHelper.fromJsonToList(jContacts, Contact.class);
								if(contacts.size() > 0){
									for(Contact contact:contacts){
										// Each record is flagged as loaded from the server before
										// it is upserted.
										contact.setLoaded(true);
										dbService.createOrUpdateContact(contact);
									}
								}
								// The broadcast comes after all upserts, so listeners that read
								// the database see the whole batch.
								messageService.send(null, "msg://contacts_changed");
							}
						}
						
					}
					
				};
				asyncTask.run(task);
			}
			
		});
	}
	
	
	@Override
	public void removeContact(final Contact contact, final OnContactRemoved onContactRemoved){
		JSONObject json = new JSONObject();
		try{
			// The server identifies the contact to remove by FromUserId, set to the contact's id.
			json.put("FromUserId", contact.getContactId());
		}
		catch(JSONException e){
			Logger.error(e);
		}
		
		jsonService.post(configService.getRemoveContactUrl(), json, null, new IEventHandler<IJsonService.JsonEventArgs>(){

			@Override
			public void process(Object sender, IJsonService.JsonEventArgs args) {
				Logger.debug(args.getResponse());
				final String json = args.getResponse();
				Conclusion ret = GsonHelper.fromJson(json, Conclusion.class);
				if(ret != null && ret.isStatusOk()){
					// The local row goes only after the server confirms. On failure the row is
					// kept and REMOVED_ERROR is reported. Either report is skipped when no
					// callback was given.
					dbService.removeContact(contact);
					if(onContactRemoved != null)
						onContactRemoved.onRemoved(contact, IContactsService.REMOVED_OK);
				}
				else{
					if(onContactRemoved != null)
						onContactRemoved.onRemoved(contact, IContactsService.REMOVED_ERROR);
				}
			}
			
		});
	}
	
	@Override
	public int getAllContactsUnReadNum(){
		return dbService.getAllContactsUnReadNum();
	}
}
