package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app exists here: sendReq answers true but
 * opens nothing. handleIntent reads the response WeChat hands the app's WXEntryActivity from
 * plain intent extras and passes it to the handler's onResp:
 *   int "_wxapi_command_type" (1 sign-in, 2 share; without it the intent holds no response),
 *   int "_wxapi_baseresp_errcode" (0 ok, -2 user cancel, others failures),
 *   String "_wxapi_sendauth_resp_token" (the sign-in code of a type 1 response).
 */
public class WXAPIFactory {

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi();
	}

	private static class StandInApi implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
				return false;
			}
			BaseResp resp;
			final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
			if (type == 1) {
				SendAuth.Resp authResp = new SendAuth.Resp();
				authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
				resp = authResp;
			} else {
				resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}
	}
}
