/*
 * Manages the messages of one current chat session. setCurrSession stores the peer's id, and every
 * local query, server fetch and listener check uses that id, so it must be set first. Sending
 * posts the message, then saves it with the server id and time and marks it normal or failed.
 * Server fetches parse the reply on the async task service. They rewrite each message's sender and
 * receiver names from the reply's "Session" block and save every message. The registered listeners
 * are then notified through the UI task service. Each listener is a single slot that a setter
 * replaces.
 */
package com.mimevio.app.services.talk;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.raldavel.event.IEventHandler;
import com.raldavel.service.IAsyncTaskService;
import com.raldavel.service.IJsonService;
import com.raldavel.service.IUITaskService;
import com.raldavel.util.GsonHelper;
import com.raldavel.util.HttpHelper;
import com.raldavel.util.Logger;
import com.mimevio.app.models.Conclusion;
import com.mimevio.app.models.Conversation;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IUserInfoService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 聊天对话服务
 *
 */
public class ConversationService implements IConversationService {
	
	/**
	 * Maps the reply's "Session" object, which holds the two participants' ids, login names and
	 * logo URLs, used to fill names on fetched messages.
	 */
	class Session {
		
		@SerializedName("SessionId")
		public String sessionId;
		
		@SerializedName("FromId")
		public String senderId;
		
		@SerializedName("FromLoginId")
		public String sender;
		
		@SerializedName("FromLogoUrl")
		public String senderUrl;
		
		@SerializedName("ToId")
		public String recverId;
		
		@SerializedName("ToLoginId")
		public String recver;
		
		@SerializedName("ToLogoUrl")
		public String recverUrl;
	}
	
	/**
	 * The current peer id: it scopes local queries, is sent as ToUserId, and decides whether
	 * callbacks fire.
	 */
	String id;
	String name;
	String url;


	@Inject 
	ITalkDatabaseService dbService;
	
	@Inject
	IJsonService jsonService;
	
	@Inject
	IAsyncTaskService asyncTask;
	
	@Inject
	IUserInfoService userInfoService;
	
	@Inject
	IUITaskService uiTask;
	
	@Inject
	IConfigService configService;
	
	/**
	 * Each listener field is read at the moment a callback runs, so replacing or clearing one
	 * affects callbacks already queued.
	 */
	OnHistoryAcquiredListener onHistoryAcquiredListener;
	OnNewAcquiredListener onNewAcquiredListener;
	OnSentListener onSentListener;

	public ConversationService() {
	}

	@Override
	public void setCurrSession(String id, String name, String url){
		this.id = id;
		this.name = name;
		this.url = url;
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
		return true;
	}
	
	@Override
	public void setOnHistoryAcquiredListener(OnHistoryAcquiredListener onHistoryAcquiredListener){
		this.onHistoryAcquiredListener = onHistoryAcquiredListener;
	}
	
	@Override
	public void setOnNewAcquiredListener(OnNewAcquiredListener onNewAcquiredListener){
		this.onNewAcquiredListener = onNewAcquiredListener;
	}

	@Override
	public void setOnSentListener(OnSentListener onSentListener){
		this.onSentListener = onSentListener;
	}

	private void doOnHistoryAcquiredListener(final long fromTime, final int itemCount, final int error){
		// Callbacks are posted through the UI task service, and a null listener at run time is
		// skipped.
		uiTask.run(new Runnable(){

			@Override
			public void run() {
				if(onHistoryAcquiredListener != null)
					onHistoryAcquiredListener.onHistoryAcquired(fromTime, itemCount, error);
			}
			
		});
	}
	
	private void doOnNewAcquiredListener(final long eldestItemTime, final int error){
		uiTask.run(new Runnable(){

			@Override
			public void run() {
				if(onNewAcquiredListener != null)
					onNewAcquiredListener.onNewAcquired(eldestItemTime, error);
			}
			
		});
	}
	
	private void doOnSentListener(final Conversation conversation, final int error){
		uiTask.run(new Runnable(){

			@Override
			public void run() {
				// A send result is reported only while its receiver is still the current session,
				// so a reply that arrives after switching sessions is saved but not reported.
				if(onSentListener != null && id.equals(conversation.getRecverId()))
					onSentListener.onSent(conversation, error);
			}
			
		});
	}
	
