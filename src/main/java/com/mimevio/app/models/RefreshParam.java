/*
 * Carries a message count and an int refresh flag, both mapped to JSON by keys equal to their
 * field names and Java-serializable as one object.
 */
package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefreshParam implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName(value = "msgNum")
	private int msgNum;
	
	@SerializedName(value = "isRefresh")
	private int isRefresh;//是否刷新UI

	public RefreshParam(int msgNum, int isRefresh) {
		this.msgNum = msgNum;
		this.isRefresh = isRefresh;
	}

	@Override
	public String toString() {
		// Prints both fields, which is useful when logging what a refresh carried.
		return "RefreshParam [msgNum=" + msgNum + ", isRefresh=" + isRefresh
				+ "]";
	}
	
	public int getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	public int getIsRefresh() {
		return isRefresh;
	}

	public void setIsRefresh(int isRefresh) {
		this.isRefresh = isRefresh;
	}
}
