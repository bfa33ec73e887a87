package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat (friends) platform; its client is the WeChat app (package
 * "com.tencent.mm", not installed here); its stand-in account is token "wechat-token-1", user id
 * "wechat-uid-1".
 */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME, "com.tencent.mm", "wechat-token-1", "wechat-uid-1");
	}
}
