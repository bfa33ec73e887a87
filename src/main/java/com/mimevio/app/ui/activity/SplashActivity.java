/*
 * Shows a full-screen splash while the global configuration loads, then opens either the guide or
 * the home screen. Stored config and app data are cleared and a handler for the config-loaded
 * message is registered. Then the load and a 1500 ms timer start together. Two flags record
 * whether the config has arrived and whether the timer has fired; whichever event comes second
 * calls gotoHomeOrGuide(). As a result, the splash lasts at least 1500 ms and only moves on once a
 * config has been stored. A failed load is retried automatically, and after that a dialog lets the
 * user retry or quit.
 */
package com.mimevio.app.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.raldavel.app.App;
import com.raldavel.data.Settings;
import com.raldavel.holder.TextHolder;
import com.raldavel.holo.dialog.HoloDialogFragment;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.service.IMessageService;
import com.raldavel.service.IUITaskService;
import com.mimevio.app.R;
import com.mimevio.app.models.GlobalConfigInfo;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.utils.GlobalHelper;

import javax.inject.Inject;

public class SplashActivity extends BaseActivity {

    @Inject
    IUITaskService uiTask;
    @Inject
    IConfigService configService;
    @Inject
    IDataService dataService;
    @Inject
    Settings settings;

    @Inject
    IMessageService messageService;
    
    /**
     * Set by the config handler once a non-null config is stored, and read by the timer.
     */
    boolean isGlobalConfigReady = false;
    /**
     * Set when the 1500 ms timer fires, and read by the config handler.
     */
    boolean isSplashViewReady = false;

    /**
     * Automatic retries left after a failed config load. Starting at 3, the load can run four
     * times in all before the error dialog appears.
     */
    int retryCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //隐藏应用上面的状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		//初始化推送服务
		PushManager.getInstance().initialize(SplashActivity.this);
        
        // Clearing happens before the handler is registered and the load starts, so the config
        // that arrives is stored on a cleared state.
        configService.onClearConfig();
        App.get().clearAppDataSet();
        
        onCreate();
        // onCreate() registers the handler before onAttach() requests the load, so the handler is
        // in place when the load is requested.
        onAttach();
    }

    private void onAttach(){
        
        
        dataService.loadGlobalConfigInfo();
        gotoHomeOrGuideDelay();
    }
    
    private void onCreate(){
        
        messageService.removeAllHandlers("msg://app_configinfo_loaded");
        
        messageService.addHandler("msg://app_configinfo_loaded",
                new IMessageHandler() {

                    @Override
                    public void process(Object sender, Message msg) {
                        // The loaded config comes in as the message sender. Null means the load
                        // failed, and in that case the message data holds the error text shown in
                        // the dialog below.
                        GlobalConfigInfo info = (GlobalConfigInfo) sender;
                        if (info != null) {
                            configService.setGlobalConfig(info);
                            isGlobalConfigReady = true;
                            if (isSplashViewReady) {
                                gotoHomeOrGuide();
                            }

                        } else {

                            // Example: retryCount goes 3, 2, 1, 0 across three silent reloads. The
                            // fourth failure finds 0 and shows the dialog instead.
                            if (retryCount > 0) {
                                retryCount = retryCount - 1;
                                dataService.loadGlobalConfigInfo();
                            } else {
                                HoloDialogFragment
                                        .createBuilder(SplashActivity.this)
                                        .setMessage(
                                                TextHolder.get((String) msg
                                                        .getData()))
                                        .setPositiveButton(
                                                TextHolder
                                                        .get(R.string.dialog_button_retry),
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View view) {
                                                        // Tapping retry restores the full three automatic
                                                        // retries before loading again.
                                                        retryCount = 3;
                                                        dataService
                                                                .loadGlobalConfigInfo();
                                                    }

                                                })
                                        .setNegativeButton(
                                                TextHolder
                                                        .get(R.string.dialog_button_cancel),
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        // Cancel closes the splash without opening any other
                                                        // screen.
                                                        finish();
                                                    }

                                                }).show();

                            }
                        }
                    }

                });
    }

    private void gotoHomeOrGuide() {
        if (isGuide()) {
            ActivityHelper.startActivity(SplashActivity.this,
                    GuideActivity.class);
        } else {
            ActivityHelper.startActivity(SplashActivity.this,
                    HomeActivity.class);

        }
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    private void gotoHomeOrGuideDelay() {
        uiTask.runDelayed(new Runnable() {

            @Override
            public void run() {
                isSplashViewReady = true;
                if (isGlobalConfigReady) {
                    gotoHomeOrGuide();
                }
            }

        }, 1500);
    }

    private boolean isGuide() {
        // The stored version code defaults to 0, so with nothing saved, any positive current
        // version code opens the guide. Example: stored 3 and current 4 gives true; stored 4 and
        // current 4 gives false.
        int oldVersionCode = settings.getIntProperty(
                "setting://is_update", 0);
        int verCode = GlobalHelper.getCurVersionCode(this);
        if (oldVersionCode < verCode) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Reads versionCode from the package manager and returns 0 if the package name is not found.
     */
    private int getCurVersionCode() {
        int verCode = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            verCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

}
