/*
 * Keeps the global configuration in memory and builds each API and web-app URL by joining a host
 * with a fixed path. getBaseUrl falls back to a constant host until setGlobalConfig or
 * onRestoreConfig supplies a configuration. The web-app, channel, version and Alipay getters read
 * configInfo directly and have no fallback, so they need a configuration first. The configuration
 * is saved as JSON in Settings under one key and restored from it. The lifecycle methods do
 * nothing.
 */
package com.mimevio.app.services;

import android.text.TextUtils;

import com.raldavel.data.Settings;
import com.raldavel.util.GsonHelper;
import com.mimevio.app.AppConfig;
import com.mimevio.app.models.GlobalConfigInfo;

import javax.inject.Inject;

public class ConfigService implements IConfigService {
	@Inject
	Settings settings;

	/**
	 * The fallback host, used by getBaseUrl only while configInfo is null.
	 */
	final static String BASE_HOST_URL = "https://api.app.store.example";

	/**
	 * Null until set or restored; every getter except getGlobalConfigInfoUrl reads it directly or
	 * through getBaseUrl.
	 */
	GlobalConfigInfo configInfo;

	@Override
	public void setGlobalConfig(GlobalConfigInfo configInfo) {
		this.configInfo = configInfo ;
	}

	@Override
	public String getBaseUrl() {
		// With no config, getLoginAuthUrl returns BASE_HOST_URL followed by "/api/user/LoginAuth";
		// once a config is set, its host address is used instead.
		return (configInfo != null) ? configInfo.getHostAddress()
				: BASE_HOST_URL;
	}

	@Override
	public String getWebAppHost() {
	    // Unlike getBaseUrl, there is no fallback here, so configInfo and its inner configuration
	    // must both be present.
	    return configInfo.getInnerConfiguration().webAppHost;
	}

	@Override
	public String getShareProductText() {
		return configInfo.getInnerConfiguration().shareProductText;
	}

    @Override
    public boolean isShowChannel() {
        // Only the exact string "1" turns this on; null or any other value gives false.
        return (configInfo.getInnerConfiguration().showChannel != null && configInfo
                .getInnerConfiguration().showChannel.equals("1"));
    }

	@Override
	public int getVersionStatus() {
		return configInfo.getVersionStatus();
	}

	@Override
	public String getNewestVersion() {
		return configInfo.getNewestVersion();
	}

	@Override
	public String getAppDownloadUrl() {
		return configInfo.getAppAddress();
	}

	@Override
	public String getDisplayText() {
		return configInfo.getDisplayText();
	}

	@Override
	public String getGlobalConfigInfoUrl() {
		// Built from AppConfig's base URL rather than this class's getBaseUrl, so this URL does
		// not depend on configInfo being set.
		return AppConfig.getInstance().getBaseUrl() + "/api/system/ListSystemInfo";
	}

	@Override
	public String getLoginAuthUrl() {
		return getBaseUrl() + "/api/user/LoginAuth";
	}

	@Override
	public String getProfileInfoUrl() {
		return getBaseUrl() + "/api/user/ProfileInfo";
	}

	@Override
	public String getWeiboLoginUrl() {
		return getBaseUrl() + "/api/user/RegisterByWeibo";
	}

	@Override
	public String getWxLoginUrl() {
		return getBaseUrl() + "/api/User/WxAuth";
	}

	@Override
	public String getAlipayReturnSuccessUrl() {
		return configInfo.getInnerConfiguration().alipayReturnSuccessUrl;
	}

	@Override
	public String getAlipayReturnFailUrl() {
		return configInfo.getInnerConfiguration().alipayReturnFailUrl;
	}

	@Override
	public String getAlipayResultUrl() {
		return configInfo.getInnerConfiguration().alipayResultUrl;
	}

	@Override
	public String getAlipayRquestSignUrl() {
		return configInfo.getInnerConfiguration().alipayRquestSign;
	}

	@Override
	public String getUpdateLoginStatusUrl() {
		// All the "/forMimevioApp/…" URLs start from getWebAppHost, so they need a configuration
		// to be loaded.
		return getWebAppHost() + "/forMimevioApp/updateLogin";
	}

