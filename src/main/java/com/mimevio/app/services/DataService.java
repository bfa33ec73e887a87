package com.mimevio.app.services;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldavel.app.App;
import com.raldavel.event.IEventHandler;
import com.raldavel.http.HttpSession;
import com.raldavel.service.IHttpService;
import com.raldavel.service.IJsonService;
import com.raldavel.service.IMessageService;
import com.raldavel.util.GsonHelper;
import com.raldavel.util.HttpHelper;
import com.raldavel.util.Logger;
import com.mimevio.app.models.Conclusion;
import com.mimevio.app.models.GlobalConfigInfo;
import com.mimevio.app.models.PayOrderProfile;
import com.mimevio.app.models.UserInfo;
import com.mimevio.app.utils.TipHelper;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IService lifecycle methods are empty, so the class holds no resources. Its collaborators
 * arrive by field injection, so no method may run before the injector has filled the five fields
 * below.
 */
public class DataService implements IDataService {

    /**
     * Used only by loadUpdateStatusResult, which casts it to YmtHttpService, so the bound
     * implementation must be that class or a subclass or the cast throws ClassCastException.
     */
    @Inject
    IHttpService httpService;
    
    /**
     * Sends every request except the login-status update; each call passes a handler that reads
     * the raw reply text through getResponse.
     */
    @Inject
    IJsonService jsonService;
    
    /**
     * Delivers results as send(payload, topic) on success and send(payload, topic, error) on
     * failure. Both outcomes use the same topic, so subscribers tell them apart by the payload and
     * the extra argument.
     */
    @Inject
    IMessageService messageService;
    
    /**
     * Supplies every endpoint; each URL is read when the method is called, so a changed value
     * affects the next request but not one already handed to jsonService.
     */
    @Inject
    IConfigService configService;
    
    /**
     * Consulted for login state, user id and access token only by the status update and the
     * payment call.
     */
    @Inject
    IUserInfoService userInfoService;

    /**
     * Last code passed to either verify method, stored before the server answers and kept even if
     * the server rejects it; it holds the initial empty string until the first verify call.
     */
    String validateCodes = "";

