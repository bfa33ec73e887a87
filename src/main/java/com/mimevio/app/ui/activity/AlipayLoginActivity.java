/*
 * Runs an Alipay user login inside a WebView and sends the outcome back to the calling activity.
 * setupViews reads the return, failure and result URLs and the sign from IConfigService, builds
 * the gateway query string and loads it. OnWebViewClient watches each finished page for a
 * LoginResult page whose host and scheme match one of the configured URLs. On success it returns
 * user_id and access_token with RESULT_OK. Otherwise it opens RegisterActivity and cancels. The
 * back button and the back key both cancel and tear down the WebView.
 */
package com.mimevio.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.raldavel.holder.ViewHolder;
import com.raldavel.util.Logger;
import com.mimevio.app.R;
import com.mimevio.app.services.IConfigService;

import javax.inject.Inject;

/**
 * 支付宝登录界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class AlipayLoginActivity extends BaseActivity {

	@Inject
	IConfigService configService;
	
	String redirectURL = "https://mapi.alipay.com/gateway.do";
	String login_service = "user_auth";
	String sign_type = "MD5";
	String input_charset= "utf-8";
	/**
	 * The return URLs, result URL and sign start empty and are filled from the configuration in
	 * setupViews.
	 */
	String return_url = "";
	
	String sign = "";
	String return_url_failed = "";
	String request_id = "8460498222230";
	String service = "wap.user.common.login";
	String partner ="YOUR_ALIPAY_PARTNER_ID";
	String para = "";
	String resultUrl = "";
	private WebView webView;
	private RelativeLayout webviewRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_login_webview);
		
		setupViews();
	}
	
	/**
	 * Must run after setContentView, because it looks up views from the pay_login_webview layout.
	 */
	protected void setupViews() {

		return_url = configService.getAlipayReturnSuccessUrl();
		return_url_failed = configService.getAlipayReturnFailUrl();
		resultUrl=configService.getAlipayResultUrl();
		sign = configService.getAlipayRquestSignUrl();
		// This first form is only logged. It is replaced below by the real query string.
		para = "input_charset=" + input_charset 
				+ "&login_service=" + login_service 
				+ "&partner=" + partner
				+ "&return_url=" + return_url   
				+ "&return_url_failed=" + return_url_failed 
				+ "&service=" + service;
				
	
	 webviewRelativeLayout = (RelativeLayout) ViewHolder.get(this,
              R.id.webviewRelativeLayout).getView();
	 webView = (WebView) ViewHolder.get(this,
          R.id.wv).getView();
	 // Without this client, onPageFinished would not see the redirect back to the login result
	 // page.
	 webView.setWebViewClient(new OnWebViewClient());
	
	 WebSettings webSettings = webView.getSettings();
	 webSettings.setAppCacheEnabled(true);
	 webSettings.setJavaScriptEnabled(true);
	 webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	 webSettings.setAllowFileAccess(true);
	 webSettings.setLightTouchEnabled(true);
	 webSettings.setPluginState(WebSettings.PluginState.ON);
	 webSettings.setLoadWithOverviewMode(true);
	 
	 ImageButton backButton = (ImageButton)ViewHolder.get(this,
             R.id.titlebar_left_button).getView();
	 backButton.setVisibility(View.VISIBLE);
	 backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					destoryAndblack();
				}
		
			});
	
			Logger.debug(para);
			Logger.debug("sign "+sign);
			
			// The leading "?" makes this the query string of the gateway URL. The configured URLs
			// and the sign are encoded, so their own "&", "?" or "+" stay inside their values.
			para = "?login_service=" + login_service 
					+ "&sign_type=" + sign_type 
					+ "&input_charset=" + input_charset
					+ "&return_url=" + Uri.encode(return_url)   
					+ "&sign=" + Uri.encode(sign)
					+ "&return_url_failed=" + Uri.encode(return_url_failed) 
					+ "&service=" + service
					+ "&partner=" + partner;
			// Appends to the field itself, so calling setupViews again would add a second query
			// string.
			redirectURL=redirectURL+para;
			
			Logger.debug("redirectURL "+redirectURL);
			webView.loadUrl(redirectURL);
	}
	
	private class OnWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug("pay url " + url);
			webView.setVisibility(View.VISIBLE);
			
			findViewById(R.id.progressbar).setVisibility(View.GONE);
			
			Uri uri = Uri.parse(url);
			Logger.debug("pay getLastPathSegment " + uri.getLastPathSegment());
			

			String result = uri.getQueryParameter("Result");
			String uriPath = uri.getLastPathSegment();
			// The last path segment must be exactly "LoginResult", and the page must come from a
			// configured host and scheme. Other pages on the way are ignored.
			if (uriPath != null && uriPath.equals("LoginResult") && isConfiguredOrigin(uri)) {
				// Only the exact, case-sensitive value "True" counts as success; a missing Result
				// is handled as failure.
				if (result != null && result.equals("True")) {
					String UserId = uri.getQueryParameter("UserId");
					String AccessToken = uri.getQueryParameter("AccessToken");

					setResult(
			         		RESULT_OK,
			         		new Intent().putExtra("user_id", UserId)
			         		.putExtra("access_token", AccessToken));
				} else {
					// On failure the user is sent on to registration, and the caller gets
					// RESULT_CANCELED.
					startActivity(new Intent(AlipayLoginActivity.this,
							RegisterActivity.class));
					setResult(RESULT_CANCELED);
				}
				finish();
			}

			view.requestFocus();
			super.onPageFinished(view, url);
		}

	}
	
	@Override
	 public void onBackPressed() {
		super.onBackPressed();
		destoryAndblack();
	 }
	
	/**
	 * Matches on host and scheme only, ignoring case, and skips empty or null configured URLs. The
	 * same host over another scheme does not match.
	 */
	private boolean isConfiguredOrigin(Uri uri) {
		String[] configuredUrls = { resultUrl, return_url, return_url_failed };
		for (String configured : configuredUrls) {
			if (configured == null || configured.length() == 0)
				continue;
			Uri expected = Uri.parse(configured);
			if (expected.getHost() != null && expected.getHost().equalsIgnoreCase(uri.getHost())
					&& expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(uri.getScheme()))
				return true;
		}
		return false;
	}
	
	/**
	 * Removes the WebView from its parent before destroying it, then finishes with
	 * RESULT_CANCELED.
	 */
	private void destoryAndblack() {
		setResult(RESULT_CANCELED);
		webviewRelativeLayout.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		finish();
	}

}
