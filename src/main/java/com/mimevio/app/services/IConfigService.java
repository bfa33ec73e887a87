/*
 * Declares the configuration a client needs: a URL getter for each server endpoint, version and
 * download details for updates, display and share texts, a channel flag, and save, restore and
 * clear hooks for settings. DataService reads one URL getter per request when the request is made.
 * setGlobalConfig accepts the GlobalConfigInfo type that DataService.loadGlobalConfigInfo parses
 * from the server.
 */
package com.mimevio.app.services;

import com.raldavel.service.IService;
import com.mimevio.app.models.GlobalConfigInfo;

public interface IConfigService extends IService {
	//获取版本状态
	int getVersionStatus();
	//获取新版本
    String getNewestVersion();
    //获取下载的url地址
    String getAppDownloadUrl();
    
    String getWxLoginUrl();

    void onSaveConfig();

    void onRestoreConfig();

    void onClearConfig();
    
    String getDisplayText();
    
    String getShareProductText();

    String getBaseUrl();

	String getWebAppHost();
    
    boolean isShowChannel();
    
    String getLoadContactsUrl();
    
    String getRemoveContactUrl();
    
    String getGLobalSalesUrl();
    
    String getFlashSalesUrl();
    
    String getSelfInfoUrl();
    
    String getShoppingCartUrl();
    
    String getConversationsUrl();
    
    String getSendConversationUrl();
    
    String getUploadUserLogUrl();
    
    //获取UpdateLoginStatus的url
    String getUpdateLoginStatusUrl();
    
    String getPushQtyUrl();
    
    void setGlobalConfig(GlobalConfigInfo globalConfig);
    

    String getGlobalConfigInfoUrl();
    
    
    String getLoginAuthUrl();
    
    
    String getWeiboLoginUrl();
    
    String getProfileInfoUrl();//补充用户个人信息
    
    String getVerifyValidateCodeUrl(); 
    
    /**
     * Shared by loadResetValidateCode and by resendInvilidateCode when isReset is true.
     */
    String getResetPasswordValidateCodeUrl();
    
    String getRegisterValidateCodeUrl();//注册验证码提交
    
    /**
     * Returns the registration endpoint despite having no Url suffix; loadRegisterByMobile posts
     * to it, as loadResetPassword does to getResetPassword.
     */
    String getRegisterByMobile();//注册
    
    String getResetPassword(); //重置密码
    
    String getLogoutUrl(); //安全退出
    
    String getVerifyPasswordValidateCodeUrl(); //验证码核实
    
    String getSuggestUrl();
    
    String getIsExistPasswordUrl();
    
    String getOrderProfileUrl();
    
    String getIsTradePasswordCorrectUrl();
    
    String getPayResultUrl();
    
    String getAlipayRquestSignUrl();
    
    String getAlipayResultUrl();
    
    String getAlipayReturnSuccessUrl();
    
    String getAlipayReturnFailUrl();
    
}
