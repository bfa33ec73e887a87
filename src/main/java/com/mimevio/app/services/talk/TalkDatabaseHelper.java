/*
 * Opens the SQLite talk database through ORMLite's helper, creating the message and contact tables
 * when the database is first made. onUpgrade does nothing, so a version change leaves the schema
 * as it was. Each DAO is created on first request and cached. close drops the cached DAOs, so the
 * next request builds new ones.
 */
package com.mimevio.app.services.talk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.raldavel.util.Logger;
import com.mimevio.app.models.Contact;
import com.mimevio.app.models.Conversation;

import java.sql.SQLException;

/**
 * 
 * 对话数据库帮助类
 *
 */
public class TalkDatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private String databaseName;
	private Dao<Conversation, Integer> conversationDAO;
	private Dao<Contact, String> contactsDAO;

	public TalkDatabaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		this.databaseName = databaseName;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// A failure on either table is only logged. If the first one fails, the second is not
			// attempted.
			TableUtils.createTable(connectionSource, Conversation.class);
			TableUtils.createTable(connectionSource, Contact.class);
		} catch (SQLException e) {
			Logger.error(e);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {

	}
	
	@Override
	public void close(){
		super.close();
		// The cached DAOs are dropped after closing, so later getters rebuild them instead of
		// reusing stale ones.
		conversationDAO = null;
		contactsDAO = null;
	}
	
	public String getMyDatabaseName(){
		return databaseName;
	}
	
	public Dao<Conversation, Integer> getConversationDAO() {
		if (conversationDAO == null) {
			try {
				// If getDao fails, the error is logged and null is returned. The field stays null,
				// so the next call tries again.
				conversationDAO = getDao(Conversation.class);
			}catch(SQLException e){
				Logger.error(e);
			}			
		}
		
		return conversationDAO;
	}
	
	public Dao<Contact, String> getContactsDAO() {
		if (contactsDAO == null) {
			try {
				contactsDAO = getDao(Contact.class);
			} catch (SQLException e) {
				Logger.error(e);
			}
		}
		return contactsDAO;
	}

}
