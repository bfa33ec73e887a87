/*
 * Receives the result of a share: success, user cancel, or any other failure.
 */
package com.mimevio.app.wxapi;

public interface IWeiXinShareCallBack {
	public void shareSuccess();
	public void shareCancel();
	void shareFailed();
}
