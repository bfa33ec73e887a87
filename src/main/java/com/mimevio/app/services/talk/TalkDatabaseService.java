/*
 * Keeps chat contacts and conversation messages in an ORMLite database that belongs to the
 * logged-in user, opened lazily through getDatabaseHelper and reopened when the user id changes. A
 * contact is a summary row for each peer, keyed as userId_peerId. Saving a conversation also
 * upserts that peer's contact, and a contact write only lands when its time is newer than the
 * stored row's. Contacts are soft-deleted through the Deleted column, which the contact list and
 * unread-count queries leave out. Each data method catches SQLException, logs it and returns an
 * empty list, zero, null or nothing instead of throwing.
 */
package com.mimevio.app.services.talk;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.raldavel.service.IAsyncTaskService;
import com.raldavel.util.Logger;
import com.mimevio.app.models.Contact;
import com.mimevio.app.models.Conversation;
import com.mimevio.app.services.IUserInfoService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * TalkService应当使用的数据库服务接口
 *
 */
public class TalkDatabaseService implements ITalkDatabaseService {
  
  /**
   * Only used to build the database helper.
   */
  Context context;
  
  public TalkDatabaseService(Context ctx) {
    this.context = ctx;
  }
  
  
  @Inject
  IUserInfoService userInfoService;
  
  @Inject
  IAsyncTaskService asyncTask;
  
  /**
   * Passed to every helper this class creates.
   */
  static final int DATABASE_VERSION = 1;
  /**
   * Cached helper, tied to one user's database file; only getDatabaseHelper replaces it.
   */
  TalkDatabaseHelper databaseHelper;
  
  /**
   * Each DAO access goes through here, so each call first checks that a user is logged in, then
   * returns a helper for the file named after the current user id. For example, user id 42 uses
   * "42.db".
   */
  private TalkDatabaseHelper getDatabaseHelper() {
    Logger.check(userInfoService.isLogin(), "can not create database if not login");
    // A cached helper opened for another user is closed, so the next user's data never goes into
    // the previous user's file.
    if (databaseHelper != null && !databaseHelper.getMyDatabaseName().equals(userInfoService.getUserId() + ".db")) {
      databaseHelper.close();
      databaseHelper = null;
    }
    if (databaseHelper == null) {
      databaseHelper = new TalkDatabaseHelper(context, userInfoService.getUserId() + ".db", null, DATABASE_VERSION);
    }
    return databaseHelper;
  }
  
  @Override
  public Contact createOrUpdateContact(Contact contact) {
      Contact oriContact;
      try {
          // Looks up the stored row by session id so the two timestamps can be compared.
          oriContact = getDatabaseHelper().getContactsDAO().queryForId(contact.getSessionId());
          // The write happens only for a new contact or a strictly newer time. With a stored time
          // of 500, an incoming 400 or 500 is skipped. The argument is still returned unchanged.
          if (oriContact == null || contact.getTime() > oriContact.getTime())
             getDatabaseHelper().getContactsDAO().createOrUpdate(contact);
      } catch (SQLException e) {
        Logger.error(e);
      }
    return contact;
  }
  
  /**
   * Counts one more unread message for the peer: 1 if the contact is new, otherwise stored count
   * plus one (3 becomes 4).
   */
  @Override
  public void createOrUpdateNewContact(final Contact contact) {
      Contact oriContact;
      try {
          oriContact = getDatabaseHelper().getContactsDAO().queryForId(contact.getSessionId());
          // The count is set on the argument before the time check, so the caller's object carries
          // it even when the write is skipped.
          contact.setUnReadNum(oriContact == null ? 1 : oriContact.getUnReadNum() + 1);
          if (oriContact == null || contact.getTime() > oriContact.getTime())
             getDatabaseHelper().getContactsDAO().createOrUpdate(contact);
      } catch (SQLException e) {
          Logger.error(e);
      }
  }
  
  @Override
  public void createOrUpdateContacts(List<Contact> contacts) {
    // The task is run directly on the calling thread, so all contacts are processed in list order
    // before this method returns.
    Runnable task = new Runnable() {
      @Override
      public void run() {
        for(Contact contact : contacts)
        createOrUpdateContact(contact);
      }
    };
    task.run();
  }
  
  @Override
  public void clearContactUnReadNum(Contact contact) {
    try {
    	contact.setUnReadNum(0);
    	getDatabaseHelper().getContactsDAO().createOrUpdate(contact);
    } catch (SQLException e) {
      Logger.error(e);
    }
  }

