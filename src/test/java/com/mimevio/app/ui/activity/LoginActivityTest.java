/*
 * Exercises the login screen under Robolectric against a local backend. Each test opens
 * LoginActivity after loading the config and drives it through clicks on its views. For a
 * successful login it waits for the activity to finish with RESULT_OK and compares the stored user
 * with what the backend recorded. Password, Weibo, WeChat and Alipay sign-in all end in the shared
 * assertLoggedIn check. The field login holds the activity built by open(), and type, toast-based
 * checks and alipayFinishing read it, so open() must run first in each test.
 */
package com.mimevio.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.wxapi.WXEntryActivity;
import com.mimevio.backend.BackendServer;
import com.raldavel.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivityTest extends AppTestCase {

	private LoginActivity login;

	/** Opens LoginActivity as a home tab does (for a result) once the config is loaded. */
	private LoginActivity open() throws Exception {
		// The config must be in place before the activity is built, because setup() runs onCreate
		// straight away.
		loadConfig();
		login = Robolectric.buildActivity(LoginActivity.class, new Intent(App.get(), LoginActivity.class)).setup().get();
		return login;
	}

	private void type(String name, String password) {
		((EditText) login.findViewById(R.id.edUsername)).setText(name);
		((EditText) login.findViewById(R.id.edPassword)).setText(password);
	}

	private static String toast() {
		// Returns null while no toast has been shown, so a comparison with an expected text fails
		// instead of throwing.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Waits for the login to finish with RESULT_OK and checks the stored user against the backend. */
	private IUserInfoService assertLoggedIn(String userName) throws Exception {
		final IUserInfoService user = service(IUserInfoService.class);
		// The login finishes asynchronously; idleUntil runs the loopers until the activity is
		// finishing, and only then are the result code and the stored user final.
		idleUntil(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(user.isLogin());
		assertEquals(userName, user.getUserName());
		// Checked against the backend's own records, so a login that stored ids or a token the
		// server never issued would fail here.
		assertEquals(backend.userIdOf(userName), user.getUserId());
		assertTrue(backend.isTokenValid(user.getUserId(), user.getAccessToken()));
		return user;
	}

	@Test
	public void logsInByPassword() throws Exception {
		open();
		type("alice", "alice123");
		login.findViewById(R.id.rlLogin).performClick();
		IUserInfoService user = assertLoggedIn("alice");
		assertEquals("13800000001", user.getPhoneNumber());
	}

	@Test
	public void emptyFieldsAndWrongPasswordLeaveNobodyLoggedIn() throws Exception {
		open();
		TextView tvLogin = (TextView) login.findViewById(R.id.tvLogin);
		// The button's idle label is kept to tell whether a request started: it changes while a
		// request runs and returns to this text afterwards.
		String idle = tvLogin.getText().toString();
		login.findViewById(R.id.rlLogin).performClick();
		assertEquals(login.getString(R.string.login_userName_isEmpty), toast());
		type("alice", "");
		login.findViewById(R.id.rlLogin).performClick();
		assertEquals(login.getString(R.string.login_passWord_isEmpty), toast());
		assertEquals(idle, tvLogin.getText().toString()); // no request started

		type("alice", "alice999");
		login.findViewById(R.id.rlLogin).performClick();
		// With both fields filled the request does start, so the label differs from idle until the
		// answer arrives.
		assertNotEquals(idle, tvLogin.getText().toString());
		idleUntil(() -> "密码错误".equals(toast()));
		IUserInfoService user = service(IUserInfoService.class);
		assertFalse(user.isLogin());
		assertNull(user.getAccessToken());
		// After the refused login the label is back to idle and the screen stays open for another
		// try.
		assertEquals(idle, tvLogin.getText().toString());
		assertFalse(login.isFinishing());

		// the links to registration and to password reset
		login.findViewById(R.id.titlebar_right_text).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.tvResetPasswordTip).performClick();
		assertEquals(ResetPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logsInByWeibo() throws Exception {
		open().findViewById(R.id.ivWeiboTip).performClick();
		// The expected name is the provider prefix followed by the uid the backend hands out for
		// the Weibo sign-in.
		assertLoggedIn("weibo_weibo-uid-1");
	}

	@Test
	public void logsInByWechatOnlyWhenInstalled() throws Exception {
		open().findViewById(R.id.ivweixinTip).performClick();
		// No WeChat package is installed yet, so the tap only shows the install tip.
		assertEquals(login.getString(R.string.to_installation_weixin_tip), toast());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering a PackageInfo under that package name makes the package manager report
		// WeChat as installed.
		shadowOf(App.get().getPackageManager()).installPackage(wechat);
		login.findViewById(R.id.ivweixinTip).performClick();
		// WeChat answers the sign-in request by opening the app's WXEntryActivity with the code
		Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
				.putExtra("_wxapi_sendauth_resp_token", "wx-code-7")).setup().get();
		// The stored user name is built from the code that WXEntryActivity received, here
		// wx-code-7.
		assertLoggedIn("wechat_wx-code-7");
	}

	/** Opens the Alipay page from the login screen, lets it finish on the url and hands its result back. */
	private AlipayLoginActivity alipayFinishing(String url) throws Exception {
		login.findViewById(R.id.ivAalipayTip).performClick();
		// The login screen starts the Alipay page for a result; its intent is used both to build
		// that page and to deliver the page's result back.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		AlipayLoginActivity alipay = Robolectric.buildActivity(AlipayLoginActivity.class, started.intent).setup().get();
		WebView wv = (WebView) alipay.findViewById(R.id.wv);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://mapi.alipay.com/gateway.do?"));
		// Calling onPageFinished directly plays the web view arriving at the given url, which is
		// what the page inspects to decide whether to finish.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		// Only a finishing page has a result to deliver; for a url it ignores, the login screen
		// receives nothing and stays open.
		if (alipay.isFinishing()) {
			shadowOf(login).receiveResult(started.intent, shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
		}
		return alipay;
	}

	/** The LoginResult page the stand-in's Alipay return page redirects to. */
	private static String alipayReturn(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.HOST + "/alipay/" + query).openConnection();
		// Redirects are not followed, so the 302 answer's Location header, the result page url,
		// can be read and fed to the web view.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	@Test
	public void alipayLoginChecksItsReturnPage() throws Exception {
		open();
		// ok is the result url for a successful return with user id 2088001, which later yields
		// the user name alipay_2088001.
		String ok = alipayReturn("Return?is_success=T&user_id=2088001");
		// a page of another origin, or another page, doesn't end the login
		assertFalse(alipayFinishing(ok.replace("127.0.0.1", "localhost")).isFinishing());
		assertFalse(alipayFinishing(BackendServer.HOST + "/alipay/Return?Result=True").isFinishing());
		// a failed return opens registration and cancels
		AlipayLoginActivity failed = alipayFinishing(alipayReturn("ReturnFail?is_success=F"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
		assertEquals(RegisterActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
		assertFalse(service(IUserInfoService.class).isLogin());

		// Only the genuine success url finishes the page with RESULT_OK, which alipayFinishing
		// passes back to the login screen.
		AlipayLoginActivity done = alipayFinishing(ok);
		assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
		assertLoggedIn("alipay_2088001");
	}
}
