package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform. Each platform has one stand-in account; authorize signs it in
 * (its token and user id in getDb()) and completes through the listener set, on the calling
 * thread. share (used by the OnekeyShare stand-in) signs the account in if needed and completes
 * the same way. isClientValid tells whether the platform's own app is installed (none is here).
 */
public abstract class Platform {
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private final String clientPackage;
	private final String accountToken;
	private final String accountUserId;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context, String name, String clientPackage, String accountToken,
			String accountUserId) {
		this.context = context;
		this.name = name;
		this.clientPackage = clientPackage;
		this.accountToken = accountToken;
		this.accountUserId = accountUserId;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isClientValid() {
		try {
			context.getPackageManager().getPackageInfo(clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isAuthValid() {
		return db.getToken() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		db.put(accountToken, accountUserId);
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	public void share(ShareParams params) {
		if (!isAuthValid()) {
			db.put(accountToken, accountUserId);
		}
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		private int shareType;
		private String title;
		private String text;
		private String imageUrl;
		private String url;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