	@Override
	public void sendConversation(final Conversation conversation){
		JSONObject json = new JSONObject();
		try{
			// The body carries sender id, receiver login and id, text, and the local id as
			// ClientMessageId.
			json.put("FromUserId", conversation.getSenderId());
			json.put("ToUser", conversation.getRecver());
			json.put("ToUserId", conversation.getRecverId());
			json.put("Message", conversation.getContent());
			json.put("ClientMessageId", conversation.getNativeId());
			// attach holds a JSON array string. Only its first item's Type and Content are sent,
			// and Logger.check expects exactly one item.
			if(conversation.getAttach()!=null){
				JsonParser parser = new JsonParser();
				JsonArray attaches = parser.parse(conversation.getAttach()).getAsJsonArray();
				List<Conversation.AttachItem> attachItems = GsonHelper.fromJsonToList(attaches, Conversation.AttachItem.class);
				Logger.check(attachItems.size()==1, "attachItems.size() != 1");
				json.put("Type", String.valueOf(attachItems.get(0).getType()));
				json.put("Content", String.valueOf(attachItems.get(0).getContent()));
			}
		}
		catch(JSONException e){
			// A JSONException is only logged, and the post still goes out with the fields already
			// set.
			Logger.error(e);
		}
		jsonService.post(configService.getSendConversationUrl(), json, null, new IEventHandler<IJsonService.JsonEventArgs>(){

			@Override
			public void process(Object sender, IJsonService.JsonEventArgs args) {
				Logger.debug(args.getResponse());
				Conclusion ret = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
				if(ret != null && ret.isStatusOk()){
					JsonObject jConversation = ret.getContent().getAsJsonObject();
					jConversation.get("ClientMessageId").getAsString();
					String serverId = jConversation.get("MessageId").getAsString();
					// MessageId and LongPostTime come from the reply content. A missing key would
					// throw here.
					Long time = jConversation.get("LongPostTime").getAsLong();
					
					// The server id and time are set before saving, so the stored row carries them
					// along with the normal state.
					conversation.setServerId(serverId);
					conversation.setTime(time);
					// sent
					conversation.setState(Conversation.STATE_NORMAL);
					dbService.saveConversation(conversation);
					
					conversation.setServerId(serverId);
					conversation.setTime(time);
					doOnSentListener(conversation, IConversationService.SEND_OK);
				}
				else{
					// send failed
					conversation.setState(Conversation.STATE_FAIL);
					dbService.saveConversation(conversation);
					doOnSentListener(conversation, IConversationService.SEND_ERROR);
				}
			}
			
		});
	}
	
	@Override
	public void remove(Conversation conversation) {
		dbService.removeConversation(conversation);
	}
	
	@Override
	public long getNativeConversationsCount() {
		// All local queries below are scoped to the current session id.
		return dbService.getConversationsCount(id);
	}
	
	@Override
	public List<Conversation> getNativeConversations(long offset, long limit){
		return dbService.getConversation(id, offset, limit);
	}
	
	@Override
	public List<Conversation> getNativeConversationsBefore(long timeline, long limit){
		return dbService.getConversationBefore(id, timeline, limit);
	}
	
	@Override
	public List<Conversation> getNativeConversationsAfter(long timeline){
		return dbService.getConversationAfter(id, timeline);
	}
	
	/**
	 * Fetches messages newer than the given time. The request sets IsNew to 1 and LongTimeline to
	 * the time, and asks for up to 2000 messages.
	 */
	public void getServerConversationsAfter(long time){

		Map<String, String> params = new HashMap<String, String>();
		params.put("FromUserId", userInfoService.getUserId());
		params.put("ToUserId", id);
		params.put("IsNew", String.valueOf(1));
		params.put("LongTimeline", String.valueOf(time));
		
		params.put("MessageCount", String.valueOf(2000));
		
		// The parameters become the query string of the GET URL.
		String getUrl = HttpHelper.getFullUrl(configService.getConversationsUrl(), params);
		jsonService.get(getUrl, null, new IEventHandler<IJsonService.JsonEventArgs>(){

			@Override
			public void process(Object sender, IJsonService.JsonEventArgs args) {
				Logger.debug(args.getResponse());
				final String json = args.getResponse();
				Log.v("123", json);
				Runnable task = new Runnable(){

					@Override
					public void run() {
						Conclusion ret = GsonHelper.fromJson(json, Conclusion.class);
						if(ret != null && ret.isStatusOk()){
							JsonObject jSession = ret.getContent().getAsJsonObject().getAsJsonObject("Session");
							// If the reply has no "Session", nothing is saved and no listener is
							// called.
							if(jSession != null){
								Session session = GsonHelper.fromJson(jSession, Session.class);
								JsonArray jConversations = ret.getContent().getAsJsonObject().getAsJsonArray("MessageList");
								List<Conversation> conversations = GsonHelper.fromJsonToList(jConversations, Conversation.class);
								if(conversations.size() > 0){
									for(Conversation cnvrst:conversations){
										// The message's direction decides the name mapping. If its
										// sender is the session's From side, names are copied as
										// is. Otherwise they are swapped. For example, with From A
										// and To B, a message sent by B gets B's login as sender
										// and A's as receiver.
										if(cnvrst.getSenderId().equals(session.senderId)){
											cnvrst.setSender(session.sender);
											cnvrst.setSenderUrl(session.senderUrl);
											cnvrst.setRecver(session.recver);
											cnvrst.setRecverUrl(session.recverUrl);
										}
										else{

											cnvrst.setSender(session.recver);
											cnvrst.setSenderUrl(session.recverUrl);
											cnvrst.setRecver(session.sender);
											cnvrst.setRecverUrl(session.senderUrl);
										}
										// The attachment array is stored as a JSON string in
										// attach, the same form sendConversation parses back.
										if(cnvrst.getAttachArray()!=null){
											cnvrst.setAttach(GsonHelper.toJson(Arrays.asList(cnvrst.getAttachArray())));
										}
										
										dbService.saveConversation(cnvrst);
									}
									// The first returned message's time is reported, and only when
									// the session's ToId is the current id. An empty list reports
									// nothing.
									if(session.recverId.equals(id))
										doOnNewAcquiredListener(conversations.get(0).getTime(), IConversationService.ACQUIRE_OK);
								}
							}
						}
						else{
							// A null or non-OK reply reports ACQUIRE_ERROR with time 0.
							doOnNewAcquiredListener(0L, IConversationService.ACQUIRE_ERROR);
						}
					}
					
				};
				asyncTask.run(task);
				
				
			}
			
		});
	}
	
