/*
 * Chat contact row that Gson fills from server JSON and ORMLite stores in the Chat_Contacts table.
 * The string constants are the column names, used by the field annotations and usable in queries.
 */
package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 联系人
 * 
 */

@DatabaseTable(tableName = "Chat_Contacts")
public class Contact {

    /**
     * Each value is the database column name for the matching field; changing one changes the
     * column ORMLite reads and writes.
     */
    final public static String SessionId = "SessionId";
    final public static String ContactId = "ContactId";
    final public static String ContactName = "ContactName";
    final public static String ContactUrl = "ContactUrl";
    final public static String ContactType = "ContactType";
    final public static String Content = "Content";
    final public static String Time = "Time";
    final public static String Deleted = "Deleted";
    final public static String Loaded = "Loaded";
    final public static String ExternField = "ExternField";
    final public static String UnReadNum = "UnReadNum";
    final public static String TotalNum = "TotalNum";

    /**
     * sessionId is the primary key (id = true), so two contacts with the same session ID refer to
     * one row.
     */
    @SerializedName("UserSessionId")
    @DatabaseField(id = true, columnName = SessionId)
    private String sessionId;

    @SerializedName("ToUserId")
    @DatabaseField(columnName = ContactId)
    private String contactId;

    @SerializedName("ToUserLoginId")
    @DatabaseField(columnName = ContactName)
    private String contactName;

    @SerializedName("ToUserLogoUrl")
    @DatabaseField(columnName = ContactUrl)
    private String contactUrl;

    @DatabaseField(columnName = ContactType)
    private int contactType;

    // 最后的会话内容
    @SerializedName("LastMessage")
    @DatabaseField(columnName = Content)
    private String content;

    /**
     * Read from LongLastPostTime as a long and stored as-is in the Time column.
     */
    @SerializedName("LongLastPostTime")
    @DatabaseField(columnName = Time)
    private long time;

    @DatabaseField(columnName = Deleted)
    private boolean deleted;

    /**
     * Defaults to true, so a Contact built in code, or from JSON without this key, counts as
     * loaded.
     */
    @DatabaseField(columnName = Loaded)
    private boolean loaded = true;

    @DatabaseField(columnName = ExternField)
    private String externField;

    // 未读消息条数
    @SerializedName("UnReadMessageCount")
    @DatabaseField(columnName = UnReadNum)
    private int unReadNum;

    // 总消息条数
    @SerializedName("AllMessageCount")
    @DatabaseField(columnName = TotalNum)
    private int totalNum;

    /**
     * Plain accessors over the mapped fields with no validation, so null or negative counts pass
     * through unchanged.
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

    public String getContactUrl() {
        return contactUrl;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Reports the stored flag only; nothing in this class changes it besides the default and
     * setLoaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getExternField() {
        return externField;
    }

    public void setExternField(String externField) {
        this.externField = externField;
    }

    /**
     * Unread count comes from UnReadMessageCount and TotalNum from AllMessageCount; nothing here
     * keeps unread at or below total.
     */
    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