	@Override
	public String getRegisterValidateCodeUrl() {
		return getBaseUrl() + "/api/user/SendRegisterValidateCode";
	}

	@Override
	public String getVerifyValidateCodeUrl() {
		return getBaseUrl() + "/api/user/VerifyValidateCode";
	}

	@Override
	public String getUploadUserLogUrl() {
		return getBaseUrl() + "/api/user/UploadUserLog";
	}

	@Override
	public String getRegisterByMobile() {
		return getBaseUrl() + "/api/user/RegisterByMobile";
	}

	@Override
	public String getResetPasswordValidateCodeUrl() {
		return getBaseUrl() + "/api/user/SendResetPasswordValidateCode";
	}

	@Override
	public String getVerifyPasswordValidateCodeUrl() {
		return getBaseUrl() + "/api/user/VerifyPasswordValidateCode";
	}

	@Override
	public String getResetPassword() {
		return getBaseUrl() + "/api/user/ResetPassword";
	}

	@Override
	public String getSuggestUrl() {
		return "" + getBaseUrl() + "";
	}

	@Override
	public String getFlashSalesUrl() {
		return getWebAppHost() + "/forMimevioApp/home";
	}

	@Override
	public String getGLobalSalesUrl() {
		return getWebAppHost() + "/forMimevioApp/hot";
	}

	@Override
	public String getShoppingCartUrl() {
		return getWebAppHost() + "/forMimevioApp/shoppingBag";
	}

	@Override
	public String getSelfInfoUrl() {
		return getWebAppHost() + "/forMimevioApp/personal";
	}

	@Override
	public String getPushQtyUrl() {
		return getBaseUrl() + "/api/talk/GetPushQty";
	}

	@Override
	public String getLogoutUrl() {
		return getBaseUrl() + "/api/user/deauthorize";
	}
	
	@Override
    public String getLoadContactsUrl() {
        return getBaseUrl() + "/api/talk/getmessagesessionlistbyids";
    }
	
	@Override
    public String getConversationsUrl() {
        return getBaseUrl() + "/api/talk/getmessagelistbytimeline";
    }
	
	@Override
	public String getSendConversationUrl(){
		return getBaseUrl() + "/api/talk/sendmessage";
	}
	
	@Override
    public String getRemoveContactUrl() {
        return getBaseUrl() + "/api/talk/setmessageread";
    }

	@Override
	public String getIsExistPasswordUrl() {
		return getBaseUrl() + "/api/trading/ExistsPassword";
	}

	@Override
	public String getOrderProfileUrl() {
		return getBaseUrl() + "/api/trading/ListItem";
	}

	@Override
	public String getIsTradePasswordCorrectUrl() {
		return getBaseUrl() + "/api/trading/CheckPassword";
	}

	@Override
	public String getPayResultUrl() {
		return getBaseUrl() + "/api/trading/PayTrading";
	}

	@Override
	public void onSaveConfig() {
		// The JSON is written only when it is non-empty; TextUtils.isEmpty also treats null as
		// empty.
		String json = GsonHelper.toJson(configInfo);
		if (!TextUtils.isEmpty(json)) {
			settings.setProperty("settings://global_config_info", json);
		}
	}

	@Override
	public void onRestoreConfig() {
		String json = settings.getStringProperty(
				"settings://global_config_info", null);
		// The stored copy is applied only when nothing is in memory, so a configuration passed to
		// setGlobalConfig earlier wins over the saved one.
		if (configInfo == null && json != null) {
			configInfo = GsonHelper.fromJson(json,GlobalConfigInfo.class);
		}
	}

	@Override
	public void onClearConfig() {
		// Clears only the saved copy. The in-memory configInfo stays and keeps serving the getters
		// until it is replaced.
		settings.setProperty("settings://global_config_info", null);
	}

	@Override
	public Class<?>[] getDependencyServices() {
		// Returns null rather than an empty array to declare that there are no dependencies.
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
		// Always true, and start and stop are empty, so stopping this service loses nothing beyond
		// the in-memory configuration.
		return true;
	}
}
