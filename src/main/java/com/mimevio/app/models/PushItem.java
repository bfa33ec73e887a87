/*
 * Gson data holder for a push payload: a user id, title, type, link and share text, plus two
 * nested parts. PushQty holds per-category counts and Talk holds one chat session's summary. Gson
 * fills every field from JSON by reflection, reading the key given in each @SerializedName. The
 * setters only store values and do no checking, so a key missing from the payload leaves its field
 * at the Java default: 0 for ints and null for objects.
 */
package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PushItem {
		/**
		 * The values of these public constants are the JSON keys in the annotations below, so
		 * changing a value changes which key Gson reads and writes for that field.
		 */
		public static final String UserId = "UserId";
		public static final String Type = "Type";
		public static final String PushQty = "PushQty";
		public static final String Talk = "Talk";
		public static final String Title = "Title";
		
		@SerializedName(value = UserId)
		private String userId;
		
		@SerializedName(value = Title)
		private String title;
		
		/**
		 * A plain int, so a payload without "Type" decodes to 0 and cannot be told apart from an
		 * explicit 0.
		 */
		@SerializedName(value = Type)
		private int type;
		
		@SerializedName(value = PushQty)
		private PushQty pushQty;
		
		@SerializedName(value = Talk)
		private Talk talk;
		
		/**
		 * These two keys are literals that repeat the field names, unlike the keys above, which
		 * come from the constants.
		 */
		@SerializedName(value = "strURL")
		private String strURL;
		
		@SerializedName(value = "shareStr")
		private String shareStr;

		public String getStrURL() {
			return strURL;
		}

		public void setStrURL(String strURL) {
			this.strURL = strURL;
		}

		public String getShareStr() {
			return shareStr;
		}

		public void setShareStr(String shareStr) {
			this.shareStr = shareStr;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public PushQty getPushQty() {
			return pushQty;
		}

		public void setPushQty(PushQty pushQty) {
			this.pushQty = pushQty;
		}

		public Talk getTalk() {
			return talk;
		}

		public void setTalk(Talk talk) {
			this.talk = talk;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		/**
		 * Counts per category, each mapped from a capitalised JSON key; an absent key decodes to
		 * 0.
		 */
		public static class PushQty{
				@SerializedName(value = "CommentQty")
				private int commentQty;
				
				@SerializedName(value = "OrderQty")
				private int orderQty;
				
				@SerializedName(value = "TalkQty")
				private int talkQty;
				
				@SerializedName(value = "ActivityRoomQty")
				private int activityRoomQty;
				
				/**
				 * Read from its own key as given by the payload; nothing here sums the other
				 * counts into it.
				 */
				@SerializedName(value = "TotalQty")
				private int totalQty;
				
				@SerializedName(value = "CartQty")
				private int cartQty;
				
				public int getCommentQty() {
					return commentQty;
				}
				public void setCommentQty(int commentQty) {
					this.commentQty = commentQty;
				}
				public int getOrderQty() {
					return orderQty;
				}
				public void setOrderQty(int orderQty) {
					this.orderQty = orderQty;
				}
				public int getTalkQty() {
					return talkQty;
				}
				public void setTalkQty(int talkQty) {
					this.talkQty = talkQty;
				}
				public int getActivityRoomQty() {
					return activityRoomQty;
				}
				public void setActivityRoomQty(int activityRoomQty) {
					this.activityRoomQty = activityRoomQty;
				}
				public int getTotalQty() {
					return totalQty;
				}
				public void setTotalQty(int totalQty) {
					this.totalQty = totalQty;
				}
				
				public int getCartQty() {
					return cartQty;
				}
				public void setCartQty(int cartQty) {
					this.cartQty = cartQty;
				}
		}
		
		/**
		 * The Java names differ from the wire keys, so search by the annotation when matching
		 * JSON: for example "FromUserLoginId" fills contactName and "LastMessage" fills content.
		 */
		public static class Talk{
				@SerializedName(value = "UserSessionId")
				private String sessionId;
				
				@SerializedName(value = "UnReadMessageCount")
				private int unReadCount;
				
				/**
				 * The contact fields come from the "FromUser…" keys and describe the sender, while
				 * recverId comes from "ToUserId".
				 */
				@SerializedName(value = "FromUserLogoUrl")
				private String contactUrl;
				
				@SerializedName(value = "FromUserId")
				private String contactId;
				
				@SerializedName(value = "FromUserLoginId")
				private String contactName;
				
				@SerializedName(value = "LastMessage")
				private String content;
				
				@SerializedName(value = "ToUserId")
				private String recverId;

				/**
				 * Has no annotation, so Gson maps it by its field name "timeByDate"; otherwise it
				 * stays null until setTimeByDate is called.
				 */
				private Date timeByDate;
				
				/**
				 * Holds the raw long from "LongLastPostTime"; no code here converts it into
				 * timeByDate.
				 */
				@SerializedName(value = "LongLastPostTime")
				private long time;

				public String getSessionId() {
					return sessionId;
				}
				public void setSessionId(String sessionId) {
					this.sessionId = sessionId;
				}
				public int getUnReadCount() {
					return unReadCount;
				}
				public void setUnReadCount(int unReadCount) {
					this.unReadCount = unReadCount;
				}
				public String getContactUrl() {
					return contactUrl;
				}
				public void setContactUrl(String contactUrl) {
					this.contactUrl = contactUrl;
				}
				public String getContactId() {
					return contactId;
				}
				public void setContactId(String contactId) {
					this.contactId = contactId;
				}
				public String getContactName() {
					return contactName;
				}
				public void setContactName(String contactName) {
					this.contactName = contactName;
				}
				public String getContent() {
					return content;
				}
				public void setContent(String content) {
					this.content = content;
				}
				public Date getTimeByDate() {
					return timeByDate;
				}
				public void setTimeByDate(Date timeByDate) {
					this.timeByDate = timeByDate;
				}
				public long getTime() {
					return time;
				}
				public void setTime(long time) {
					this.time = time;
				}
				public String getRecverId() {
					return recverId;
				}
				public void setRecverId(String recverId) {
					this.recverId = recverId;
				}
		}
	
}
