package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 会话
 * 
 */

@DatabaseTable(tableName = "Chat_Conversations")
public class Conversation {

    /**
     * Database column names referenced by the field annotations; changing a value renames the
     * column ORMLite uses.
     */
    final public static String NativeId = "NativeId";
    final public static String ServerId = "ServerId";

    final public static String SenderId = "SenderId";
    final public static String Sender = "Sender";
    final public static String SenderUrl = "SenderUrl";

    final public static String RecverId = "RecverId";
    final public static String Recver = "Recver";
    final public static String RecverUrl = "RecverUrl";

    final public static String Time = "Time";
    final public static String Content = "Content";
    final public static String State = "State";
    final public static String Attach = "Attach";

    /**
     * Delivery states stored in the State column; new instances start at STATE_NORMAL.
     */
    final public static int STATE_SENDING = 0;
    final public static int STATE_FAIL = 1;
    final public static int STATE_UNREAD = 2;
    final public static int STATE_NORMAL = 3;

    final public static int TYPE_ORDER = 1;
    final public static int TYPE_TIP = 2;

    /**
     * generatedId lets the database assign this key on insert, so a fresh object holds 0 until it
     * is created.
     */
    @DatabaseField(columnName = NativeId, generatedId = true)
    private int nativeId;

    /**
     * unique = true makes the database reject a second row with the same MessageId.
     */
    @SerializedName("MessageId")
    @DatabaseField(columnName = ServerId, unique = true)
    private String serverId;

    @SerializedName("MsgFromId")
    @DatabaseField(columnName = SenderId)
    private String senderId;

    @DatabaseField(columnName = Sender)
    private String sender;

    @DatabaseField(columnName = SenderUrl)
    private String senderUrl;

    @SerializedName("MsgToId")
    @DatabaseField(columnName = RecverId)
    private String recverId;

    @DatabaseField(columnName = Recver)
    private String recver;

    @DatabaseField(columnName = RecverUrl)
    private String recverUrl;

    @SerializedName("Message")
    @DatabaseField(columnName = Content)
    private String content;

    @SerializedName("Attach")
    private AttachItem[] attachArray;

    /**
     * Stored string column for attachments; no code here derives it from attachArray, so a caller
     * that needs both must set both.
     */
    @DatabaseField(columnName = Attach)
    private String attach;

    @SerializedName("LongPostTime")
    @DatabaseField(columnName = Time)
    private long time;

    /**
     * The default STATE_NORMAL (3) also applies when Gson builds an object from JSON, because the
     * class's no-argument constructor runs this initializer.
     */
    @DatabaseField(columnName = State)
    private int state = STATE_NORMAL;

    public int getNativeId() {
        return nativeId;
    }

    public void setNativeId(int nativeId) {
        this.nativeId = nativeId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderUrl() {
        return senderUrl;
    }

    public void setSenderUrl(String senderUrl) {
        this.senderUrl = senderUrl;
    }

    public String getRecverId() {
        return recverId;
    }

    public void setRecverId(String recverId) {
        this.recverId = recverId;
    }

    public String getRecver() {
        return recver;
    }

    public void setRecver(String recver) {
        this.recver = recver;
    }

    public String getRecverUrl() {
        return recverUrl;
    }

    public void setRecverUrl(String recverUrl) {
        this.recverUrl = recverUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public AttachItem[] getAttachArray() {
        return attachArray;
    }

    public void setAttachArray(AttachItem[] attachArray) {
        this.attachArray = attachArray;
    }

    /**
     * One attachment entry from the JSON Attach array, with keys Type and Content; the constants
     * repeat those key names.
     */
    public static class AttachItem {

        final public static String Type = "Type";
        final public static String Content = "Content";

        @SerializedName("Type")
        private int type;

        @SerializedName("Content")
        private String content;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
