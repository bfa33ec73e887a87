/*
 * Hosts a pull-to-refresh WebView that loads app pages with login data appended as query
 * parameters, and turns special links from those pages into native actions. Each load goes through
 * getFullAuthUrl, while originUrl keeps the bare URL so refreshLogin can reload it when local
 * login state no longer matches the token in the shown page. shouldInterceptUrl, called from the
 * WebViewClient, routes links under the web-app host prefix to an IUriEventListener, which by
 * default is SimpleUriEventListener and starts activities. Image uploads go from the page's file
 * chooser through startActivityForResult and come back through onImageChooserResult, which the
 * host activity has to call for the page callback to get its value.
 */
package com.mimevio.app.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.annotations.SerializedName;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.raldavel.app.App;
import com.raldavel.holder.ProgressDialogHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.service.ICacheService;
import com.raldavel.util.FileHelper;
import com.raldavel.util.GsonHelper;
import com.raldavel.util.HttpHelper;
import com.raldavel.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.analytics.MobclickAgent;
import com.mimevio.app.AppConfig;
import com.mimevio.app.jsbridge.YmtCallBack;
import com.mimevio.app.jsbridge.YmtSdk;
import com.mimevio.app.jsbridge.YmtSdkContext;
import com.mimevio.app.jsbridge.model.ChooseImage;
import com.mimevio.app.models.ImagePreview;
import com.mimevio.app.models.PayRequest;
import com.mimevio.app.models.RefreshParam;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IShareService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.services.talk.IContactsService;
import com.mimevio.app.ui.activity.ContactsActivity;
import com.mimevio.app.ui.activity.ConversationActivity;
import com.mimevio.app.ui.activity.GeneralWebActivity;
import com.mimevio.app.ui.activity.LoginActivity;
import com.mimevio.app.ui.activity.PreviewActivity;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.utils.AsyncHttpUtil;
import com.mimevio.app.utils.GlobalHelper;
import com.mimevio.app.utils.ImageUtils;
import com.mimevio.app.utils.TipHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MyPullToRefreshWebView extends PullToRefreshWebView {
	/**
	 * Subfolder of the cache service's directory, used as both the WebView database path and the
	 * app-cache path.
	 */
	private final String WEBVIEW_CACHE_FOLDER = "YmtWebAppCache";
	/**
	 * Appended to the web-app host. Only URLs that start with host plus this prefix are checked
	 * for native commands.
	 */
	private final String PREFIX_FOR_NAV_APP = "/forMimevioApp";

	/**
	 * Command markers are matched with endsWith against the URL path. A path ending in
	 * "orders/toPay" is handled as payment before the jump branch runs, and only there does a path
	 * ending in plain "orders" give SCREEN_TYPE_SAVE_ORDER.
	 */
	private final String COMMAND_GOTO_PAY_ORDER = "orders/toPay";
	private final String COMMAND_GOTO_CONVERSATION = "chatDetail";
	private final String COMMAND_GOTO_CONTACTS = "chatList";
	private final String COMMAND_GOTO_IMAGES_PREVIEW = "imagePreview";
	private final String COMMAND_GOTO_PRODUCT_DETAIL = "product/pid";
	private final String COMMAND_GOTO_SAVE_ORDER = "orders";
	private final String COMMAND_GOTO_SHOPPING_CAT = "shoppingBag";
	private final String COMMAND_GOTO_SHARE="share";
	/**
	 * Unlike the other markers this one has a leading slash, so it only matches a whole final path
	 * segment of that name.
	 */
	private final String COMMAND_GOTO_LOADURLFORLOCALBROWSER="/loadUrlForlocalBrowser";
	/**
	 * Built in initUI, shown while an image upload runs, and cancelled by the upload callbacks.
	 */
	private ProgressDialogHolder pdhProgress;
  /**
   * Token that setUserAgent adds to the WebView's user agent.
   */
  private static final String HTTP_REQUEST_USER_AGENT = "ymtapp";

	/**
	 * Screen types passed to the jump callbacks. When none of the three paths matches, the value
	 * passed is 0.
	 */
	public static final int SCREEN_TYPE_PRODUCT_DETAIL = 1;
	public static final int SCREEN_TYPE_SAVE_ORDER = 2;
	public static final int SCREEN_TYPE_SHOPPING_CAT = 3;

	/**
	 * Host plus prefix, built on first use by getNativeHandlePrefix and then reused.
	 */
	private String nativeHandlePrefix;
	private IUriEventListener uriEventListener;
	/**
	 * URL as given by the caller, without auth parameters. refreshLogin reloads it, and
	 * shouldInterceptUrl compares links against it.
	 */
	private String originUrl;
	private WebView webView;
	/**
	 * Set when the view turns GONE and cleared when it turns VISIBLE. onDetachedFromWindow
	 * destroys the WebView only while this is set.
	 */
	private boolean isPause = false;
  /**
   * True from loadUrl or loadUrlRefreshParam until the next onPageFinished. While it is true,
   * refreshUrl does nothing, so refreshLogin cannot restart a load that is still running.
   */
  private boolean hasFirstLoad = false;

	/**
	 * Each constructor calls init after super, because init needs getRefreshableView to return the
	 * inner WebView.
	 */
	public MyPullToRefreshWebView(Context context) {
		super(context);
		init();
	}

	public MyPullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyPullToRefreshWebView(Context context,
			PullToRefreshBase.Mode mode) {
		super(context, mode);
		init();
	}

	public MyPullToRefreshWebView(Context context,
			PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
		super(context, mode, animStyle);
		init();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// The WebView's onPause and onResume are looked up by name at run time, and any exception
		// is only logged. INVISIBLE triggers neither path.
		if (visibility == GONE) {
			Logger.warn("onPause called " + webView.getTag());
			try {
				WebView.class.getMethod("onPause").invoke(webView);
			} catch (Exception e) {
				Logger.error(e);
			}
			isPause = true;
		} else if (visibility == VISIBLE) {
			Logger.warn("onResume called " + webView.getTag());
			try {
				WebView.class.getMethod("onResume").invoke(webView);
			} catch (Exception e) {
				Logger.error(e);
			}
      // On becoming visible again, reloads the page if the login state changed while it was
      // hidden.
      refreshLogin(originUrl);
			isPause = false;
		}
	}

  /**
   * Compares the AccessToken in the shown page's URL with local login state and reloads originUrl
   * on mismatch. Example: the page has AccessToken=nil and the user has since logged in, so the
   * else branch sees isLogin true and calls refreshUrl. A real token while logged out also
   * reloads. The parameter hides the field of the same name, and the reload still passes through
   * refreshUrl's checks.
   */
  public void refreshLogin(String originUrl) {
      if (webView.isShown()) {
          String url = webView.getUrl();
          if(!TextUtils.isEmpty(url)){
              Uri uri = Uri.parse(url);
              // url is reused here to hold the token value.
              url = uri.getQueryParameter("AccessToken");
              if(!TextUtils.isEmpty(url) && !url.equals("nil")){
                  //web里带有登录信息，本地已注销
                  if (!getUserInfoService().isLogin()) {
                      refreshUrl(originUrl);
                  }
              }
              else{
                  //web里没有登录信息，本地已登录
                  if (getUserInfoService().isLogin()) {
                      refreshUrl(originUrl);
                  }
              }
          }
      }
  }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A detach while the view is still visible leaves the WebView undestroyed.
		if (isPause) {
			Logger.warn("onDestroy called " + webView.getTag());
			try {
				webView.removeAllViews();
				webView.destroy();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Services are fetched from App on each call rather than kept in fields.
	 */
	private ICacheService getCacheService() {
		return App.get().getService(ICacheService.class);
	}
	private IUserInfoService getUserInfoService() {
		return App.get().getService(IUserInfoService.class);
	}

	private IConfigService getConfigService() {
		return App.get().getService(IConfigService.class);
	}

	public void setUriEventListener(IUriEventListener uriEventListener) {
		this.uriEventListener = uriEventListener;
	}

	/**
	 * @Description 向Url带入权限认证信息，包括UserId，AccessToken和DeviceToken
	 * 
	 * @param url
	 * @return
	 */
	private String getFullAuthUrl(String url) {
		// When logged out, both values are the literal "nil", which refreshLogin reads as no
		// login. The channel goes in a query parameter named User-Agent, which is separate from
		// the header string set by setUserAgent.
		Map<String, String> params = new HashMap<String, String>();
		if (getUserInfoService().isLogin()) {

			params.put("UserId", getUserInfoService().getUserId());
			params.put("AccessToken", getUserInfoService().getAccessToken());
		}
		else{
			params.put("UserId", "nil");
			params.put("AccessToken", "nil");
		}
		params.put("DeviceToken", GlobalHelper.getDeviceToken());
		String channel=AppConfig.getInstance().getAppChannel();
		params.put("User-Agent",channel);
		return HttpHelper.getFullUrl(url, params);
	}

	private String getNativeHandlePrefix() {
		// Built once. Later changes to the configured host are not seen here.
		if (nativeHandlePrefix == null) {
			nativeHandlePrefix = getConfigService().getWebAppHost()
					+ PREFIX_FOR_NAV_APP;
		}
		return nativeHandlePrefix;
	}
    
	/**
	 * Marks a load as pending so refreshUrl stays quiet until onPageFinished, and keeps the bare
	 * URL for later reloads.
	 */
	public void loadUrl(String url) {
        hasFirstLoad = true;
        originUrl = url;
        webView.loadUrl(getFullAuthUrl(url));
	}

  /**
   * Skipped while a load started by loadUrl or loadUrlRefreshParam is still pending, and for any
   * URL containing the personal page path. The personal page is therefore never reloaded by
   * refreshLogin.
   */
  public void refreshUrl(String url) {
      if (!hasFirstLoad && !url.contains("/forMimevioApp/personal")) {
          originUrl = url;
          webView.loadUrl(getFullAuthUrl(url));
      }
  }

  /**
   * 获取UA
   *
   * @return
   */
  public String getUserAgent() {
    // Returns an empty string if called before init has set the WebView.
    if (webView == null) {
      return "";
    }
    WebSettings webSettings = webView.getSettings();
    return webSettings.getUserAgentString();
  }

  /**
   * 向UA后追加一个标识与设备唯一码
   */
  public void setUserAgent() {
    // Reads the current agent and appends to it, so each call adds another copy. webViewSetUp
    // calls it once. Result shape: "<default agent> ymtapp DeviceId=<device token>".
    StringBuilder builder = new StringBuilder();
    builder.append(getUserAgent()).append(" ").append(HTTP_REQUEST_USER_AGENT).append(" ")
        .append("DeviceId=" + GlobalHelper.getDeviceToken());
    webView.getSettings().setUserAgentString(builder.toString());
  }

	/**
	 * Adds the JSON of refreshParam as a "!param=" fragment. If the auth URL already has a '#',
	 * the fragment is added straight after the existing one, e.g. "...#tab!param={...}"; otherwise
	 * "#!param={...}" is added. Unlike loadUrl, this does not set hasFirstLoad.
	 */
	public void loadUrlRefreshPart(String url, RefreshParam refreshParam) {
		originUrl = url;
		String fullUrl = getFullAuthUrl(url);
		if (fullUrl.contains("#")) {
			fullUrl = fullUrl + "!param=" + GsonHelper.toJson(refreshParam);
		} else {
			fullUrl = fullUrl + "#!param=" + GsonHelper.toJson(refreshParam);
		}
		
		Logger.debug("Current WebView now loading url = " + fullUrl);

		webView.loadUrl(fullUrl);
	}
	
	/**
	 * @Description : load url with unread message params
	 * 
	 * @param url
	 */
	public void loadUrlRefreshParam(String url) {
		originUrl = url;
		String fullUrl = getFullAuthUrl(url);
		IContactsService contactsService = App.get().getService(
				IContactsService.class);
		// Unread count is the total over all contacts. The second argument is fixed at 1.
		RefreshParam refreshParam = new RefreshParam(contactsService
				.getAllContactsUnReadNum(), 1);
		// Same fragment rule as loadUrlRefreshPart.
		if (fullUrl.contains("#")) {
			fullUrl = fullUrl + "!param=" + GsonHelper.toJson(refreshParam);
		} else {
			fullUrl = fullUrl + "#!param=" + GsonHelper.toJson(refreshParam);
		}

		Logger.debug("Current WebView now loading url = " + url);
    // Set just before loading, as in loadUrl, so refreshUrl waits for this page to finish.
    hasFirstLoad = true;
		webView.loadUrl(fullUrl);
	}

	private void init() {
		// Must come first, since webViewSetUp and the bridge setup both use this field.
		webView = getRefreshableView();

		webViewSetUp(webView);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after stopLoading keeps the WebView where it is. If routing
				// throws, the error is logged and the URL loads normally.
				try {
					if (shouldInterceptUrl(url)) {
						view.stopLoading();
						return true;
					}

				} catch (Exception e) {
					Logger.error(e);
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
        // Clearing the flag lets refreshUrl act again. Network images, blocked in webViewSetUp,
        // are turned on here so text renders before images.
        hasFirstLoad = false;
      	MyPullToRefreshWebView.this.onRefreshComplete();
				webView.getSettings().setBlockNetworkImage(false);
				setLastUpdatedLabel(TipHelper.getPtrLastUpdateTip(new Date()));
				webView.requestFocus();
				if (uriEventListener != null) {
					uriEventListener.onPageCompletedEvent();
				}
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				// Alerts become toasts and are confirmed at once, so page script does not wait on
				// a dialog.
				GlobalHelper.popupToast(message);
				result.confirm();
				return true;
			}

			// Hidden WebChromeClient callbacks, called by the WebView by name
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				showImageChooser(uploadMsg, FILECHOOSER_RESULTCODE);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {

				showImageChooser(uploadMsg, FILECHOOSER_RESULTCODE);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				showImageChooser(uploadMsg, FILECHOOSER_RESULTCODE);
			}

			public void showPicker(ValueCallback<Uri> uploadMsg) {
				// Uses its own request code, but onImageChooserResult treats both codes the same
				// way.
				showImageChooser(uploadMsg, KITKAT_RESULTCODE);
			}

		});

		// Default routing. setUriEventListener can replace it later.
		setUriEventListener(new SimpleUriEventListener(getContext()));
	}

	@Override
	protected void onScroll(int t, int oldt) {
		if (uriEventListener != null) {
			uriEventListener.onWebViewScroll(t, oldt);
		}
	}

	/**
	 * Pending page callback for a chooser. showImageChooser sets it; onImageChooserResult answers
	 * and clears it. When it is null, a result with these request codes is taken as a bridge
	 * upload.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Request codes for startActivityForResult. They reach the host activity's onActivityResult
	 * alongside its own codes.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	private final static int KITKAT_RESULTCODE = 2;
	
	/**
	 * Returns true when a link is handled natively and the WebView must not load it. Checks run in
	 * this order: block-all, external host, prefix, then each command, hasLogin, and the jump
	 * rule. The first match wins.
	 */
	private boolean shouldInterceptUrl(String url) throws Exception {
		Logger.debug("loading:           " + url);
		// A listener that answers true blocks every navigation in this WebView.
		if (uriEventListener.shouldInterceptAll()) {
			return true;
		}

		// Outside sites open in the browser, so that only the app's own pages reach the Ymt bridge.
		if (url.startsWith("http") && !url.startsWith(getConfigService().getWebAppHost() + "/")) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		// Non-http URLs, and same-host pages outside the prefix, load normally in this WebView.
		if (!url.startsWith(getNativeHandlePrefix())) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String uriPath = uri.getPath().toString();
		Logger.debug("uri  = " + uri + "# uriPath = " + uriPath);

		// Order id, balance flag and tip come from the tid, useBalance and balanceTip parameters.
		// The default listener ignores the payment request.
		if (uriPath.endsWith(COMMAND_GOTO_PAY_ORDER)) {
			PayRequest pay = new PayRequest();
			pay.setOrderId(uri.getQueryParameter("tid"));
			pay.setUseBalance(uri.getQueryParameter("useBalance"));
			pay.setBalanceTip(uri.getQueryParameter("balanceTip"));
			if (uriEventListener != null) {
				uriEventListener.onPayEvent(pay);
			}
			return true;
		}
		if (uriPath.endsWith(COMMAND_GOTO_CONTACTS)) {
			if (uriEventListener != null) {
				uriEventListener.onContactsEvent();
			}
			return true;
		}
		if (uriPath.endsWith(COMMAND_GOTO_IMAGES_PREVIEW)) {
			// The param query parameter carries the ImagePreview JSON.
			ImagePreview imagePreview = GsonHelper.fromJson(
					uri.getQueryParameter("param"), ImagePreview.class);

			if (uriEventListener != null) {
				uriEventListener.onImagesPreviewEvent(imagePreview);
			}
			return true;
		}
		if (uriPath.endsWith(COMMAND_GOTO_CONVERSATION)) {
			// Chat needs a login. Without one, login is requested and the link is still consumed.
			if (!getUserInfoService().isLogin()) {
				if (uriEventListener != null) {
					uriEventListener.onLoginEvent();
				}
			} else {
				String param = uri.getQueryParameter("param");
				// The param JSON uses the keys ToId, ToLoginId and ToLogoUrl, mapped through
				// SimpleContact.
				SimpleContact contact = GsonHelper.fromJson(param, SimpleContact.class);

				if (uriEventListener != null) {
					uriEventListener.onConversationEvent(contact.contactId, contact.contactName, contact.contactUrl);
				}
			}
			return true;
		}
		if(uriPath.endsWith(COMMAND_GOTO_SHARE)) {
			String shareTip = uri.getQueryParameter("shareTip");
			String shareTitle = uri.getQueryParameter("shareTitle");
			String sharePicUrl = uri.getQueryParameter("sharePicUrl");
			String shareUrl = uri.getQueryParameter("shareUrl");
			if (uriEventListener != null) {
				uriEventListener.onShare(shareTitle, shareTip, sharePicUrl, shareUrl);
			}
			return true;
		}
		
		if(uriPath.endsWith(COMMAND_GOTO_LOADURLFORLOCALBROWSER)) {
			// The url parameter is opened with ACTION_VIEW, outside this WebView.
			String  openUrl=uri.getQueryParameter("url");
			Uri openuri = Uri.parse(openUrl);
			Intent it = new Intent(Intent.ACTION_VIEW, openuri);
			getContext().startActivity(it);
			return true;	
		}
		// On any other command path, hasLogin=0 asks for login and consumes the link.
		String loginStatus = uri.getQueryParameter("hasLogin");
		if (loginStatus != null && loginStatus.equalsIgnoreCase("0")) {
			if (uriEventListener != null) {
				uriEventListener.onLoginEvent();
			}
			return true;
		}

    String needJumpNewWebView = uri.getQueryParameter("needJumpFlag");
    Uri originUri = Uri.parse(originUrl);
    // Opens a new screen only when needJumpFlag=1 and the link leaves the current page. Example:
    // with originUrl ".../list", the link ".../list?needJumpFlag=1&x=2" starts with originUrl and
    // has the same path, so it falls through and loads in place. ".../product/pid?needJumpFlag=1"
    // opens a new screen with SCREEN_TYPE_PRODUCT_DETAIL.
    if (needJumpNewWebView != null && needJumpNewWebView.equals("1") && (!url.startsWith(originUrl) || !uri.getPath().equals(originUri.getPath()))) {
      String title = uri.getQueryParameter("title");

      int screenType = 0;
      if (uriPath.endsWith(COMMAND_GOTO_PRODUCT_DETAIL)) {
        screenType = SCREEN_TYPE_PRODUCT_DETAIL;
      } else if (uriPath.endsWith(COMMAND_GOTO_SAVE_ORDER)) {
        screenType = SCREEN_TYPE_SAVE_ORDER;
      } else if (uriPath.endsWith(COMMAND_GOTO_SHOPPING_CAT)) {
        screenType = SCREEN_TYPE_SHOPPING_CAT;
      }

      // Product detail also passes share fields and price. The full link, including its query, is
      // sent as the URL.
      if (uriPath.endsWith(COMMAND_GOTO_PRODUCT_DETAIL)) {
        String shareTilte = uri.getQueryParameter("shareTitle");
        String sharePicUrl = uri.getQueryParameter("sharePicUrl");
        String shareUrl = uri.getQueryParameter("shareUrl");
        String price = uri.getQueryParameter("price");

        if (uriEventListener != null) {
          uriEventListener.onJumpToProductDetail(url, title, screenType, shareTilte, sharePicUrl, shareUrl, price);
        }
      } else {
        if (uriEventListener != null) {
          uriEventListener.onJumpEvent(url, title, screenType);
        }
      }

      return true;
    }

		// Other prefixed links load in this WebView.
		return false;
	}

	private void showImageChooser(ValueCallback<Uri> uploadMsg,
			int resultCode) {
		// The callback is stored before launching. With no activity available, nothing starts and
		// the callback stays pending.
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Activity act = YmtSdkContext.getInstance().getActivity();
		if (act != null) {
			act.startActivityForResult(Intent.createChooser(i, "Image Chooser"),
					resultCode);
		}
	}

	public boolean onImageChooserResult(int requestCode, int resultCode,
			Intent intent) {
		// Returns true for either chooser code so the caller can stop there, and false for any
		// other code.
		boolean isProcessed = false;
		if (requestCode == FILECHOOSER_RESULTCODE || requestCode == KITKAT_RESULTCODE) {
			if (mUploadMessage != null) {
				Uri uri = null;
				// A cancel or empty result still answers the page callback, with null, so its
				// request is not left open.
				if (intent == null || resultCode != Activity.RESULT_OK) {
				} else {
					uri = intent.getData();
				}
				mUploadMessage.onReceiveValue(uri);
				mUploadMessage = null;
			} else {
				// Bridge path: a cancel or missing data returns true without uploading.
				if (intent == null || intent.getData() == null) {
					return true;
				}
				String filePath = getRealPath(intent.getData());
				asyncUploadImage(filePath);
			}
			isProcessed = true;
		}
		return isProcessed;
	}

	/**
	 * Decodes the picked image and saves a full copy in a temp folder on external storage. It then
	 * reloads that copy through ImageLoader at the size getZoomInSizeUpload gives for a limit of
	 * 800, saves it again, and returns that second path. On an exception, it returns "" or the
	 * first saved path, depending on where the failure happened.
	 */
	private String getRealPath(Uri originalUri) {
		String realPath = "";
		Activity act = YmtSdkContext.getInstance().getActivity();
		ContentResolver resolver = act.getContentResolver();
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/ymt/tmp/";
			File dir = new File(path);
			// Clears earlier temp images before saving new ones.
			if (dir.exists())
				FileHelper.deleteFile(dir);

			realPath = ImageUtils.saveImage(bitmap, path,
					System.currentTimeMillis() + ".jpg");
			ImageSize ss = ImageUtils.getZoomInSizeUpload(bitmap.getWidth(),
					bitmap.getHeight(), 800);
			String newPath = "file://" + realPath;
			bitmap = ImageLoader.getInstance().loadImageSync(newPath, ss);
			realPath = ImageUtils.saveImage(bitmap, path,
					System.currentTimeMillis() + ".jpg");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Recycles the bitmap the variable holds at the end, i.e. the reloaded one when the
			// reload succeeded.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return realPath;
	}

	public void asyncUploadImage(String path) {
		// Uploads only when the bridge context holds a ChooseImage; its user id and URL drive the
		// request.
		final ChooseImage ci = YmtSdkContext.getInstance().getChooseImage();
		if (ci != null) {
			RequestParams params = new RequestParams();
			File file = new File(path);
			try {
				params.put("UserId", ci.getUserId());
				// The file is sent as a multipart part named idCardPic.
				params.put("idCardPic", file);
				params.put("filename", file.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			pdhProgress.show(YmtSdkContext.getInstance().getActivity());

			// The 45-second timeout is set on the shared helper before posting, so it also holds
			// for later requests through it.
			AsyncHttpUtil.setTimeout(45 * 1000);
			AsyncHttpUtil.post(ci.getUrl(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] bytes) {
							// A success status other than 200 closes the dialog without notifying
							// the page.
							if (statusCode != 200) {
								pdhProgress.cancel();
								return;
							}
							String resp = null;
							try {
								resp = new String(bytes, "UTF-8");

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The body is passed to the bridge as UTF-8 text. If decoding fails,
							// null is sent.
							YmtCallBack.getInstance().sendNotify(resp);
							pdhProgress.cancel();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] bytes, Throwable throwable) {
							String resp = null;
							try {
								resp = new String("{}");
								throwable.printStackTrace();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// On failure the dialog closes and a toast appears; the page gets no
							// notification.
							pdhProgress.cancel();
							GlobalHelper.popupToast("处理失败。");
						}

						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							super.onProgress(bytesWritten, totalSize);
							// Example: 512 of 2048 bytes gives 0.25 × 100 = 25, shown as "已处理25%".
							// At 100 the dialog closes, even though the server reply is still to
							// come.
							int cent = (int) ((bytesWritten * 1.0 / totalSize) * 100);
							pdhProgress.setText("已处理" + cent + "%");
							if (cent >= 100) {
								pdhProgress.cancel();
							}
						}

						@Override
						public void onRetry(int retryNo) {
							super.onRetry(retryNo);
						}
					});
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void webViewSetUp(WebView webView) {
		// Get the web view settings instance
		WebSettings settings = webView.getSettings();

		// Network images are blocked until onPageFinished.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Enable java script in web view
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Enable and setup web view cache
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		// Get its cache directory
		String cacheDirPath = getCacheService().getCacheDir(
				WEBVIEW_CACHE_FOLDER).getAbsolutePath();

		settings.setDatabasePath(cacheDirPath);
		settings.setAppCachePath(cacheDirPath);
		// Database and app cache share one folder. The cap is 50 × 1024 × 1024 = 52,428,800 bytes.
		settings.setAppCacheEnabled(true);

		// Sets web view cache size
		settings.setAppCacheMaxSize(50 * 1024 * 1024);
    // Runs after settings exist, because it reads the current agent string before appending to it.
    setUserAgent();
		initJSBridge();

		initUI();
	}

	private void initJSBridge() {
		// Registers this WebView with the bridge singleton and exposes a YmtSdk object to page
		// script under the JavaScript name given here.
		YmtSdkContext.getInstance().setWebView(webView);
		webView.addJavascriptInterface(new YmtSdk(), "Ymt");

	}

	private void initUI() {
		// Builds the upload progress dialog that asyncUploadImage shows and its callbacks cancel.
		pdhProgress = ProgressDialogHolder.create(null, null,
				TextHolder.get("正在处理..."), null, null, null, null, true);
	}

	/**
	 * Gson target for the conversation param JSON. Each field is read from the key named in its
	 * annotation.
	 */
	static class SimpleContact {
		@SerializedName("ToId")
		public String contactId;
		@SerializedName("ToLoginId")
		public String contactName;
		@SerializedName("ToLogoUrl")
		public String contactUrl;
	}

	/**
	 * Default listener that starts activities from the given context. Login uses
	 * startActivityForResult with request code 14, which needs that context to be an Activity.
	 * Pay, page-completed and scroll callbacks do nothing, and shouldInterceptAll is always false.
	 */
	public static class SimpleUriEventListener implements IUriEventListener {
		private Context context;

		public SimpleUriEventListener(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldInterceptAll() {
			return false;
		}

		@Override
		public void onLoginEvent() {
			Intent in = new Intent();
			in.setClass(context, LoginActivity.class);
			((Activity) context).startActivityForResult(in, 14);
		}

		@Override
		public void onPayEvent(PayRequest request) {

		}

		@Override
		public void onImagesPreviewEvent(ImagePreview imagesJson) {
			Intent in = new Intent();
			in.setClass(context, PreviewActivity.class);
			// Preview screen gets the image URL list and the current index as extras.
			in.putStringArrayListExtra("extra_url_array",
					imagesJson.getImages());
			in.putExtra("extra_url_current",
					imagesJson.getCurrentInx());
			context.startActivity(in);
		}

		@Override
		public void onConversationEvent(String contactId, String contactName,
				String contactUrl) {
			Bundle extras = new Bundle();
			extras.putString("extra://contact_id", contactId);
			extras.putString("extra://contact_name",
					contactName);
			extras.putString("extra://contact_url", contactUrl);
			ActivityHelper.startActivity(context, ConversationActivity.class,
					extras);
			// Records an analytics event for each conversation opened from a page.
			MobclickAgent.onEvent(context, "MessageBubbleClickedNumber");
		}

		@Override
		public void onContactsEvent() {
			ActivityHelper.startActivity(context, ContactsActivity.class);
			
		}

		@Override
		public void onJumpToProductDetail(String url, String title,
				int screenType, String shareTilte, String picUrl, String shareUrl, String price) {
			Bundle extras = new Bundle();
			extras.putString("extra://web_url", url);
			extras.putString("extra://web_title", title);
			extras.putInt("extra://screen_type", screenType);

			extras.putString("extra://share_title", shareTilte);
			extras.putString("extra://share_pic_url", picUrl);
			extras.putString("extra://share_url", shareUrl);
			extras.putString("extra://share_price", price);

			ActivityHelper.startActivity(context, GeneralWebActivity.class,
					extras);
		}

		@Override
		public void onJumpEvent(String url, String title,
				int screenType) {
			Bundle extras = new Bundle();
			extras.putString("extra://web_url", url);
			extras.putString("extra://web_title", title);
			extras.putInt("extra://screen_type", screenType);

			ActivityHelper.startActivity(context, GeneralWebActivity.class,
					extras);
		}

		@Override
		public void onPageCompletedEvent() {
		}

		@Override
		public void onWebViewScroll(int currOffsetY, int originOffsetY) {
		}

		private IShareService getShareService() {
			return App.get().getService(IShareService.class);
		}


		@Override
		public void onShare(String shareTitle, String shareTip, String sharePicUrl, String shareUrl) {
			getShareService().generalShare(context, shareTitle, shareTip, sharePicUrl, shareUrl);			
		}

	}

	/**
	 * Callbacks used by shouldInterceptUrl and the WebView clients. shouldInterceptAll is checked
	 * before any other routing, on every navigation.
	 */
	public interface IUriEventListener {

		boolean shouldInterceptAll();

		void onPageCompletedEvent();

		void onLoginEvent();

		void onPayEvent(PayRequest request);

		void onImagesPreviewEvent(ImagePreview imagesJson);

		void onConversationEvent(String contactId, String contactName,
				String contactUrl);

		void onContactsEvent();

		void onJumpToProductDetail(String url, String title, int screenType, String shareTilte, String picUrl, String shareUrl, String price);
		
		void onJumpEvent(String url, String title, int screenType);

		void onWebViewScroll(int currOffsetY, int originOffsetY);
		
		void onShare(String shareTitle, String shareTip, String sharePicUrl, String shareUrl);
	}
}
