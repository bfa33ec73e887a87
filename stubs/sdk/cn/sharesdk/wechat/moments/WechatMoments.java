package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat Moments platform; same client and stand-in account as Wechat.
 */
public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME, "com.tencent.mm", "wechat-token-1", "wechat-uid-1");
	}
}