  @Override
  public void clearContactUnReadNum(String contactId) {
    try {
      // Rebuilds the key in the same userId_peerId form that conversationToContact uses.
      Contact contact = getDatabaseHelper().getContactsDAO().queryForId(userInfoService.getUserId() + "_" + contactId);
      // Without a stored contact row there is no count to clear.
      if (contact != null) {
        contact.setUnReadNum(0);
        getDatabaseHelper().getContactsDAO().createOrUpdate(contact);
      }
    } catch (SQLException e) {
      Logger.error(e);
    }
  }
  
  @Override
  public void removeContact(Contact contact) {
    try {
      UpdateBuilder<Contact, String> uBuilder = getDatabaseHelper().getContactsDAO().updateBuilder();
      uBuilder.updateColumnValue("Deleted", true);
      uBuilder.where().eq("SessionId", contact.getSessionId());
      uBuilder.update();
    } catch (SQLException e) {
      Logger.error(e);
    }
  }
  
  @Override
  public List<Contact> getAllContacts() {
      List<Contact> contacts;
      try {
      contacts = getDatabaseHelper().getContactsDAO()
          .queryBuilder()
              .orderBy("Time", false)
              .where()
              .ne("Deleted", true)
          .query();
      } catch (SQLException e) {
      Logger.error(e);
      contacts = new ArrayList<Contact>();
    }
    return contacts;
  }
  
  @Override
  public List<Contact> getContacts(long offset, long limit) {
      List<Contact> contacts;
      try {
          contacts = getDatabaseHelper().getContactsDAO()
              .queryBuilder()
              .limit(limit)
              .offset(offset)
                  .orderBy("Time", false)
                  .where()
                  .ne("Deleted", true)
              .query();
          } catch (SQLException e) {
          Logger.error(e);
          contacts = new ArrayList<Contact>();
        }
    return contacts;
  }
  
  
  /**
   * Builds the contact summary row from the peer's point of view.
   */
  private Contact conversationToContact(Conversation conversation){
  	Contact contact = new Contact();
  	
  	// The sender is compared with the user's name, not the id. If they match, the receiver is the
  	// peer; otherwise the sender is.
  	if(conversation.getSender().equals(userInfoService.getUserName())){
  		contact.setSessionId(userInfoService.getUserId() + "_" + conversation.getRecverId());
  		contact.setContactId(conversation.getRecverId());
  		contact.setContactName(conversation.getRecver());
  		contact.setContactUrl(conversation.getRecverUrl());
  	}else{
  		contact.setSessionId(userInfoService.getUserId() + "_" + conversation.getSenderId());
  		contact.setContactId(conversation.getSenderId());
  		contact.setContactName(conversation.getSender());
  		contact.setContactUrl(conversation.getSenderUrl());
  	}
  	
  	contact.setContent(conversation.getContent());
  	contact.setTime(conversation.getTime());
  	// Clearing Deleted means a new message brings back a removed contact.
  	contact.setDeleted(false);
  	
  	return contact;
  }
  
  @Override
  public Conversation saveConversation(Conversation conversation) {
    try {
      // The message row is created first. Errors from the contact upsert are logged inside
      // createOrUpdateContact, so they never make this method return null.
      getDatabaseHelper().getConversationDAO().create(conversation);
      createOrUpdateContact(conversationToContact(conversation));
    } catch (SQLException e) {
      Logger.error(e);
      // Null tells the caller that the message itself could not be stored.
      conversation = null;
    }
    return conversation;
  }
  
  @Override
  public void updateConversation(Conversation conversation) {
    try {
      getDatabaseHelper().getConversationDAO().update(conversation);
    } catch (SQLException e) {
      Logger.error(e);
    }
  }

  @Override
  public void removeConversation(Conversation conversation) {
    try {
      getDatabaseHelper().getConversationDAO().delete(conversation);
    } catch (SQLException e) {
      Logger.error(e);
    }
  }
  
  @Override
  public long getConversationsCount(String contact) {
      long count;
      try {
      count = getDatabaseHelper().getConversationDAO().queryBuilder().where().eq("RecverId", contact).or().eq("SenderId", contact).countOf();
      } catch (SQLException e) {
      Logger.error(e);
      count = 0L;
    }
    return count;
  }
  
  @Override
  public List<Conversation> getConversation(String contact, long offset, long last) {
      List<Conversation> conversations;
      try {
      QueryBuilder<Conversation, Integer> qb = getDatabaseHelper().getConversationDAO().queryBuilder();
      // Newest first. ORMLite joins these clauses from left to right, so the result is the rows
      // that match either the receiver or the sender id.
      qb.offset(offset).limit(last).orderBy("Time", false).where().eq("RecverId", contact).or().eq("SenderId", contact);
      conversations = qb.query();
    } catch (SQLException e) {
      Logger.error(e);
      conversations = new ArrayList<Conversation>();
    }
    return conversations;
  }

