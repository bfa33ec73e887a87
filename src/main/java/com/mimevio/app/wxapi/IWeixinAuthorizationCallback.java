/*
 * Receives an authorization result: the returned code on success, otherwise a message.
 */
package com.mimevio.app.wxapi;

public interface IWeixinAuthorizationCallback {
	public void OnSuccess(String code);
	
	public void OnError(String errorMsg);
}
