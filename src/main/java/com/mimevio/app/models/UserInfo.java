package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user as the login, third-party login, register and profile replies carry it.
 */
public class UserInfo {
	@SerializedName(value = "UserId")
	private String userId;

	@SerializedName(value = "AccessToken")
	private String accessToken;

	@SerializedName(value = "UserName", alternate = {"LoginId"})
	private String userName;

	@SerializedName(value = "UserLogo", alternate = {"LogoUrl"})
	private String userLogo;

	@SerializedName(value = "Phone", alternate = {"PhoneNumber"})
	private String phoneNumber;

	@SerializedName(value = "Password")
	private String password;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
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
