/*
 * Runs the shopping-cart tab of the home container. onCreate adds the tab's plug to the outlet
 * found through the parent cases and keeps the tab's cart count in step with the quantity service.
 * onAttach finds the views, hides the page behind a loading tip and starts the first load. Each
 * later activation asks for login or reloads the page. isLoadedOnAttach is what stops the
 * activation that follows the first attach from loading the page twice.
 */
package com.mimevio.app.cases.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.raldavel.app.Case;
import com.raldavel.app.ICase;
import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.ViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.mimevio.app.R;
import com.mimevio.app.ReqCodes;
import com.mimevio.app.outlet.HomeTabPlug;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IQtyService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.ui.activity.LoginActivity;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.widgets.MyPullToRefreshWebView;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

/**
 * Third home tab, with plug index 2. It loads the shopping-cart page, shows the cart count on its
 * tab, and asks for login before it is used.
 */
public class ShoppingCartCase extends Case<Fragment>
{
	public ShoppingCartCase(ICase<?> parent) {
		super(parent);
	}
	
    @Inject
    IQtyService qtyService;
    
    @Inject
	IConfigService configService;
    
    @Inject
	IUserInfoService userInfoService;
    
    /**
     * Built with the case itself, so the fragment made from this layout is the one that attaches
     * to this case.
     */
    HomeTabPlug self = new HomeTabPlug(R.drawable.tab_shopping_cart, R.drawable.tab_shopping_cart_sel, R.string.tab_name_shopping_cart, 
			FragmentHolder.create(R.layout.case_home_shopping_cart, this), HomeTabPlug.TYPE_HOME_SHOPPING_CART);

    @Override
	public void onCreate() {
		// getOutlet falls back to the parents' outlets, so the parent must have added this outlet
		// before this case is created.
		getOutlet("outlet://home-container").addPlug(self);
		// 购物车的数量显示在Tab上
		qtyService.setOnShoppingCartChangedListener(new IQtyService.OnQtyChangedListener(){
			@Override
			public void onChanged() {
				// Reads the count again from the service on every change instead of carrying it in
				// the callback.
				self.setCartQty(qtyService.getCartQty());
			}
		});
	}
    
    WebView webView;
    View vWebViewLoadingTip;
    RelativeLayout rlMyPullWebView;
    MyPullToRefreshWebView wvMyPullWebView;
    /**
     * Set by onAttach and cleared by every onActivate, so it only covers the one activation that
     * follows an attach.
     */
    boolean isLoadedOnAttach = false;
    
	@Override
	public void onAttach(final Fragment target) {
		
		// The content is shown again once a page completes (see the listener below), not when the
		// view is found.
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
        		// The callback runs for every completed page, so each step changes visibility only
        		// the first time.
        		if(rlMyPullWebView.getVisibility() == View.GONE) rlMyPullWebView.setVisibility(View.VISIBLE);
        		if(vWebViewLoadingTip.getVisibility() == View.VISIBLE) vWebViewLoadingTip.setVisibility(View.GONE);
        	}
        });
        
        vWebViewLoadingTip = ViewHolder.get(targetRef.get(), R.id.llLoadingContainer).getView();
        vWebViewLoadingTip.setVisibility(View.VISIBLE);
        
        // Hidden until the first page completes, so a half-loaded page is never visible.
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
		
		// Runs on every activation, so returning to this tab while logged out asks for login
		// again.
		if(!userInfoService.isLogin()) {
			// 先登录。HomeCase gives the result back, or returns to flash sales on a cancel.
			ActivityHelper.startActivityForResult(getAttachedObject().getActivity(), LoginActivity.class, ReqCodes.LOGIN_FOR_HOME);
		} else if(!isLoadedOnAttach) {
			// The cart may have changed while another tab or page was shown.
			toRefreshUrl();
		}
		// With the flag cleared here, every later activation reloads the page.
		isLoadedOnAttach = false;
	}
	
	private void toRefreshUrl() {
        // A logged-in user gets the refresh variant of the load; a logged-out one gets the plain
        // url.
        if(userInfoService.isLogin()) {
        	wvMyPullWebView.loadUrlRefreshParam(configService.getShoppingCartUrl());
        } else {
        	wvMyPullWebView.loadUrl(configService.getShoppingCartUrl());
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
	public void onDetach(Fragment fragment) {
		// Case.detach calls this before it drops the attached fragment, and webView stays null
		// until the next onAttach.
		webView.removeAllViews();
        webView = null;
	}

	@Override
	public void run(Object... args) {
		// Makes this tab's plug the active one in the outlet found through the parents.
		getOutlet("outlet://home-container").setActivePlug(self);
	}	
}