    @Override
    public void loadLoginAuth(final String userName, final String passWord) {
        JSONObject jContent = new JSONObject();
        try {
            jContent.put("UserName", userName);
            jContent.put("Password", passWord);
        } catch (JSONException e) {
            // JSON errors while building the body are only logged, here and in every method below,
            // so the request still goes out with whichever fields were added before the failure.
            Logger.error(e);
        }

        jsonService.post(configService.getLoginAuthUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                // A missing Conclusion and a non-OK status both fall to the failure branch, so
                // conclusion can be null when it reaches TipHelper.getConclusionError.
                if (conclusion != null && conclusion.isStatusOk()) {
                    // Requires Content to be a JSON object; Gson's getAsJsonObject throws
                    // IllegalStateException for any other element, and the same holds in each
                    // handler below that calls it.
                    JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                    
                    UserInfo userInfo=GsonHelper.fromJson(contentObject, UserInfo.class);
                    messageService.send(userInfo, "msg://app_userinfo_loaded");
                } else {
                    messageService.send(null, "msg://app_userinfo_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    @Override
    public void loadWeiboLogin(final String weiboToken, final String weiboId) {
        JSONObject jContent = new JSONObject();
        try {
            jContent.put("WeiboToken", weiboToken);
            jContent.put("WeiboId", weiboId);
        } catch (JSONException e) {
            Logger.error(e);
        }

        jsonService.post(configService.getWeiboLoginUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                	
                    JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                    UserInfo userInfo=GsonHelper.fromJson(contentObject, UserInfo.class);
                    messageService.send(userInfo, "msg://login_activity_third_loaded");
                } else {
                    messageService.send(null, "msg://login_activity_third_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }
    
    /**
     * Posts the authorization code under the lowercase key code, unlike the capitalised keys of
     * the other bodies; the reply is handled exactly as in loadWeiboLogin.
     */
    @Override
    public void loadWxLoginResult(final String wxCode)
    {
    	  JSONObject jContent = new JSONObject();
          try {
              jContent.put("code", wxCode);
          } catch (JSONException e) {
              Logger.error(e);
          }
          
          jsonService.post(configService.getWxLoginUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
              @Override
              public void process(Object sender, IJsonService.JsonEventArgs args) {
                  Logger.debug(args.getResponse());
                  Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                  if (conclusion != null && conclusion.isStatusOk()) {
                  	
                      JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                      UserInfo userInfo=GsonHelper.fromJson(contentObject, UserInfo.class);
                      messageService.send(userInfo, "msg://login_activity_third_loaded");
                  } else {
                      messageService.send(null, "msg://login_activity_third_loaded", TipHelper.getConclusionError(conclusion));
                  }

              }
          });
    	
    }

    /**
     * Uses GET, so Type and CurrentVersion travel in the URL that HttpHelper.getFullUrl builds
     * rather than in a body.
     */
    @Override
    public void loadGlobalConfigInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Type", "2");
        // The version is read from App.get() on every call, so the server always sees the running
        // build's version string.
        params.put("CurrentVersion", App.get().getVersion());

        String url = HttpHelper.getFullUrl(configService.getGlobalConfigInfoUrl(), params);
        Logger.debug(url);
        jsonService.get(url, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                	
                    JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                    GlobalConfigInfo configInfo=GsonHelper.fromJson(contentObject, GlobalConfigInfo.class);
                    // Nothing here stores the parsed GlobalConfigInfo or passes it to
                    // configService.setGlobalConfig; it reaches the rest of the app only through
                    // this message.
                    messageService.send(configInfo, "msg://app_configinfo_loaded");
                } else {
                    messageService.send(null, "msg://app_configinfo_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    /**
     * Reports the current login to the server through a raw HttpSession instead of jsonService.
     * The reply is only logged and no message is published, so callers get no result.
     */
    @Override
    public void loadUpdateStatusResult() {
        Map<String, String> params = new HashMap<String, String>();

        // Logged-out users still send the request, with the literal "nil" as both UserId and
        // AccessToken.
        if (userInfoService.isLogin()) {
            params.put("UserId", userInfoService.getUserId());
            params.put("AccessToken", userInfoService.getAccessToken());
        } else {
            params.put("UserId", "nil");
            params.put("AccessToken", "nil");
        }
        String url = HttpHelper.getFullUrl(configService.getUpdateLoginStatusUrl(), params);

        // getWithoutParams is called through the YmtHttpService type, and the URL already carries
        // both parameters from getFullUrl.
        HttpSession session = ((YmtHttpService) httpService).getWithoutParams(url);

        // The handler is attached before start() so that it is registered for every state change
        // the session raises, including completion.
        session.getStateChangedEvent().addEventHandler(new IEventHandler<HttpSession.StateChangedEventArgs>() {
            @Override
            public void process(Object sender, HttpSession.StateChangedEventArgs e) {
                // Any state other than STATE_COMPLETED is ignored, so a failed update is not
                // logged here.
                if (e.getState() == HttpSession.STATE_COMPLETED) {
                    String resultStr = e.getSession().getResultAsString();
                    // debug打印
                    Logger.debug(resultStr);
                }
            }
        });
        session.start();

    }

    // 提供已注册码的发送服务
    @Override
    public void loadRegisterValidateCode(final String phoneNumber) {

        JSONObject jContent = new JSONObject();
        try {
            jContent.put("Phone", phoneNumber);
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug(jContent.toString());
        jsonService.post(configService.getRegisterValidateCodeUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                    messageService.send(true, "msg://sned_register_validatecode_loaded");
                } else {

                    messageService.send(false, "msg://sned_register_validatecode_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    // 提供重置密码验证码发送服务
    @Override
    public void loadResetValidateCode(final String phoneNumber) {
        // Sends the same Phone body as loadRegisterValidateCode, but to the reset-password
        // endpoint and its own topic; resendInvilidateCode with isReset true posts to this same
        // URL.
        JSONObject jContent = new JSONObject();
        try {
            jContent.put("Phone", phoneNumber);
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug(jContent.toString());
        jsonService.post(configService.getResetPasswordValidateCodeUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                    messageService.send(true, "msg://send_reset_password_validatecode_loaded");
                } else {
                    messageService.send(false, "msg://send_reset_password_validatecode_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    // 提供重新发送验证码的服务
    @Override
    public void resendInvilidateCode(boolean isReset, final String phoneNumber) {
        // Sends the same Phone body as the two request methods and picks the endpoint by isReset:
        // true gives the reset-password URL, false the registration URL. Its handler only logs, so
        // a resend publishes nothing and its outcome shows up only in the debug log.
        JSONObject jContent = new JSONObject();

        try {
            jContent.put("Phone", phoneNumber);
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug("resendInvilidateCode : " + jContent.toString());
        String url;
        if (isReset) {
            url = configService.getResetPasswordValidateCodeUrl();
        } else {
            url = configService.getRegisterValidateCodeUrl();
        }

        jsonService.post(url, jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());

            }
        });
    }

    /**
     * Returns the code remembered from the last verify call, not one the server issued.
     */
    @Override
    public String getValidateCode() {
        return validateCodes;
    }

    // 提供注册验证码校验服务
    @Override
    public void loadVerifyValidateCode(final String validateCode, final String phoneNumber) {
        // Checks a registration code by sending Phone and ValidateCode; loadRegisterByMobile sends
        // a code under the key Code instead.
        JSONObject jContent = new JSONObject();

        try {
            jContent.put("Phone", phoneNumber);
            jContent.put("ValidateCode", validateCode);
            // Assigned only after both puts succeed, so an exception while building the body
            // leaves the previous code in place.
            validateCodes = validateCode;
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug(jContent.toString());

        jsonService.post(configService.getVerifyValidateCodeUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                    messageService.send(true, "msg://sned_register_invalidate_loaded");
                } else {
                    messageService.send(false, "msg://sned_register_invalidate_loaded", TipHelper.getConclusionError(conclusion));

                }

            }
        });

    }

    // 提供重置密码验证码校验服务
    @Override
    public void loadVerifyPasswordValidateCode(final String validateCode, final String phoneNumber) {
        // Same as loadVerifyValidateCode for the reset flow. It shares validateCodes, so whichever
        // verify method ran last decides what getValidateCode returns.
        JSONObject jContent = new JSONObject();

        try {
            jContent.put("Phone", phoneNumber);
            jContent.put("ValidateCode", validateCode);
            validateCodes = validateCode;
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug(jContent.toString());

        jsonService.post(configService.getVerifyPasswordValidateCodeUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                   
                    messageService.send(true, "msg://sned_reset_password_invalidate_loaded");

                } else {
                    messageService.send(false, "msg://sned_reset_password_invalidate_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    // 提供注册服务
    @Override
    public void loadRegisterByMobile(final String phoneNumber, final String userName, final String password, final String userLogo, final String validateCode) {
        // Posts the full registration, with the verification code under the key Code.
        JSONObject jContent = new JSONObject();

        try {
            jContent.put("Phone", phoneNumber);
            jContent.put("UserName", userName);
            jContent.put("Password", password);
            jContent.put("UserLogo", userLogo);
            jContent.put("Code", validateCode);
        } catch (Exception e) {
            Logger.error(e);
        }

        jsonService.post(configService.getRegisterByMobile(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                    JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                    UserInfo userInfo=GsonHelper.fromJson(contentObject, UserInfo.class);
                    
                    // The four submitted values overwrite whatever the server returned for those
                    // fields, so subscribers see exactly what was entered, while any other fields
                    // keep the values parsed from Content.
                    userInfo.setPhoneNumber(phoneNumber);
                    userInfo.setUserName(userName);
                    userInfo.setPassword(password);
                    userInfo.setUserLogo(userLogo);
                    messageService.send(userInfo, "msg://sned_register_userinfo_loaded");

                } else {
                    messageService.send(null, "msg://sned_register_userinfo_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    /**
     * Sets a new password against a verification code; success publishes only true, with no user
     * data, unlike registration.
     */
    @Override
    public void loadResetPassword(final String phoneNumber, final String password, final String validateCode) {
        JSONObject jContent = new JSONObject();

        try {
            jContent.put("Phone", phoneNumber);
            jContent.put("Password", password);
            jContent.put("Code", validateCode);
        } catch (Exception e) {
            Logger.error(e);
        }

        jsonService.post(configService.getResetPassword(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {

                    messageService.send(true, "msg://sned_reset_password_loaded");
                } else {
                    messageService.send(false, "msg://sned_reset_password_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    // 提供用户资料加载服务
    @Override
    public void loadProfileInfo() {
        // GET with no parameters; this method adds no user id or token itself.
        jsonService.get(configService.getProfileInfoUrl(), null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                    JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                    // The user data sits one level down under ProfileInfo, unlike the login
                    // replies, where Content itself is mapped to UserInfo.
                    JsonObject infoObject=contentObject.getAsJsonObject("ProfileInfo");
                    UserInfo userInfo=GsonHelper.fromJson(infoObject, UserInfo.class);
                    messageService.send(userInfo, "msg://login_activity_profileInfo_loaded");

                } else {
                    messageService.send(null, "msg://login_activity_profileInfo_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    // 提供安全退出服务
    @Override
    public void loadLogout(final String userId, final String accessToken) {
        JSONObject jContent = new JSONObject();

        try {
            jContent.put("UserId", userId);
            jContent.put("AccessToken", accessToken);

        } catch (Exception e) {
            Logger.error(e);
        }

        jsonService.post(configService.getLogoutUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {

                    messageService.send(true, "msg://self_options_logout_loaded");
                } else {
                    messageService.send(false, "msg://self_options_logout_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    // 提供反馈内容服务
    @Override
    public void addSuggest(String content, String version) {
        // ClientType is always the number 2, and Version comes from the caller, not from
        // App.get().getVersion() as in loadGlobalConfigInfo.
        JSONObject jContent = new JSONObject();
        try {
            jContent.put("Content", content);
            jContent.put("Version", version);
            jContent.put("ClientType", 2);
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug(jContent.toString());
        jsonService.post(configService.getSuggestUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {

                    messageService.send(true, "msg://feedback_loaded");
                } else {
                    messageService.send(false, "msg://feedback_loaded", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    // 是否设置过登录密码
    @Override
    public void loadIsExistPassword() {
        // Publishes one of three payloads: true or false from ExistsPassword on success and null
        // on failure, so subscribers must check for null before unboxing.
        jsonService.get(configService.getIsExistPasswordUrl(), null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
                Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                    JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                    // The reply must contain ExistsPassword, because JsonObject.get returns null
                    // for an absent key.
                    boolean isExistPassword=contentObject.get("ExistsPassword").getAsBoolean();
                    messageService.send(isExistPassword, "msg://is_exist_password");
                } else {
                    messageService.send(null, "msg://is_exist_password", TipHelper.getConclusionError(conclusion));
                }

            }
        });
    }

    // 提供订单详情的请求服务
    @Override
    public void loadOrderProfile(final String orderId) {
        // The caller's orderId is sent as the TradingId query parameter, the same name
        // loadPayResult uses in its body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("TradingId", orderId);
        String url = HttpHelper.getFullUrl(configService.getOrderProfileUrl(), params);
        jsonService.get(url, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
            	Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                	
                    JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                    PayOrderProfile orderProfile=GsonHelper.fromJson(contentObject, PayOrderProfile.class);
                    messageService.send(orderProfile, "msg://order_profile_loaded");
                	
                } else {
                    messageService.send(null, "msg://order_profile_loaded", TipHelper.getConclusionError(conclusion));
                }
            }
        });
    }

    // 提供支付验证密码验证服务
    @Override
    public void loadIsTradePasswordCorrect(String password) {
        // The password goes in the request body, as in loadPayResult, not in the URL.
        JSONObject jContent = new JSONObject();
        try {
            jContent.put("TradingPassword", password);
        } catch (Exception e) {
            Logger.error(e);
        }
        jsonService.post(configService.getIsTradePasswordCorrectUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
            	Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                	
                    JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                    // Valid carries the verdict. As in loadIsExistPassword, null on failure
                    // separates a request error from a wrong password, which arrives as false.
                    boolean isCorrect=contentObject.get("Valid").getAsBoolean();
                    messageService.send(isCorrect, "msg://is_trade_password_correct");
                } else {
                    messageService.send(null, "msg://is_trade_password_correct", TipHelper.getConclusionError(conclusion));
                }
            }
        });
    }

    // 提供订单支付状态请求服务
    @Override
    public void loadPayResult(final String tradingId, final float totalAmount, final int payType, final String tradePassword,
            final float usedBalance) {
        // Builds the payment body from the stored user id plus the arguments. Amounts are sent as
        // strings from String.valueOf(float), so 12.5f becomes "12.5" and 100f becomes "100.0",
        // while PayType stays a JSON number.
        JSONObject jContent = new JSONObject();
        try {
            jContent.put("UserId", userInfoService.getUserId());
            jContent.put("TradingId", tradingId);
            jContent.put("TradingAmount", String.valueOf(totalAmount));
            jContent.put("PayType", payType);
            // With a null tradePassword the TradingPassword key is left out entirely rather than
            // sent as JSON null.
            if (tradePassword != null) {
                jContent.put("TradingPassword", tradePassword);
            }
            jContent.put("UseAccount", String.valueOf(usedBalance));
        } catch (Exception e) {
            Logger.error(e);
        }

        jsonService.post(configService.getPayResultUrl(), jContent, null, new IEventHandler<IJsonService.JsonEventArgs>() {
            @Override
            public void process(Object sender, IJsonService.JsonEventArgs args) {
            	Logger.debug(args.getResponse());
                Conclusion conclusion = GsonHelper.fromJson(args.getResponse(), Conclusion.class);
                if (conclusion != null && conclusion.isStatusOk()) {
                	
                    JsonObject contentObject = conclusion.getContent().getAsJsonObject();
                    // AlipayEncryptStr is optional: an absent key and JSON null both leave
                    // alipayEncryptStr null. A success can therefore also publish null, and only
                    // the missing error argument tells it apart from a failure.
                    JsonElement je = contentObject.get("AlipayEncryptStr");
                    String alipayEncryptStr = null;
                    if (je != null && !je.isJsonNull()) {
                        alipayEncryptStr=je.getAsString();
                    }
                    messageService.send(alipayEncryptStr, "msg://pay_result_loaded");
                } else {
                    messageService.send(null, "msg://pay_result_loaded", TipHelper.getConclusionError(conclusion));
                }
            }
        });

    }

    /**
     * Declares no dependency services by returning null.
     */
    @Override
    public Class<?>[] getDependencyServices() {
        return null;
    }

    /**
     * Holds nothing that needs starting or stopping, and canStop below always returns true.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean canStop() {
        return true;
    }


}
