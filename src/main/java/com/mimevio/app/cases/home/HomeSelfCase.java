package com.mimevio.app.cases.home;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.raldavel.app.Case;
import com.raldavel.app.ICase;
import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.service.IMessageService;
import com.umeng.analytics.MobclickAgent;
import com.mimevio.app.MessageTopics;
import com.mimevio.app.R;
import com.mimevio.app.ReqCodes;
import com.mimevio.app.outlet.HomeTabPlug;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IQtyService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.ui.activity.FeedBackActivity;
import com.mimevio.app.ui.activity.LoginActivity;
import com.mimevio.app.ui.activity.SelfOptionsActivity;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.widgets.MyPullToRefreshWebView;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

/**
 * Fourth home tab, with plug index 3. It loads the personal page, shows the self total on its
 * tab, asks for login before it is used, and opens the settings and feedback screens.
 */
public class HomeSelfCase extends Case<Fragment>
{
	public HomeSelfCase(ICase<?> parent) {
		super(parent);
	}
	
    @Inject
    IQtyService qtyService;
    
    @Inject
	IConfigService configService;
    
    @Inject
	IUserInfoService userInfoService;
    
    @Inject
    IMessageService messageService;
    
    HomeTabPlug self = new HomeTabPlug(R.drawable.tab_self, R.drawable.tab_self_sel, R.string.tab_name_self, 
			FragmentHolder.create(R.layout.case_home_self, this), HomeTabPlug.TYPE_HOME_SELF);

    @Override
	public void onCreate() {
		// This only registers the plug, so the initially active tab stays with flash sales.
		getOutlet("outlet://home-container").addPlug(self);
		// 我的待发货+待收货的数量显示在Tab上
		qtyService.setOnSelfTotalQtyChangedListener(new IQtyService.OnQtyChangedListener(){
			@Override
			public void onChanged() {
				self.setSelfTotal(qtyService.getSelfTotal());
			}
		});
		// 注销后以未登录状态重新加载
		messageService.addHandler(MessageTopics.LOGOUT_LOADED, new IMessageHandler(){
			@Override
			public void process(Object sender, Message msg) {
				if(wvMyPullWebView != null) {
					toRefreshUrl();
				}
			}
		});
	}
    
    WebView webView;
    View vWebViewLoadingTip;
    RelativeLayout rlMyPullWebView;
    MyPullToRefreshWebView wvMyPullWebView;
    boolean isLoadedOnAttach = false;
    
	@Override
	public void onAttach(final Fragment target) {
		
		rlMyPullWebView = (RelativeLayout) ViewHolder.get(target, R.id.rlMyPullWebView).getView();
		
	     // get web view 引用
	    final WeakReference<Fragment> targetRef = new WeakReference<Fragment>(target);
	    wvMyPullWebView = (MyPullToRefreshWebView) ViewHolder.get(targetRef.get(), R.id.wvMyPullWebView).getView();
        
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
        		if(rlMyPullWebView.getVisibility() == View.GONE) rlMyPullWebView.setVisibility(View.VISIBLE);
        		if(vWebViewLoadingTip.getVisibility() == View.VISIBLE) vWebViewLoadingTip.setVisibility(View.GONE);
        	}
        });
        
        // 设置
        ViewHolder.get(targetRef.get(), R.id.tvSelfOptions).getView().setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		ActivityHelper.startActivity(getAttachedObject().getActivity(), SelfOptionsActivity.class);
        	}
        });
        
        // 意见反馈
        ViewHolder.get(targetRef.get(), R.id.tvFeedBack).getView().setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		ActivityHelper.startActivity(getAttachedObject().getActivity(), FeedBackActivity.class);
        	}
        });
        
        // This is assigned before the first load is started below, so the completion callback can
        // use it.
        vWebViewLoadingTip = ViewHolder.get(targetRef.get(), R.id.llLoadingContainer).getView();
        vWebViewLoadingTip.setVisibility(View.VISIBLE);
        
        rlMyPullWebView.setVisibility(View.GONE);
        
        // web view 读取url
        toRefreshUrl();
        // The activation that follows the first attach needs no second load.
        isLoadedOnAttach = true;
	}
	
	@Override
	public void onActivate() {
		// 友盟统计
		MobclickAgent.onEvent(this.getAttachedObject().getActivity(), "TabbarClickedNumber");
		
		if(!userInfoService.isLogin()) {
			// 先登录。HomeCase gives the result back, or returns to flash sales on a cancel.
			ActivityHelper.startActivityForResult(getAttachedObject().getActivity(), LoginActivity.class, ReqCodes.LOGIN_FOR_HOME);
		} else if(!isLoadedOnAttach) {
			// The counts on the page may have changed while another tab or page was shown.
			toRefreshUrl();
		}
		isLoadedOnAttach = false;
	}
	
	private void toRefreshUrl() {
        if(userInfoService.isLogin()) {
        	// Logged-in users load through loadUrlRefreshParam, and others load the plain URL.
        	wvMyPullWebView.loadUrlRefreshParam(configService.getSelfInfoUrl());
        } else {
        	wvMyPullWebView.loadUrl(configService.getSelfInfoUrl());
        }
	}
	
	@Override
	public void onReqBack(int requestCode, int resultCode, Intent data) {
		// After a login (or any result other than the image chooser's) the page is loaded again.
		if(!wvMyPullWebView.onImageChooserResult(requestCode, resultCode, data)) {
			toRefreshUrl();
		}
	}
	
	@Override
	public boolean onBack() {
		// Back steps through the pages opened inside this tab. On the personal page itself it is
		// not consumed, so HomeCase asks to exit; its reloads are not steps back.
		if(webView != null && webView.canGoBack()) {
			String url = webView.getUrl();
			String selfPath = Uri.parse(configService.getSelfInfoUrl()).getPath();
			if(!TextUtils.isEmpty(url) && !TextUtils.equals(Uri.parse(url).getPath(), selfPath)) {
				webView.goBack();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDetach(Fragment fragment) {
		webView.removeAllViews();
        webView = null;
	}

	@Override
	public void run(Object... args) {
		// The arguments are ignored. Running the case only switches to this tab.
		getOutlet("outlet://home-container").setActivePlug(self);
	}	
}