	/**
	 * Fetches a page of older messages. When fromTime is 0, LongTimeline is left out of the
	 * request.
	 */
	public void getServerConversationsBefore(final long fromTime){
		Map<String, String> params = new HashMap<String, String>();
		params.put("FromUserId", userInfoService.getUserId());
		params.put("ToUserId", id);
		
		if(fromTime != 0){
			params.put("LongTimeline", String.valueOf(fromTime));
		}
		
		// The page size is ACQUIRE_COUNT, which is 100.
		params.put("MessageCount", String.valueOf(IConversationService.ACQUIRE_COUNT));

		
		String getUrl = HttpHelper.getFullUrl(configService.getConversationsUrl(), params);
		jsonService.get(getUrl, null, new IEventHandler<IJsonService.JsonEventArgs>(){

			@Override
			public void process(Object sender, IJsonService.JsonEventArgs args) {
				Logger.debug(args.getResponse());
				final String json = args.getResponse();

				Runnable task = new Runnable(){

					@Override
					public void run() {
						Conclusion ret = GsonHelper.fromJson(json, Conclusion.class);
						if(ret != null && ret.isStatusOk()){
							JsonObject jSession = ret.getContent().getAsJsonObject().getAsJsonObject("Session");
							// A reply without a session still reports success with zero items, so
							// a waiting caller is always answered.
							if(jSession == null){
								doOnHistoryAcquiredListener(fromTime, 0, IConversationService.ACQUIRE_OK);
							}
							else{
								Session session = GsonHelper.fromJson(jSession, Session.class);
								JsonArray jConversations =  ret.getContent().getAsJsonObject().getAsJsonArray("MessageList");
								List<Conversation> conversations = GsonHelper.fromJsonToList(jConversations, Conversation.class);
								// Only a null list is skipped here, so an empty list still reports
								// 0 items when the session matches.
								if(conversations != null){
									for(Conversation cnvrst:conversations){
										if(cnvrst.getSenderId().equals(session.senderId)){
											cnvrst.setSender(session.sender);
											cnvrst.setSenderUrl(session.senderUrl);
											cnvrst.setRecver(session.recver);
											cnvrst.setRecverUrl(session.recverUrl);
										}
										else{
		
											cnvrst.setSender(session.recver);
											cnvrst.setSenderUrl(session.recverUrl);
											cnvrst.setRecver(session.sender);
											cnvrst.setRecverUrl(session.senderUrl);
										}
										if(cnvrst.getAttachArray()!=null){
											cnvrst.setAttach(GsonHelper.toJson(Arrays.asList(cnvrst.getAttachArray())));
										}
										
										dbService.saveConversation(cnvrst);
									}
									// The history listener gets the requested fromTime and the
									// number saved, but only if the session's ToId is the current
									// id.
									if(session.recverId.equals(id))
										doOnHistoryAcquiredListener(fromTime, conversations.size(), IConversationService.ACQUIRE_OK);
								}
							}
						}
						else{
							// Errors report zero items with ACQUIRE_ERROR, echoing fromTime.
							doOnHistoryAcquiredListener(fromTime, 0, IConversationService.ACQUIRE_ERROR);
						}
					}
					
				};
				asyncTask.run(task);
			}
			
		});
	}
	
	@Override
	public void getServerHistoryConversations() {
		// The eldest locally stored normal message's time is the timeline. With none stored, 0 is
		// passed and the request carries no timeline.
		List<Conversation> cnvrsts = dbService.getEldestNormalConversation(id);
		if(cnvrsts.size()>0)
			getServerConversationsBefore(cnvrsts.get(0).getTime());
		else
			getServerConversationsBefore(0L);
	}

	@Override
	public void getServerNewConversations(){
		// The newest local normal message bounds the new-message fetch. With none stored, this
		// falls back to a history fetch from 0, so results arrive through the history listener
		// instead.
		List<Conversation> cnvrsts = dbService.getLastestNormalConversation(id);
		if(cnvrsts.size()>0)
			getServerConversationsAfter(cnvrsts.get(0).getTime());
		else
			getServerConversationsBefore(0L);
	}
}
