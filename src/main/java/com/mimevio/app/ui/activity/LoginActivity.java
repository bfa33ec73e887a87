/*
 * Runs the login screen for password login and for third-party login through an Alipay result
 * activity, Weibo or WeChat. Each path only sends a request through dataService; results come back
 * as messages on messageService, handled by the handlers registered in onCreate(). Those handlers
 * store the user id and token, request profile info, save the profile, notify the server through a
 * WebView and finish with RESULT_OK. Non-null message data is treated as error text, and null data
 * as success with the UserInfo as sender. The isNative flag, set by the button pressed last,
 * decides whether the typed password is saved.
 */
package com.mimevio.app.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.service.IMessageService;
import com.raldavel.service.IUITaskService;
import com.raldavel.util.HttpHelper;
import com.raldavel.util.Logger;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mimevio.app.R;
import com.mimevio.app.ReqCodes;
import com.mimevio.app.models.UserInfo;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.utils.GlobalHelper;
import com.mimevio.app.wxapi.IWeixinAuthorizationCallback;
import com.mimevio.app.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity {

    @Inject
    IMessageService messageService;

    @Inject
    IUITaskService uiTaskService;

    @Inject
    Resources resources;

    /** 输入的用户名 */
    private EditText edUsername;
    /** 输入的密码 */
    private EditText edPassword;
    /** 忘记密码 */
    private TextView tvResetPasswordTip;
    /** 登录View */
    private View rlLogin;
    /** 点击登录 */
    private TextView tvLogin;
    /** 登录ProgressBar */
    private ProgressBar pbProgressBar;
    /** ivAalipayTip */
    private ImageView ivAalipayTip;
    /** ivWeiboTip */
    private ImageView ivWeiboTip;
    /** ivweixinTip */
    private ImageView ivweixinTip;

    /** 数据服务 */
    @Inject
    IDataService dataService;
    
    @Inject
    IUserInfoService userInfoService;
    
    /**
     * These are the button states for setLoginStatusText: 0 idle, 1 loading with a spinner, 2
     * finished. Any other value is shown as idle.
     */
    private final int LOGIN_STATUS = 0;
    private final int LOGIN_STATUS_LOADING = 1;
    private final int LOGIN_STATUS_FINISH = 2;
    
    /** 是否点击当前登录按钮 */
    private boolean isNative = false;

    /**
     * 初始化
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-argument onCreate registers the message handlers and onAttach binds the views.
        // The handlers use views such as tvLogin and edPassword, which are already set by the time
        // any login request can be sent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 初始化ShareSDK
        ShareSDK.initSDK(this);

        // 启动业务
        onCreate(); 

        // 初始化View
        onAttach();
    }

    /**
     * 启动业务
     */
    public void onCreate() {
       

        // 保存数据到本地（登录时）
        messageService.removeAllHandlers("msg://app_userinfo_loaded");
        // Removing the key's handlers first leaves this activity's handler as the only one, so a
        // new LoginActivity does not add a second responder for the same message.
        messageService.addHandler("msg://app_userinfo_loaded",
                new IMessageHandler() {
                    @Override
                    public void process(Object sender, Message msg) {

                        // 错误提示
                        if (msg.getData() != null) {
                            // Non-null data is an error text. It is toasted and the button returns
                            // to idle so the user can retry.
                            String message = (String) msg.getData();

                            GlobalHelper.popupToast(message);

                            setLoginStatusText(LOGIN_STATUS);
                        }
                        // 保存数据到本地
                        else {
                            // On success the sender is the UserInfo. Only the id and token are
                            // stored here, and the profile request that follows fills in the rest.
                            UserInfo userInfo = (UserInfo) sender;
                            saveLoginData(userInfo);
                            
                            //加载
                            dataService.loadProfileInfo();
                        }
                    }
                });
        
        messageService.removeAllHandlers("msg://update_user_icon_and_name_succ");
        messageService.addHandler("msg://update_user_icon_and_name_succ", new IMessageHandler(){

            @Override
            public void process(Object sender, Message msg) {
                //如果这里msg的数据为空时才走登陆操作
                if (msg.getData() == null) {
                    // Null data means the third-party account update succeeded. The stored user
                    // name and password are copied into the fields, and the normal password login
                    // runs with them, with isNative set so the password is saved again.
                    isNative = true;
                    edUsername.setText(userInfoService.getUserName());
                    edPassword.setText((userInfoService.getPassword()));
                    //第三方登录成功后，进行userlogo,userName 同步到本地，再走原生登陆
                    checkInputAndLogin();
                }
            }
            
        });

        // 第三方登录时，保存数据到本地
        messageService.removeAllHandlers("msg://login_activity_third_loaded");
        messageService.addHandler("msg://login_activity_third_loaded", new IMessageHandler(){
            @Override
            public void process(Object sender, Message msg) {

                // 错误提示
                if (msg.getData() != null) {
                    String message = (String) msg.getData();

                    GlobalHelper.popupToast(message);

                    setLoginStatusText(LOGIN_STATUS);
                }
                // 第三方登录成功
                else {
                    // Third-party success clears isNative, so saveLoginData stores the id and
                    // token but not the password field.
                    isNative = false;
                    UserInfo userInfo = (UserInfo) sender;
                    saveLoginData(userInfo);
                    
                    //加载
                    dataService.loadProfileInfo();
                }
            }
            
        });
        // 第三方登录时，再一次
        messageService.removeAllHandlers("msg://login_activity_profileInfo_loaded");
        messageService.addHandler("msg://login_activity_profileInfo_loaded", new IMessageHandler(){
            @Override
            public void process(Object sender, Message msg) {

                // 错误提示
                if (msg.getData() != null) {
                    String message = (String) msg.getData();

                    GlobalHelper.popupToast(message);

                    setLoginStatusText(LOGIN_STATUS);
                }
                // 第三方登录成功
                else {
                    UserInfo userInfo = (UserInfo) sender;
                    // saveUserInfo runs first and marks the user as logged in before
                    // getFullAuthUrl reads isLogin.
                    saveUserInfo(userInfo);
                    
                    // 让WebView通知WebService登录成功
                    new WebView(LoginActivity.this).loadUrl(getFullAuthUrl(configService.getUpdateLoginStatusUrl()));
                    
                    // The WebView is created without being added to the layout and only loads the
                    // status URL. The activity then returns RESULT_OK to its caller and closes.
                    setResult(RESULT_OK);  
                    finish();
                }
            }
            
        });
    }
    
    /**
     * 通知服务端登录成功的url
     * 
     * @param url
     * @return
     */
    private String getFullAuthUrl(String url) {

        // Parameters are the user id and access token when logged in, or the literal text "nil"
        // for both otherwise. HttpHelper.getFullUrl joins them onto the given URL.
        Map<String, String> params = new HashMap<String, String>();

        // 登录状态UserId存在AccessToken必存在
        if (userInfoService.isLogin()) {
            params.put("UserId", userInfoService.getUserId());
            params.put("AccessToken", userInfoService.getAccessToken());
        } else {
            params.put("UserId", "nil");
            params.put("AccessToken", "nil");
        }

        String fullUrl = HttpHelper.getFullUrl(url, params);

        // 只记录基础url，不记录AccessToken
        Logger.debug("url = " + url);

        return fullUrl;
    }

    /**
     * 初始化组件
     */
    public void onAttach() {
        // titlebar_left_text
        TextView tvTitlebarLeftText = (TextView) ViewHolder
                .get(this, R.id.titlebar_left_text).getView();
        // The left title text becomes a close button labelled X that finishes without setting a
        // result.
        tvTitlebarLeftText.setVisibility(View.VISIBLE);
        tvTitlebarLeftText.setText("X");
        tvTitlebarLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // titlebar_title_text
        TextView tvTitlebarTitleText = (TextView) ViewHolder
                .get(this, R.id.titlebar_title_text).getView();
        tvTitlebarTitleText.setText(TextHolder.get(R.string.login_label)
                .getText());

        // titlebar_right_text
        TextView tvTitlebarRightText = (TextView) ViewHolder
                .get(this, R.id.titlebar_right_text).getView();
        tvTitlebarRightText.setVisibility(View.VISIBLE);
        tvTitlebarRightText
                .setTextColor(resources.getColor(R.color.app_primary_color));
        tvTitlebarRightText.setText(TextHolder.get(R.string.register_label)
                .getText());
        tvTitlebarRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityHelper.startActivity(LoginActivity.this,
                        RegisterActivity.class);
            }
        });

        // rlLogin
        rlLogin = ViewHolder.get(this, R.id.rlLogin).getView();
        // pbProgressBar
        pbProgressBar = (ProgressBar) ViewHolder.get(rlLogin,
                R.id.pbProgressBar).getView();
        // tvLogin
        tvLogin = (TextView) ViewHolder.get(rlLogin, R.id.tvLogin).getView();

        // edUsername
        edUsername = (EditText) ViewHolder.get(this, R.id.edUsername).getView();

        // edPassword
        edPassword = (EditText) ViewHolder.get(this, R.id.edPassword).getView();

        // ivAalipayTip
        ivAalipayTip = (ImageView) ViewHolder.get(this, R.id.ivAalipayTip)
                .getView();

        // ivWeiboTip
        ivWeiboTip = (ImageView) ViewHolder.get(this, R.id.ivWeiboTip)
                .getView();

        // ivweixinTip
        ivweixinTip = (ImageView) ViewHolder.get(this, R.id.ivweixinTip)
                .getView();
        
        // 「忘记密码」
        tvResetPasswordTip = (TextView) ViewHolder.get(this,
                R.id.tvResetPasswordTip).getView();
        //初始化下状态
        setLoginStatusText(LOGIN_STATUS);

        // 设置组件监听
        setNativeViewListener();
    }

    /**
     * Toggles the spinner and the label of the login button. The text comes from the string
     * resource matching the state.
     */
    private void setLoginStatusText(int status) {
        if (status == LOGIN_STATUS_LOADING) {
            pbProgressBar.setVisibility(View.VISIBLE);
            tvLogin.setText(TextHolder.get(R.string.login_label_loading)
                    .getText());
        } else if (status == LOGIN_STATUS_FINISH) {
            pbProgressBar.setVisibility(View.GONE);
            tvLogin.setText(TextHolder.get(R.string.login_label_finish)
                    .getText());
        } else {
            pbProgressBar.setVisibility(View.GONE);
            tvLogin.setText(TextHolder.get(R.string.login_label).getText());
        }

    }

    /**
     * 设置组件监听
     */
    private void setNativeViewListener() {
        edPassword.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_NONE);
        edPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int editorinfo,
                    KeyEvent event) {
                boolean flag = true;
                // Editor actions that arrive without a key event return false and do nothing. A
                // key release triggers the login, and other key events, such as the press, are
                // consumed with no action.
                if (event == null) {
                    flag = false;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    checkInputAndLogin();
                    //按回车登陆之后
                    isNative = true;
                }
                return flag;
            }
        });
        
        // 点击登录
        rlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isNative is set after the request is sent. saveLoginData reads it later, when
                // the userinfo message is handled, to decide whether to keep the password.
                checkInputAndLogin();
                //登陆之后
                isNative = true;
            }
        });
        ivAalipayTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNative = false;
                // The Alipay screen reports back through onActivityResult with
                // REQUEST_CODE_ALIPAY_LOGIN.
                ActivityHelper.startActivityForResult(LoginActivity.this, AlipayLoginActivity.class, ReqCodes.REQUEST_CODE_ALIPAY_LOGIN);
            }
        });
        ivWeiboTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNative = false;
                useWeiboLogin(v);
            }
        });
        ivweixinTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShareSDK is used here only to check whether the WeChat client is installed. The
                // login itself goes through the WeChat API below.
                Platform weixin = ShareSDK.getPlatform(LoginActivity.this , Wechat.NAME);
                
                //判断是否安装微信客户端
                if(!weixin.isClientValid()){
                    String toInstallationWeiXinTip = TextHolder.get(R.string.to_installation_weixin_tip).getText();
                    GlobalHelper.popupToast(toInstallationWeiXinTip);
                }
                else{
                    isNative = false;
                    IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WEIXIN_APP_ID" , false);
                    api.registerApp("YOUR_WEIXIN_APP_ID");
                    // The callback is stored in a static field of WXEntryActivity and replaced on
                    // each tap. On success the authorization code goes to
                    // dataService.loadWxLoginResult; on error the message is toasted.
                    WXEntryActivity.weixinAuthorizationCallback = new IWeixinAuthorizationCallback(){
                        @Override
                        public void OnSuccess(final String code) {
                            dataService.loadWxLoginResult(code);
                        }
                        @Override
                        public void OnError(String msg) {
                            GlobalHelper.popupToast(msg);
                        }
                    };
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_login";
                    api.sendReq(req);
                }
            }
        });
        // 「忘记密码」
        tvResetPasswordTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转重设密码页面
                isNative = true;
                ActivityHelper.startActivity(LoginActivity.this,
                        ResetPasswordActivity.class);
            }
        });
    }

    public void useWeiboLogin(View v){
        // The platform comes from ShareSDK, which the Bundle onCreate initialises before any
        // button can be pressed.
        Platform weibo = ShareSDK.getPlatform(this , SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener(){
            @Override
            public void onComplete(Platform platform, int action,
                    HashMap<String, Object> res) {
                // The token and user id are read from the platform's stored data. The login
                // request is then passed to uiTaskService instead of being made directly inside
                // the platform callback.
                final String weiboToken = platform.getDb().getToken();
                final String weiboId = platform.getDb().getUserId();
                
                uiTaskService.run(new Runnable() {
                    @Override
                    public void run() {
                        dataService.loadWeiboLogin(weiboToken, weiboId);
                    }
                });
            }

            // Errors and cancellation are ignored: no toast is shown and the button state is left
            // unchanged.
            @Override
            public void onError(Platform platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        weibo.authorize();
    }
    

    /**
     * 校验检查并登录
     */
    private void checkInputAndLogin() {
        // 用户名
        String name = edUsername.getText().toString();
        // 密码
        String password = edPassword.getText().toString();

        // 用户名为空
        if (TextUtils.isEmpty(name)) {
            GlobalHelper.popupToast(TextHolder.get(
                    R.string.login_userName_isEmpty).getText());
        }
        // 密码为空
        else if (TextUtils.isEmpty(password)) {
            GlobalHelper.popupToast(TextHolder.get(
                    R.string.login_passWord_isEmpty).getText());
        }
        // 密码长度小于六位或大于十六位
        else if (password.length() <= 5 || password.length() >= 17) {
            // Accepted passwords have 6 to 16 characters. Length 5 fails the <= 5 test and length
            // 17 fails the >= 17 test, while lengths 6 and 16 pass.
            GlobalHelper.popupToast(TextHolder.get(R.string.registerUserInfo_password_length_error).getText());
        }
        // 开始登录
        else {
            // Only a request is sent here. The outcome arrives through the app_userinfo_loaded
            // handler, and the button shows loading until then.
            dataService.loadLoginAuth(name, password);
            
            setLoginStatusText(LOGIN_STATUS_LOADING);
        }
    }
    
    private void saveLoginData(UserInfo globalUserInfo) {

        // 保存 UserId/AccessToken
        userInfoService.setUserId(globalUserInfo.getUserId());
        userInfoService.setAccessToken(globalUserInfo.getAccessToken());
        
        // 原生用户登录信息
        if(isNative) {
            // The password saved is whatever the field holds when the message is handled, and it
            // is saved only for native logins.
            String password = edPassword.getText().toString();
            userInfoService.setPassword(password);
        }
    }
    
    /**
     * 保存用户信息
     * 
     * @param globalUserInfo
     */
    private void saveUserInfo(UserInfo globalUserInfo) {

        // This is called only from the profileInfo handler, after the id and token were stored by
        // an earlier step.
        setLoginStatusText(LOGIN_STATUS_FINISH);
        
        // 保存UserName，UserLogo
        userInfoService.setUserName(globalUserInfo.getUserName());
        userInfoService.setUserLogo(globalUserInfo.getUserLogo());
        
        userInfoService.setPhoneNumber(globalUserInfo.getPhoneNumber());
        
        // 登录成功
        userInfoService.setLoginStatus(true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {        
        // A LOGIN_FOR_HOME success is forwarded as this activity's own RESULT_OK before finishing.
        if (requestCode == ReqCodes.LOGIN_FOR_HOME) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (requestCode == ReqCodes.REQUEST_CODE_ALIPAY_LOGIN) {
            // Alipay success stores the token and id from the extras and then requests profile
            // info, the same step the other login paths take after storing their token.
            if (resultCode == RESULT_OK &&  data != null) {
                String userId = data.getStringExtra("user_id");
                String accessToken = data.getStringExtra("access_token");
                
                userInfoService.setAccessToken(accessToken);
                userInfoService.setUserId(userId);
             
                dataService.loadProfileInfo();
            }
            
        }
        
        // super runs last for every request code, including codes not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
