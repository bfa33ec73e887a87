package com.mimevio.app.jsbridge.model;

import com.google.gson.annotations.SerializedName;

/**
 * The argument of Ymt.chooseImage(json): who uploads the chosen image and where to.
 */
public class ChooseImage {
	@SerializedName("userId")
	private String userId;

	@SerializedName("url")
	private String url;

	public String getUserId() {
		return userId;
	}

	public String getUrl() {
		return url;
	}
}
