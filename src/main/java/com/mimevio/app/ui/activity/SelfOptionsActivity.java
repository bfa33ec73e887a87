/*
 * Shows the user's options screen: a back button, a push-notification switch kept in settings, the
 * app version with an update link, and logout. Logout runs in two steps. The confirm dialog's
 * positive button asks the data service to log out and shows a progress dialog. The handler
 * registered in onCreate() later receives the result message, clears stored user info, closes the
 * screen and sends a general logout message. The no-argument onCreate() must run before
 * onAttach(), because finishActivity() and the logout button both use the progress dialog it
 * builds.
 */
package com.mimevio.app.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldavel.data.Settings;
import com.raldavel.holder.ProgressDialogHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.holo.dialog.HoloDialogFragment;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.service.IMessageService;
import com.raldavel.util.SystemHelper;
import com.mimevio.app.AppConfig;
import com.mimevio.app.R;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.utils.GlobalHelper;
import com.mimevio.app.widgets.MySlipSwitch;

import javax.inject.Inject;

public class SelfOptionsActivity extends BaseActivity{
    @Inject
    IConfigService configService;
    @Inject
    IDataService dataService;
    @Inject
    Settings settings;
    @Inject
    IMessageService messageService;
    @Inject
    IUserInfoService userInfoService;
    @Inject
    Resources resources;
    /**
     * Built in onCreate(). It is shown while a logout request is pending and cancelled by
     * finishActivity(), so it must exist before either of them runs.
     */
    ProgressDialogHolder pdhComming;
    
    MySlipSwitch mySlipSwitchNotifications;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_option);
        // The progress dialog and logout handler are set up first, because the listeners attached
        // next refer to them.
        onCreate();
        onAttach();
    }
    
    public void onCreate(){
		pdhComming = ProgressDialogHolder.create(null, null,
				TextHolder.get(R.string.dialog_button_comming), null, null,
				null, null, false);
    	
        // 设置登出数据处理
        messageService.removeAllHandlers("msg://self_options_logout_loaded");
        // Earlier handlers for this address were removed just above, so a recreated screen keeps
        // only one. The handler clears user info and closes the screen before notifying other
        // listeners with the general logout message.
        messageService.addHandler("msg://self_options_logout_loaded",new IMessageHandler(){
            @Override
            public void process(Object sender, Message msg){
                userInfoService.removeAll();
                finishActivity();
                messageService.send(true,"msg://logout_loaded");
            }
        });
    }

    public void finishActivity(){
    	// Cancelling before finish() dismisses a pending progress dialog when the screen closes.
    	// Both the back button and the logout handler come through here.
    	pdhComming.cancel();
        finish();    
    }
    
    public void onAttach(){
        ImageButton ibTitlebarLeftButton = (ImageButton) ViewHolder.get(this, R.id.titlebar_left_button).getView();
        ibTitlebarLeftButton.setVisibility(View.VISIBLE);
        // 点击回退事件
        ibTitlebarLeftButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finishActivity();
            }
        });
        
        TextView title = (TextView) ViewHolder.get(this, R.id.titlebar_title_text).getView();
        title.setText(R.string.home_self_option);
        
        mySlipSwitchNotifications = (MySlipSwitch) ViewHolder.get(this, R.id.mySlipSwitch).getView();
        // The switch starts from the stored value, which is true when nothing has been saved yet.
        // The listener below writes the same key back.
        mySlipSwitchNotifications.updateSwitchState(settings.getBooleanProperty("settings://is_push_notificationS", true));
        // 设置推送开关事件
        mySlipSwitchNotifications.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            
            @Override
            public void onSwitched(boolean isSwitchOn) {
                // The new value is saved first, then the switch is redrawn to match it.
                settings.setProperty("settings://is_push_notificationS", isSwitchOn);
                mySlipSwitchNotifications.updateSwitchState(isSwitchOn);
            }
        });
        
        
        View rlNewVersion = ViewHolder.get(this, R.id.rlNewVersion).getView();
        TextView tvNewVersionTip = (TextView) ViewHolder.get(rlNewVersion, R.id.tvNewVersionTip).getView();
        tvNewVersionTip.setText(TextHolder.get(R.string.home_self_version_tip,SystemHelper.getAppVersion(this)).getText());
        TextView tvUpdateNewVersion = (TextView) ViewHolder.get(rlNewVersion, R.id.tvUpdateNewVersion).getView();
        // An update is offered only when the version status is 2 and a download URL is present.
        // Otherwise the row shows the no-update text and gets no click handler.
        if(configService.getVersionStatus() == 2 && !TextUtils.isEmpty(configService.getAppDownloadUrl())){
        	tvUpdateNewVersion.setText(TextHolder.get(R.string.home_self_update).getText());
        	tvUpdateNewVersion.setTextColor(resources.getColor(R.color.app_primary_color));
        	tvUpdateNewVersion.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_VIEW on the download URL lets the system choose an app that can open
					// it.
					Intent downAppintent = new Intent(Intent.ACTION_VIEW, Uri.parse(configService.getAppDownloadUrl()));
					startActivity(downAppintent);
				}
			});
        }else{
        	tvUpdateNewVersion.setText(TextHolder.get(R.string.home_self_none_update).getText());
        }
		if(configService.isShowChannel()){
			rlNewVersion.setOnLongClickListener(new View.OnLongClickListener() {
			
				@Override
				public boolean onLongClick(View v) {
					GlobalHelper.popupToast(AppConfig.getInstance().getAppChannel());        
					// Returning false leaves the long press unconsumed, so the event is not
					// reported as handled.
					return false;
				}
			});
		}
			
        // 退出登录
        TextView tvlogout = (TextView) ViewHolder.get(this, R.id.tvlogout).getView();
        tvlogout.setOnClickListener(new View.OnClickListener(){
        
            @Override
            public void onClick(View v){
                HoloDialogFragment.createBuilder(SelfOptionsActivity.this).setMessage(TextHolder.get(R.string.home_self_logout_sure)).setPositiveButton(TextHolder.get(R.string.dialog_button_okay),new View.OnClickListener(){

                    @Override
                    public void onClick(View view){
                        // Sends the logout request with the current user id and access token. The
                        // screen closes only when the self_options_logout_loaded message arrives,
                        // and the progress dialog is shown until then.
                        dataService.loadLogout(userInfoService.getUserId(),userInfoService.getAccessToken());
                        pdhComming.show(SelfOptionsActivity.this);
                    }
                }).setNegativeButton(TextHolder.get(R.string.dialog_button_cancel), null).show();
            }
        });
        
    }
    
}
