/*
 * Gson fills each field from the JSON key named in its @SerializedName, and the capitalised keys
 * must match the replies exactly, or the field stays null. userId and accessToken have only
 * getters, so they keep what the reply carried. The name, logo, phone and password have setters as
 * well, so they can be changed after parsing.
 */
package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user as the login, third-party login, register and profile replies carry it.
 */
public class UserInfo {
	@SerializedName("UserId")
	private String userId;

	@SerializedName("AccessToken")
	private String accessToken;

	@SerializedName("UserName")
	private String userName;

	@SerializedName("UserLogo")
	private String userLogo;

	@SerializedName("Phone")
	private String phoneNumber;

	@SerializedName("Password")
	private String password;

	public String getUserId() {
		return userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
