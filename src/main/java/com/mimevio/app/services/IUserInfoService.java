/*
 * Declares access to the signed-in user's stored profile: login flag, name, password, id, access
 * token, phone number and logo, each with a getter and setter, plus removeAll to clear them.
 */
package com.mimevio.app.services;

import com.raldavel.service.IService;

public interface IUserInfoService extends IService{
	public boolean isLogin();
	public void setLoginStatus(boolean isLogin);
	public String getUserName();
	public void setUserName(String userName);
	public String getPassword();
	public void setPassword(String password);
	public String getUserId();
	public void setUserId(String userId);
	public String getAccessToken();
	public void setAccessToken(String token);
	public String getPhoneNumber();
	public void setPhoneNumber(String value);
	public String getUserLogo();
	public void setUserLogo(String userLogo);
	public void removeAll();
}
