/*
 * Tests GeneralWebActivity, whose WebViewClient turns URLs under the web app's "/forMimevioApp/"
 * prefix into app commands. open builds the screen from the configured web host and a page path.
 * go feeds a URL to shouldOverrideUrlLoading, where true means the app took it over and false lets
 * the WebView load it. next pops the screen that was started and checks its class. Other tests
 * drive the JavaScript bridge's image upload, the pull-to-refresh and Back.
 */
package com.mimevio.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.jsbridge.YmtSdk;
import com.mimevio.app.models.PayRequest;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.widgets.CircleIndexIndicator;
import com.mimevio.app.widgets.TouchImageView;
import com.mimevio.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class GeneralWebActivityTest extends AppTestCase {

	private String app;

	private GeneralWebActivity open(String page, int screenType) throws Exception {
		loadConfig();
		// Set by open, so the URLs passed to go must be built after the screen is opened.
		app = service(IConfigService.class).getWebAppHost() + "/forMimevioApp/";
		Bundle extras = new Bundle();
		extras.putString(GeneralWebActivity.GENERAL_WEB_URL, app + page);
		extras.putString(GeneralWebActivity.GENERAL_WEB_TITLE, "Page");
		extras.putInt(GeneralWebActivity.GENERAL_SCREEN_TYPE, screenType);
		return Robolectric.buildActivity(GeneralWebActivity.class, new Intent().putExtras(extras)).setup().get();
	}

	private static boolean go(GeneralWebActivity web, String url) {
		return shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, url);
	}

	/**
	 * Takes the oldest recorded start, so each check sees the start caused by the go just before
	 * it; with no start it fails on the null intent.
	 */
	private static Intent next(GeneralWebActivity web, Class<?> screen) {
		Intent intent = shadowOf(web).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Command parameters carry JSON or whole URLs inside a query string, so they are form-encoded.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void urlCommandsOpenTheirScreens() throws Exception {
		logIn("u1001", "tok-alice");
		GeneralWebActivity web = open("personal", 0);
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().matches(".*/forMimevioApp/personal\\?.*"));
		// The logged-in user's token is appended to the loaded page URL as a query parameter.
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().contains("AccessToken=tok-alice"));

		assertTrue(go(web, app + "chatList"));
		next(web, ContactsActivity.class);

		assertTrue(go(web, app + "chatDetail?param=" + enc("{\"ToId\":\"u2001\",\"ToLoginId\":\"lily_shop\",\"ToLogoUrl\":\"\"}")));
		Intent chat = next(web, ConversationActivity.class);
		assertEquals("u2001", chat.getStringExtra("extra://contact_id"));
		assertEquals("lily_shop", chat.getStringExtra("extra://contact_name"));

		assertTrue(go(web, app + "imagePreview?param=" + enc("{\"images\":[\"" + BackendServer.HOST + "/uploads/a.jpg\",\""
				+ BackendServer.HOST + "/uploads/b.jpg\"],\"currentInx\":1}")));
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next(web, PreviewActivity.class)).setup().get();
		ViewPager pager = preview.findViewById(R.id.vpPreviews);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		CircleIndexIndicator indicator = preview.findViewById(R.id.ciiIndicator);
		assertEquals(R.drawable.indicator_circle_sel, shadowOf(indicator.getChildAt(1).getBackground()).getCreatedFromResId());
		TouchImageView image = (TouchImageView) preview.vpBinder.getViewOf(BackendServer.HOST + "/uploads/b.jpg");
		// A quick tap on the shown image; idling 500 ms lets any delayed tap handling run before
		// the preview is expected to close.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(preview.isFinishing());

		assertTrue(go(web, app + "share?shareTip=" + enc("Look at this") + "&shareTitle=Handbag&sharePicUrl=&shareUrl="
				+ enc(app + "product/pid?ProductId=p501")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web.getString(R.string.share_succ_tip),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		// A link meant for the system browser leaves as an ACTION_VIEW intent carrying the decoded
		// URL.
		assertTrue(go(web, app + "loadUrlForlocalBrowser?url=" + enc("http://example.org/help")));
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org/help", browser.getDataString());

		// hasLogin=0 sends the user to the login screen.
		assertTrue(go(web, app + "orders?hasLogin=0"));
		next(web, LoginActivity.class);

		// A product link with needJumpFlag opens a new screen of type 1 that carries the price on
		// for sharing.
		String product = app + "product/pid?ProductId=p501&needJumpFlag=1&title=Handbag&shareTitle=Handbag&sharePicUrl=&shareUrl="
				+ enc(app + "product/pid?ProductId=p501") + "&price=120";
		assertTrue(go(web, product));
		Intent detail = next(web, GeneralWebActivity.class);
		assertEquals(1, detail.getIntExtra(GeneralWebActivity.GENERAL_SCREEN_TYPE, -1));
		assertEquals("120", detail.getStringExtra(GeneralWebActivity.SHARE_PRICE));

		// False means the WebView loads this URL itself.
		assertFalse(go(web, app + "personal?tab=2"));

		// toPay opens PayActivity with a PayRequest for order T1001 and closes the web screen.
		assertTrue(go(web, app + "orders/toPay?tid=T1001"));
		assertEquals("T1001", ((PayRequest) next(web, PayActivity.class)
				.getSerializableExtra(PayActivity.EXTRA_PAY_ORDER)).getOrderId());
		assertTrue(web.isFinishing());
	}

	@Test
	public void chooseImageUploadsAndCallsThePageBack() throws Exception {
		logIn("u1001", "tok-alice");
		GeneralWebActivity web = open("personal", 0);
		// The bridge object is registered on the WebView under the name "Ymt".
		YmtSdk ymt = (YmtSdk) shadowOf(web.webView).getJavascriptInterface("Ymt");
		ymt.setCallBack("onUploaded");
		try {
			ymt.chooseImage("{\"userId\":\"u1001\",\"url\":\"" + BackendServer.HOST + "/api/upload/image\"}");
			ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

			File picked = new File(web.getCacheDir(), "picked.jpg");
			FileOutputStream out = new FileOutputStream(picked);
			// A real 400 × 300 JPEG, so the upload sends an image the server can decode.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			final WebView wv = web.webView;
			// The page is called back by loading a javascript: URL; String.valueOf keeps a null
			// URL from throwing inside the wait.
			idleUntil(() -> String.valueOf(shadowOf(wv).getLastLoadedUrl()).startsWith("javascript:"));
			String call = shadowOf(wv).getLastLoadedUrl();
			// Group 1 is the JSON reply passed to the callback and group 2 is its Url field.
			Matcher m = Pattern.compile("onUploaded\\('(\\{.*\"Url\":\"([^\"]+)\".*\\})'\\)$").matcher(call);
			assertTrue(call, m.find());
			// the page gets the server's reply, and the server holds the image
			assertNotNull(ImageIO.read(new URL(m.group(2))));

			// the page's own file input, opened through the picker's request code, gets the file
			final Uri[] given = new Uri[1];
			WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
			// getMethod finds only public methods; setAccessible lets the call go through when the
			// client's class itself is not public.
			Method showPicker = chrome.getClass().getMethod("showPicker", ValueCallback.class);
			showPicker.setAccessible(true);
			showPicker.invoke(chrome, (ValueCallback<Uri>) uri -> given[0] = uri);
			chooser = shadowOf(web).getNextStartedActivityForResult();
			shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			assertEquals(Uri.fromFile(picked), given[0]);
		} finally {
			ymt.setCallBack(""); // the default callback again, for later tests
		}
	}

	@Test
	public void commandParsingAndJumpTypes() throws Exception {
		GeneralWebActivity web = open("home", 0);
		// With nobody logged in, the token parameter is "nil".
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().contains("AccessToken=nil"));
		// nobody logged in: a chat asks for login first
		assertTrue(go(web, app + "chatDetail?param=" + enc("{\"ToId\":\"u2001\"}")));
		next(web, LoginActivity.class);
		// only the app's own prefix carries commands, and an outside site opens in the browser, away
		// from the bridge; a jump to the page itself loads in place
		assertTrue(go(web, "http://other.example/forMimevioApp/chatList"));
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/forMimevioApp/chatList", browser.getDataString());
		// A jump to the current page returns false and starts no screen.
		assertFalse(go(web, app + "home?needJumpFlag=1&title=Home"));
		assertNull(shadowOf(web).getNextStartedActivity());

		// Each path and the screen type it must open: orders 2, shoppingBag 3, qa 0. The title is
		// passed on each time.
		String[][] jumps = { { "orders", "2" }, { "shoppingBag", "3" }, { "qa", "0" } };
		for (String[] jump : jumps) {
			assertTrue(go(web, app + jump[0] + "?needJumpFlag=1&title=T"));
			Intent intent = next(web, GeneralWebActivity.class);
			assertEquals(Integer.parseInt(jump[1]), intent.getIntExtra(GeneralWebActivity.GENERAL_SCREEN_TYPE, -1));
			assertEquals("T", intent.getStringExtra(GeneralWebActivity.GENERAL_WEB_TITLE));
		}
		assertFalse(web.isFinishing());

		// a type 3 screen gives its place to the page it jumps to
		GeneralWebActivity cart = open("shoppingBag", 3);
		// A type 3 screen finishes once it has started the screen it jumps to.
		assertTrue(go(cart, app + "orders?needJumpFlag=1"));
		next(cart, GeneralWebActivity.class);
		assertTrue(cart.isFinishing());
	}

	@Test
	public void pageShowsRefreshesAndGoesBack() throws Exception {
		GeneralWebActivity web = open("orders?backType=1", 0);
		ShadowWebView wv = shadowOf(web.webView);
		// Calls onPageFinished by hand; afterwards the web view is visible and the loading tip is
		// hidden.
		wv.getWebViewClient().onPageFinished(web.webView, wv.getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.wvMyPullWebView.getVisibility());
		assertEquals(View.GONE, web.vWebViewLoadingTip.getVisibility());

		// pulled down, the page loads its URL again
		web.webView.loadUrl(app + "qa");
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 200 and 400, lift at 400: a 390 px pull.
		float[] ys = { 10, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			web.wvMyPullWebView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
		// The "&" after backType=1 shows the reload adds parameters after the screen's original
		// query.
		assertTrue(wv.getLastLoadedUrl().contains("/forMimevioApp/orders?backType=1&"));

		// backType=1 steps back through the page history, then closes
		wv.setCanGoBack(true);
		web.onBackPressed();
		assertEquals(1, wv.getGoBackInvocations());
		assertFalse(web.isFinishing());
		wv.setCanGoBack(false);
		web.onBackPressed();
		assertTrue(web.isFinishing());

		// without it Back closes the page at once
		GeneralWebActivity plain = open("orders", 0);
		shadowOf(plain.webView).setCanGoBack(true);
		plain.onBackPressed();
		assertTrue(plain.isFinishing());
		assertEquals(0, shadowOf(plain.webView).getGoBackInvocations());
	}
}
