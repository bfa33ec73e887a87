/*
 * Declares the client's server calls. Each void method starts a request and returns, with any
 * result delivered as a message rather than a return value. getValidateCode is the only
 * synchronous query; it returns the code kept from the last verify call.
 */
package com.mimevio.app.services;

import com.raldavel.service.IService;

public interface IDataService extends IService {

    void loadWeiboLogin(String weiboToken, String weiboId);
    
    void loadWxLoginResult(String wxCode);

    void loadLoginAuth(String userName, String passWord);

    void loadGlobalConfigInfo();

    void loadUpdateStatusResult();

    void loadRegisterValidateCode(String phoneNumber);

    void loadResetValidateCode(String phoneNumber);

    void loadProfileInfo();

    String getValidateCode();

    void loadVerifyValidateCode(String validateCode, String phoneNumber);

    void loadVerifyPasswordValidateCode(String validateCode, String phoneNumber);

    void loadRegisterByMobile(String phoneNumber, String userName, String password, String userLogo, String validateCode);

    void loadResetPassword(String phoneNumber, String password, String validateCode);

    void loadLogout(String userId, String accessToken);

    /**
     * Like loadUpdateStatusResult, publishes no message; the reply is only logged.
     */
    void resendInvilidateCode(boolean isReset, String phoneNumber);

    void addSuggest(String content, String version);

    void loadIsExistPassword();

    void loadOrderProfile(String orderId);

    void loadIsTradePasswordCorrect(String password);

    void loadPayResult(String tradingId, float totalAmount, int payType, String tradePassword, float usedBalance);

}
