/*
 * Hosts a pull-to-refresh web view that loads the url passed in the extras and reacts to page
 * events. Jump events open another instance of this activity with the new url, title and screen
 * type; pay events open PayActivity with the pay request. Depending on screenType, either event
 * may close this screen first. The product-detail type also reads share extras and shows a share
 * button. goBack serves both the title-bar button and the system back key, and chooses between
 * clearing pay-pass activities, stepping back in web history, or finishing.
 */
package com.mimevio.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.raldavel.holder.ViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.mimevio.app.R;
import com.mimevio.app.models.PayRequest;
import com.mimevio.app.services.IShareService;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.widgets.MyPullToRefreshWebView;

import javax.inject.Inject;

public class GeneralWebActivity extends BaseActivity {
	String originUrl;
	String title;
	MyPullToRefreshWebView wvMyPullWebView;
	WebView webView;
	View vWebViewLoadingTip;
	/**
	 * Read from PAY_SUCC. When true, going back clears the activities registered through
	 * addPayPassByActivity instead of finishing this one.
	 */
	boolean isPaySuccess = false;

	public final static String GENERAL_WEB_URL = "extra://web_url";
	public final static String GENERAL_WEB_TITLE = "extra://web_title";
	public final static String GENERAL_SCREEN_TYPE = "extra://screen_type";// 1：有分享
	public final static String SHARE_TITLE = "extra://share_title";
	public final static String SHARE_PIC_URL = "extra://share_pic_url";
	public final static String SHARE_URL = "extra://share_url";
	public final static String SHARE_PRICE = "extra://share_price";
	public final static String PAY_SUCC = "extra://pay_succ";

	int screenType;
	String shareTitle;
	String sharePicUrl;
	String shareUrl;
	String sharePrice;

	@Inject
	IShareService shareService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_web);
		// getExtras is dereferenced directly, so this screen must be started with a bundle. Keys
		// missing from it yield false, null or 0.
		isPaySuccess = getIntent().getExtras().getBoolean(PAY_SUCC);
		originUrl = getIntent().getExtras().getString(GENERAL_WEB_URL);
		title = getIntent().getExtras().getString(GENERAL_WEB_TITLE);
		screenType = getIntent().getExtras().getInt(GENERAL_SCREEN_TYPE);

		// Share fields are read only for the product-detail type and otherwise stay null.
		if (screenType == MyPullToRefreshWebView.SCREEN_TYPE_PRODUCT_DETAIL) {
			shareTitle = getIntent().getExtras().getString(SHARE_TITLE);
			sharePicUrl = getIntent().getExtras().getString(SHARE_PIC_URL);
			shareUrl = getIntent().getExtras().getString(SHARE_URL);
			sharePrice = getIntent().getExtras().getString(SHARE_PRICE);
		}
		onCreate();
		onAttach();

		// Adds this screen to ActivityHelper's pay-pass registrations, which
		// clearAllPayPassByActivity in goBack acts on.
		ActivityHelper.addPayPassByActivity(this);
	}

	private void onCreate() {
	}

	private void onAttach() {
		TextView tvTitleBarTitle = (TextView) ViewHolder.get(this, R.id.titlebar_title_text).getView();
		// A null title leaves the layout's own title text in place.
		if (title != null) {
			tvTitleBarTitle.setText(title);
		}
		ImageButton backButton = (ImageButton) ViewHolder.get(this, R.id.titlebar_left_button).getView();
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(GeneralWebActivity.this, "BackToTopClickedNumber");
				goBack();
			}
		});

		if (screenType == MyPullToRefreshWebView.SCREEN_TYPE_PRODUCT_DETAIL) {
			RelativeLayout rlShareView = (RelativeLayout) ViewHolder.get(this, R.id.titlebar_right_share_rl)
					.getView();
			rlShareView.setVisibility(View.VISIBLE);
			rlShareView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareService.shareSubject(GeneralWebActivity.this, shareTitle, sharePicUrl, shareUrl,
							sharePrice);
				}
			});
		}

		wvMyPullWebView = (MyPullToRefreshWebView) ViewHolder.get(this, R.id.wvMyPullWebView).getView();
		webView = wvMyPullWebView.getRefreshableView();
		wvMyPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// A pull reloads originUrl, not the page currently shown.
				wvMyPullWebView.loadUrl(originUrl);
			}
		});
		wvMyPullWebView.setUriEventListener(new MyPullToRefreshWebView.SimpleUriEventListener(GeneralWebActivity.this) {
			@Override
			public void onJumpEvent(String url, String title, int type) {
				// On the shopping-cart type this screen closes before the new one opens; with
				// other types it stays on the back stack.
				if (screenType == MyPullToRefreshWebView.SCREEN_TYPE_SHOPPING_CAT) {
					finish();
				}

				Bundle bundle = new Bundle();
				bundle.putString(GENERAL_WEB_URL, url);
				bundle.putString(GENERAL_WEB_TITLE, title);
				bundle.putInt(GENERAL_SCREEN_TYPE, type);

				ActivityHelper.startActivity(GeneralWebActivity.this, GeneralWebActivity.class, bundle);
			}

			@Override
			public void onPayEvent(PayRequest payRequest) {
				// This screen closes on every pay event once the pay screen has been started.
				if (screenType == MyPullToRefreshWebView.SCREEN_TYPE_SAVE_ORDER) {
					finish();
				}

				Bundle bundle = new Bundle();
				bundle.putSerializable("extra://pay_order", payRequest);
				ActivityHelper.startActivity(GeneralWebActivity.this, PayActivity.class, bundle);
				finish();
			}

			@Override
			public void onPageCompletedEvent() {
				// The view stays hidden until the first page completes; this swaps the loading tip
				// for it.
				if (wvMyPullWebView.getVisibility() == View.GONE) {
					wvMyPullWebView.setVisibility(View.VISIBLE);
				}

				if (vWebViewLoadingTip.getVisibility() == View.VISIBLE) {
					vWebViewLoadingTip.setVisibility(View.GONE);
				}
			}
		});

		// Assigned before loadUrl starts the first load, which the completion handler above
		// depends on.
		vWebViewLoadingTip = ViewHolder.get(this, R.id.llLoadingContainer).getView();
		vWebViewLoadingTip.setVisibility(View.VISIBLE);
		wvMyPullWebView.setVisibility(View.GONE);
		wvMyPullWebView.loadUrl(originUrl);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	public void goBack() {
		if (isPaySuccess) {
			ActivityHelper.clearAllPayPassByActivity();
		}
		else {
			// backType comes from the original url's query, not from the current page. For
			// example, an originUrl ending in ?backType=1 makes back step through web history
			// until none is left, then finish.
			Uri uri = Uri.parse(originUrl);
			String backType = uri.getQueryParameter("backType");
			if (!TextUtils.isEmpty(backType) && "1".endsWith(backType)) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}
				else {
					finish();
					super.onBackPressed();
				}
			}
			else {
				// Without that backType the screen finishes at once, skipping web history.
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result that is not from the image chooser also discards any in-page navigation, by
		// reloading originUrl.
		//不是上传图片时重新load url
		if (!wvMyPullWebView.onImageChooserResult(requestCode, resultCode, intent)) {
			wvMyPullWebView.loadUrl(originUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception during teardown is printed and ignored so that onDestroy completes.
		try {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
