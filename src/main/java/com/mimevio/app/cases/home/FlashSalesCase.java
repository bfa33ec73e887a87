/*
 * Shows the flash-sales tab of the home screen as a pull-to-refresh web page and makes it the
 * active tab when created. onCreate registers the tab plug and creates a message actor, which
 * onActivate needs. onAttach binds the views, hides the page behind a loading tip until the first
 * page completes, then starts loading. toRefreshUrl is the single load path. A pull gesture, a
 * matching pushed message, or onShow while the background flag is set all call it. It requires
 * onAttach to have bound the web view first.
 */
package com.mimevio.app.cases.home;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.raldavel.app.Case;
import com.raldavel.app.ICase;
import com.raldavel.data.Settings;
import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.service.ICacheService;
import com.raldavel.service.IHttpService;
import com.umeng.analytics.MobclickAgent;
import com.mimevio.app.R;
import com.mimevio.app.models.PushItem;
import com.mimevio.app.outlet.HomeTabPlug;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IQtyService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.services.actor.Actor;
import com.mimevio.app.services.actor.ActorMessage;
import com.mimevio.app.services.actor.IActorService;
import com.mimevio.app.services.talk.IContactsService;
import com.mimevio.app.widgets.MyPullToRefreshWebView;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class FlashSalesCase extends Case<Fragment>
{
	public FlashSalesCase(ICase<?> parent) {
		super(parent);
	}
	
    @Inject
   	Settings settings;
    
    @Inject
    IQtyService qtyService;
    
    @Inject
    IActorService actorService;
    
    @Inject
    IHttpService httpService;
    
    @Inject
	IConfigService configService;
    
    @Inject
    IContactsService contactsService;
    
    @Inject
    ICacheService cacheService;
    
    @Inject
	IUserInfoService userInfoService;
    
    View llTitlebar;
    
    /**
     * The plug pairs the normal and selected tab icons and the tab name with a fragment built from
     * the flash-sales layout, which this case controls.
     */
    HomeTabPlug self = new HomeTabPlug(R.drawable.tab_flash_sales, R.drawable.tab_flash_sales_sel, R.string.tab_name_flash_sales, 
			FragmentHolder.create(R.layout.case_home_flash_sales, this), 0);

    @Override
	public void onCreate() {
		// Unlike the other home tabs, this one is both added and made active, so it is the tab
		// shown first.
		getOutlet("outlet://home-container").addPlug(self);
		getOutlet("outlet://home-container").setActivePlug(self);
		// The actor is named by the simple class name, here "FlashSalesCase", and must exist
		// before onActivate sets its receive handler.
		contactActor = actorService.createActor(this.getClass().getSimpleName());
		contactActor.setFilter(new Actor.IFilter(){
			@Override
			public boolean isMatch(String msg) {
				// Only an exact match of this command string passes the filter; every other
				// message is ignored by this actor.
				return msg.equals("command://new_conversation");
			}
		});
	}
     
    WebView webView;
    View vWebViewLoadingTip;
    
    RelativeLayout rlMyPullWebView;
    
    MyPullToRefreshWebView wvMyPullWebView;
    
    Actor<ActorMessage> contactActor;
    
	@Override
	public void onAttach(final Fragment target) {
		rlMyPullWebView = (RelativeLayout) ViewHolder.get(target, R.id.rlMyPullWebView).getView();
		
	     // get web view 引用
	    final WeakReference<Fragment> targetRef = new WeakReference<Fragment>(target);
	    wvMyPullWebView = (MyPullToRefreshWebView) ViewHolder.get(targetRef.get(), R.id.wvMyPullWebView).getView();
        
        // webView is the inner view of the pull widget, kept so onDetach can clear it.
        webView = wvMyPullWebView.getRefreshableView();
        
        wvMyPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>()
        {
				@Override
				public void onRefresh(PullToRefreshBase<WebView> refreshView) {
					toRefreshUrl();
				}
        });
        
        // 便于跳转时，自定义UI
        wvMyPullWebView.setUriEventListener(new MyPullToRefreshWebView.SimpleUriEventListener(getAttachedObject().getActivity()){
        	@Override
        	public void onPageCompletedEvent() {
        		// Each completed page clears this load flag in the shared settings.
        		settings.setProperty("data://flash_sales_case_web_load", false);
        		// The listener reads rlMyPullWebView and vWebViewLoadingTip when it fires, not
        		// when it is created, so both must be assigned before the first load at the end of
        		// onAttach.
        		if(rlMyPullWebView.getVisibility() == View.GONE) rlMyPullWebView.setVisibility(View.VISIBLE);
        		if(vWebViewLoadingTip.getVisibility() == View.VISIBLE) vWebViewLoadingTip.setVisibility(View.GONE);
        	}
        });
        
        
        vWebViewLoadingTip = ViewHolder.get(targetRef.get(), R.id.llLoadingContainer).getView();
        vWebViewLoadingTip.setVisibility(View.VISIBLE);
        
        // The page stays hidden and the loading tip stays visible until onPageCompletedEvent swaps
        // them.
        rlMyPullWebView.setVisibility(View.GONE);
        
        // web view 读取url
        toRefreshUrl();
	}
	
	@Override
	public void onActivate() {
		// 友盟统计
		MobclickAgent.onEvent(this.getAttachedObject().getActivity(), "TabbarClickedNumber");
		
		// 更新聊天的数量
		qtyService.setOnTalkQtyChangedListener(new IQtyService.OnQtyChangedListener(){
			@Override
			public void onChanged() {
				if(isAttached()) {
				}
			}
		});
		
		// Each activation installs this handler on the actor created in onCreate; a message
		// reaching it has already passed the new-conversation filter.
		contactActor.setRecvHandler(new Actor.RecvHandler<ActorMessage>(){
			@Override
			public boolean onRecv(ActorMessage msg) {
				Log.v("123", "FlashSalesCase收到了消息");
				// The message data is cast to PushItem, so any other payload type throws
				// ClassCastException here.
				PushItem item = (PushItem)msg.getData();
				contactsService.updateContactsByPushItem(item);
				// 更新 webView
				toRefreshUrl();
				return false;
			}
		});
	}
	
	private void toRefreshUrl() {
        if(userInfoService.isLogin()) {
        	// Both branches load the same configured URL; a logged-in user goes through
        	// loadUrlRefreshParam, and a guest gets a plain load.
        	wvMyPullWebView.loadUrlRefreshParam(configService.getFlashSalesUrl());
        } else {
        	wvMyPullWebView.loadUrl(configService.getFlashSalesUrl());
        }
	}
	
	@Override
	public void onShow() {
		// 标识，App是否在后台运行。
		if(settings.getBooleanProperty("settings://app_is_running_backgroud", true)) {
			settings.setProperty("settings://app_is_running_backgroud", false);
			// 更新page
			toRefreshUrl();
		}
	}

	@Override
	public void onDetach(Fragment fragment) {
		// Only the inner WebView is cleared and released; wvMyPullWebView still holds the widget
		// until the next onAttach replaces it.
		webView.removeAllViews();
        webView = null;
	}	

	@Override
	public void run(Object... args) {
		// Switching the home outlet to this plug selects the flash-sales tab; HomeCase calls this
		// as its fallback tab.
		getOutlet("outlet://home-container").setActivePlug(self);
	}	
}
