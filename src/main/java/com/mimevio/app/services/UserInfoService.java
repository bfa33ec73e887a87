/*
 * Keeps each profile field under its own key in a Settings store named userinfo_settings. The
 * getters read straight from the store, returning null for strings that were never set and false
 * for the login flag.
 */
package com.mimevio.app.services;

import android.content.Context;

import com.raldavel.data.Settings;

public class UserInfoService implements IUserInfoService{

	/**
	 * Each key is used by exactly one getter and setter pair. Renaming a key leaves values already
	 * written under the old name unread.
	 */
	final String SETTINGS_IS_LOGINED = "settings://is_logined";
	final String SETTINGS_USER_NAME = "settings://user_name";
	final String SETTINGS_PASS_WORD = "settings://pass_word";
	final String SETTINGS_USER_ID = "settings://user_id";
	final String SETTINGS_ACCESS_TOKEN = "settings://access_token";
	final String SETTINGS_PHONE_NUMBER = "settings://phone_number";
	final String SETTINGS_USERLOGO = "settings://user_logo";
	
	Settings settings;
	/**
	 * Needs a Context because the Settings store is opened from it once here and then reused by
	 * every accessor.
	 */
	public UserInfoService(Context context){
		settings = new Settings(context,"userinfo_settings");
	}
	@Override
	public boolean isLogin() {
		return settings.getBooleanProperty(SETTINGS_IS_LOGINED, false);
	}

	@Override
	public void setLoginStatus(boolean isLogin) {
		settings.setProperty(SETTINGS_IS_LOGINED, isLogin);
		
	}

	@Override
	public String getUserName() {
		return settings.getStringProperty(SETTINGS_USER_NAME, null);
	}

	@Override
	public void setUserName(String userName) {
		settings.setProperty(SETTINGS_USER_NAME, userName);
	}

	
	@Override
	public String getPassword(){
		return settings.getStringProperty(SETTINGS_PASS_WORD, null);
	}
	@Override
	public void setPassword(String password){
		settings.setProperty(SETTINGS_PASS_WORD, password);
	}
	
	@Override
	public  String getUserId() {
		return settings.getStringProperty(SETTINGS_USER_ID, null);
	}

	@Override
	public void setUserId(String userId) {
		settings.setProperty(SETTINGS_USER_ID, userId);
	}
	
	@Override
	public String getAccessToken(){
		return settings.getStringProperty(SETTINGS_ACCESS_TOKEN, null);
	}
	@Override
	public void setAccessToken(String token){
		settings.setProperty(SETTINGS_ACCESS_TOKEN,token);
	}
	
	@Override
	public String getPhoneNumber(){
		return settings.getStringProperty(SETTINGS_PHONE_NUMBER, null);
	}
	@Override
	public void setPhoneNumber(String value){
		settings.setProperty(SETTINGS_PHONE_NUMBER, value);
	}
	
	@Override
	public String getUserLogo(){
		return settings.getStringProperty(SETTINGS_USERLOGO, null);
	}
	@Override
	public void setUserLogo(String userLogo){
		settings.setProperty(SETTINGS_USERLOGO, userLogo);
	}
	
	/**
	 * Clears the store through removeAllProperties. With the keys gone, the getters fall back to
	 * their defaults: false for the login flag and null for the strings.
	 */
	@Override
	public void removeAll(){
		settings.removeAllProperties();
	}
	
	/**
	 * Returns null instead of an array of dependency classes.
	 */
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

}
