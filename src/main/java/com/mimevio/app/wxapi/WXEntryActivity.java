/*
 * Receives responses from the WeChat SDK and relays them to static callbacks that callers set
 * before making a request. onCreate and onNewIntent pass the incoming intent to the SDK, which
 * calls onResp. A type 1 response goes to authorization handling, and a type 2 response toasts and
 * notifies the share callback. The activity finishes after every response.
 */
package com.mimevio.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mimevio.app.utils.GlobalHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	public static final String WX_KEY="WX_KEY_PLACEHOLDER";
	/**
	 * This must be non-null when a type 1 response arrives, because it is called without a null
	 * check.
	 */
	public static IWeixinAuthorizationCallback weixinAuthorizationCallback;
	/**
	 * This may be null, in which case share results only show toasts.
	 */
	public static IWeiXinShareCallBack weiXinShareCallBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);

	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes getIntent return the latest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {
		
		// authorization response
		if (resp.getType() == 1) {
			swithcWeixinAuthRespMessage(resp);
		}
		// share response
		if (resp.getType() == 2) {
			
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				GlobalHelper.popupToast("分享成功");
				if(weiXinShareCallBack!=null){
					weiXinShareCallBack.shareSuccess();
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				GlobalHelper.popupToast("取消分享");
				if(weiXinShareCallBack!=null){
					weiXinShareCallBack.shareCancel();
				}
				break;
			// Every other error code lands here and shows no toast.
			default:
				if(weiXinShareCallBack!=null){
					weiXinShareCallBack.shareFailed();
				}
				break;
			}
		}
		
		// This runs for every response type, including types other than 1 and 2.
		finish();
	}

	private void swithcWeixinAuthRespMessage(BaseResp resp) {
		String result = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The cast requires the type 1 response to be a SendAuth.Resp.
			SendAuth.Resp thisResp = ((SendAuth.Resp) resp);
			weixinAuthorizationCallback.OnSuccess(thisResp.code);
			return;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消授权";
			weixinAuthorizationCallback.OnError(result);
			break;
		default:
			result = "授权失败";
			weixinAuthorizationCallback.OnError(result);
			break;
		}
	}
}
