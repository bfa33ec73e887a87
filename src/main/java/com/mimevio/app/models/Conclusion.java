/*
 * Gson model for a server reply envelope of Code, Msg and Data; Data stays an unparsed JsonElement
 * for callers to map into their own types.
 */
package com.mimevio.app.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 结论
 * 
 */
public class Conclusion implements Serializable {
	static final private long serialVersionUID = 1;
	@SerializedName("Code")
	private int statusCode;
	@SerializedName("Msg")
	private String message;
	@SerializedName("Data")
	private JsonElement content;

	// 正确的返回状态
	private final int RESULT_STATUS_OK = 200;

	/**
	 * 根据返回结构判断数据返回是否成功
	 * 
	 * @return
	 */
	public boolean isStatusOk() {
		// Only a Code of exactly 200 counts as success; a reply without Code leaves statusCode at
		// 0 and so fails.
		return this.statusCode == RESULT_STATUS_OK;
	}

	/**
	 * 返回结构中的状态码
	 * 
	 * @return
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * 返回结构中的消息
	 * 
	 * @return
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 返回结构中的内容主体
	 * 
	 * @return
	 */
	public JsonElement getContent() {
		return content;
	}

}