  @Override
  public List<Conversation> getLastestNormalConversation(String contact) {

	  List<Conversation> conversations;
      try {
      QueryBuilder<Conversation, Integer> qb = getDatabaseHelper().getConversationDAO().queryBuilder();
      // Newest single message whose State is neither 1 nor 0. The contact match is grouped before
      // the two state filters because the clauses are joined from left to right.
      qb.limit(1L).orderBy("Time", false).where().eq("RecverId", contact).or().eq("SenderId", contact).and()
              .ne("State", 1).and().ne("State", 0);
      conversations = qb.query();
      } catch (SQLException e) {
      Logger.error(e);
      conversations = new ArrayList<Conversation>();
    }
    return conversations;
  }
  
  @Override
	  public List<Conversation> getEldestNormalConversation(String contact) {

		  List<Conversation> conversations;
	      try {
	      QueryBuilder<Conversation, Integer> qb = getDatabaseHelper().getConversationDAO().queryBuilder();
	      // Same filter as the latest-message query, but in ascending time order, so it returns
	      // the oldest match.
	      qb.limit(1L).orderBy("Time", true).where().eq("RecverId", contact).or().eq("SenderId", contact).and()
	              .ne("State", 1).and().ne("State", 0);
	      conversations = qb.query();
	      } catch (SQLException e) {
	      Logger.error(e);
	      conversations = new ArrayList<Conversation>();
	    }
	    return conversations;
	}
  
  @Override
  public List<Conversation> getConversationBefore(String contact, long before) {
      List<Conversation> conversations;
      try {
      QueryBuilder<Conversation, Integer> qb = getDatabaseHelper().getConversationDAO().queryBuilder();
      // not().ge means strictly earlier. With before 1000, a message at 999 is returned and one at
      // 1000 is not. There is no limit, so every earlier message comes back, newest first.
      qb.orderBy("Time", false).where().eq("RecverId", contact).or().eq("SenderId", contact).and().not().ge("Time", before);
      conversations = qb.query();
      } catch (SQLException e) {
      Logger.error(e);
      conversations = new ArrayList<Conversation>();
    }
    return conversations;
  }
  
  @Override
  public List<Conversation> getConversationAfter(String contact, long after) {
      List<Conversation> conversations;
      try {
      QueryBuilder<Conversation, Integer> qb = getDatabaseHelper().getConversationDAO().queryBuilder();
      // Strictly later than after, newest first, with no limit.
      qb.orderBy("Time", false).where().eq("RecverId", contact).or().eq("SenderId", contact).and().gt("Time", after);
      conversations  = qb.query();
      } catch (SQLException e) {
      Logger.error(e);
      conversations = new ArrayList<Conversation>();
    }
    return conversations;
  }

  @Override
  public List<Conversation> getConversationBefore(String contact, long before, long last) {
      List<Conversation> conversations;
      try {
      QueryBuilder<Conversation, Integer> qb = getDatabaseHelper().getConversationDAO().queryBuilder();
      // Like the unlimited version, but keeps only the last count of newest earlier messages.
      qb.limit(last).orderBy("Time", false).where().eq("RecverId", contact).or().eq("SenderId", contact).and().not().ge("Time", before);
      conversations = qb.query();
      } catch (SQLException e) {
      Logger.error(e);
      conversations = new ArrayList<Conversation>();
    }
    return conversations;
  }
  
  @Override
  public List<Conversation> getConversationAfter(String contact, long after, long last) {
      List<Conversation> conversations;
      try {
      QueryBuilder<Conversation, Integer> qb = getDatabaseHelper().getConversationDAO().queryBuilder();
      // Because the order is newest first, the limit keeps the newest messages after the time, not
      // the ones closest to it.
      qb.limit(last).orderBy("Time", false).where().eq("RecverId", contact).or().eq("SenderId", contact).and().gt("Time", after);
      conversations = qb.query();
      } catch (SQLException e) {
      Logger.error(e);
      conversations = new ArrayList<Conversation>();
    }
    return conversations;
  }

  @Override
  public Class<?>[] getDependencyServices() {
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
    // Nothing is started, so the service can stop at any time.
    return true;
  }

@Override
public int getAllContactsUnReadNum() {
	List<Contact> contacts;
    int unReadNum = 0;
    try {
    contacts = getDatabaseHelper().getContactsDAO()
        .queryBuilder()
            .orderBy("Time", false)
            .where()
            .ne("Deleted", true)
        .query();
    for(Contact contact : contacts)
    	unReadNum += contact.getUnReadNum();
    } catch (SQLException e) {
    	Logger.error(e);
    }
  return unReadNum;
}
}
