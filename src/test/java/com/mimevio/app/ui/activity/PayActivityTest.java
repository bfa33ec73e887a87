/*
 * Tests the order payment screen, PayActivity, reached the way a user reaches it: through an
 * orders/toPay link in GeneralWebActivity, opened directly or from the home screen's cart tab.
 * Each test logs a user in, opens the screen and waits for its amounts to load. It then pays by
 * balance after a trade-password dialog, by Alipay, or by both, and checks the order state and
 * balances on the backend. The dialog and toast helpers wait for one newer than the one passed in,
 * so the order of clicks and waits matters. The Alipay answer is changed through a static field
 * and put back after each test.
 */
package com.mimevio.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.cases.home.ShoppingCartCase;
import com.mimevio.app.models.UserInfo;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.widgets.MyPullToRefreshWebView;
import com.raldavel.app.App;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.service.IMessageService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayActivityTest extends AppTestCase {

	/** Opens the orders page and follows an orders/toPay link to PayActivity. */
	private PayActivity openPay(String query) throws Exception {
		// Every page url is built under the configured web app host, so loadConfig must have run
		// first.
		String app = service(IConfigService.class).getWebAppHost() + "/forMimevioApp/";
		Bundle extras = new Bundle();
		extras.putString(GeneralWebActivity.GENERAL_WEB_URL, app + "orders");
		GeneralWebActivity web = Robolectric.buildActivity(GeneralWebActivity.class,
				new Intent().putExtras(extras)).setup().get();
		return payFrom(web, app + "orders/toPay?" + query);
	}

	/** Follows the cart tab's link for the order to the orders screen, and its Pay link there to PayActivity. */
	private PayActivity openPayFromCart(String orderId) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
		// Child 1 of the home root holds the tab buttons; clicking its third child switches to the
		// cart tab, whose fragment is then found through the home case.
		ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(R.id.flHomeContainer)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(2).performClick();
		Fragment cart = (Fragment) home.getCase().getCase(ShoppingCartCase.class.getName()).getAttachedObject();
		WebView tab = ((MyPullToRefreshWebView) cart.getView().findViewById(R.id.wvMyPullWebView)).getRefreshableView();
		// A true result means the app handled the link itself, here by starting the orders screen
		// rather than loading it in place.
		assertTrue(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, linkOf(tab, orderId)));
		Intent orders = shadowOf(home).getNextStartedActivity();
		assertEquals(GeneralWebActivity.class.getName(), orders.getComponent().getClassName());
		GeneralWebActivity web = Robolectric.buildActivity(GeneralWebActivity.class, orders).setup().get();
		return payFrom(web, linkOf(web.webView, orderId));
	}

	/** The link in the order's line of the page the web view shows, as the backend serves it. */
	private static String linkOf(WebView view, String orderId) throws Exception {
		String page = read(shadowOf(view).getLastLoadedUrl());
		// The anchor must be the first tag after the order id and a space; for a line "T1002 due
		// <a href=\"x\">" the captured group is x.
		Matcher m = Pattern.compile(orderId + " [^<]*<a href=\"([^\"]+)\"").matcher(page);
		// The served page is the failure message, so a missing link shows what the backend
		// returned.
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** Follows the link on the web screen to PayActivity, run until its amounts show. */
	private static PayActivity payFrom(GeneralWebActivity web, String link) throws Exception {
		assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, link));
		Intent intent = shadowOf(web).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		// The amounts arrive from an asynchronous load, and the loading tip is hidden once it has
		// completed.
		idleUntil(() -> pay.vLoadingTip.getVisibility() == View.GONE);
		return pay;
	}

	private static AlertDialog nextDialog(final android.app.Dialog after) throws Exception {
		// Passing the current latest dialog as after makes this wait for the dialog that the next
		// step opens.
		idleUntil(() -> ShadowDialog.getLatestDialog() != after && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the click posted, such as the request the dialog's
		// button starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks "use balance" and answers the trade password prompt; returns the prompt. */
	private static AlertDialog useBalance(PayActivity pay, String password) throws Exception {
		pay.rbIsUseBalance.performClick();
		// The prompt is the first dialog shown after the one that was latest before the tick.
		AlertDialog prompt = nextDialog(ShadowDialog.getLatestDialog());
		((EditText) prompt.findViewById(R.id.etPassword)).setText(password);
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		return prompt;
	}

	private static String nextToast(final Toast after) throws Exception {
		idleUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != after);
		Toast toast = ShadowToast.getLatestToast();
		// A toast whose view is a TextView gives its text directly; otherwise the text recorded by
		// the shadow is used.
		return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Holds the Alipay answer found before the first change, so it can be put back; null means
	 * nothing has been changed.
	 */
	private static String standInAnswer;

	/** Sets the Alipay stand-in's answer (test code only); restored after each test. */
	private static void setAlipayAnswer(String answer) throws Exception {
		Field f = PayTask.class.getDeclaredField("answer");
		f.setAccessible(true);
		// Only the first call records the original value, so a test that changes the answer twice
		// still restores the first one.
		if (standInAnswer == null)
			standInAnswer = (String) f.get(null);
		f.set(null, answer);
	}

	@After
	public void restoreAlipay() throws Exception {
		// Skipped when no test has changed the answer.
		if (standInAnswer != null)
			setAlipayAnswer(standInAnswer);
	}

	@Test
	public void paysOrderByBalance() throws Exception {
		loadConfig();
		logIn("u1001", "tok-alice");
		PayActivity pay = openPay("tid=T1001");
		AlertDialog prompt = useBalance(pay, "123456");
		// A correct password runs the payment, and a confirmation dialog follows the prompt.
		AlertDialog done = nextDialog(prompt);
		assertTrue(backend.isOrderPaid("T1001"));
		// Alice's balance, 500 in the failed cases, drops to 380, so 120 of T1001 was paid from
		// the balance.
		assertEquals(380.0, backend.balanceOf("u1001"), 0.001);
		click(done, DialogInterface.BUTTON_POSITIVE);
		Intent succ = shadowOf(pay).getNextStartedActivity();
		assertTrue(succ.getStringExtra(GeneralWebActivity.GENERAL_WEB_URL).contains("/forMimevioApp/orders/successful?"));
		assertEquals(Boolean.TRUE, App.get().getDataSet().getData("data://back_by_succ"));
	}

	@Test
	public void wrongOrEmptyTradePasswordIsTold() throws Exception {
		loadConfig();
		logIn("u1001", "tok-alice");
		PayActivity pay = openPay("tid=T1001");
		// A wrong password brings an error dialog after the prompt and leaves the balance unused:
		// the box is unticked and the balance amount reads 0.00.
		AlertDialog error = nextDialog(useBalance(pay, "000000"));
		assertEquals(pay.getString(R.string.pay_order_trade_password_error_tip), shadowOf(error).getMessage());
		assertFalse(pay.rbIsUseBalance.isChecked());
		assertEquals("0.00", pay.tvOrderBalanceMoney.getText().toString());

		useBalance(pay, "");
		// An empty password is told by a toast instead of a dialog.
		assertEquals(pay.getString(R.string.pay_order_password_empty_tip), nextToast(null));
		assertFalse(pay.rbIsUseBalance.isChecked());
		assertFalse(backend.isOrderPaid("T1001"));
		// Neither attempt reached the payment: the order is unpaid and the balance is still 500.
		assertEquals(500.0, backend.balanceOf("u1001"), 0.001);
	}

	@Test
	public void alipayAnswerDecidesTheOutcome() throws Exception {
		loadConfig();
		logIn("u1001", "tok-alice");
		PayActivity pay = openPay("tid=T1001");
		// With the default answer the payment ends as cancelled by the user, and nothing changes
		// on the backend.
		pay.rlPayButton.performClick();
		assertEquals("用户中途取消", nextToast(null));
		assertFalse(backend.isOrderPaid("T1001"));
		assertEquals(500.0, backend.balanceOf("u1001"), 0.001);

		// With status 8000 the screen says the result is still being checked; the later 9000
		// answer leads to the success dialog.
		setAlipayAnswer("resultStatus={8000};memo={};result={}");
		// The toast shown before this click is kept so that nextToast waits for the new one.
		Toast unpaid = ShadowToast.getLatestToast();
		pay.rlPayButton.performClick();
		assertEquals(pay.getString(R.string.pay_order_pay_result_checking), nextToast(unpaid));

		setAlipayAnswer("resultStatus={9000};memo={};result={}");
		pay.rlPayButton.performClick();
		click(nextDialog(ShadowDialog.getLatestDialog()), DialogInterface.BUTTON_POSITIVE);
		// The success page url carries the access token, the user id and the order id.
		assertTrue(shadowOf(pay).getNextStartedActivity().getStringExtra(GeneralWebActivity.GENERAL_WEB_URL)
				.endsWith("/forMimevioApp/orders/successful?AccessToken=tok-alice&UserId=u1001&tid=T1001"));

		// A server refusal (the order is already paid) is told in a dialog.
		PayActivity paid = openPay("tid=T1003");
		// The latest dialog is noted before the click so the wait below picks up the refusal, not
		// an earlier dialog.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		paid.rlPayButton.performClick();
		assertEquals("订单无需支付", shadowOf(nextDialog(before)).getMessage());
	}

	@Test
	public void partBalanceLeavesTheRestToAlipay() throws Exception {
		loadConfig();
		logIn("u1002", "tok-bob");
		PayActivity pay = openPayFromCart("T1002");
		// The order total is 130.00; using 50.00 of bob's balance leaves 80.00 for Alipay, 130 −
		// 50 = 80.
		assertEquals("￥130.00", pay.tvOrderTotalMoney.getText().toString());
		assertTrue(pay.rbIsUseBalance.isEnabled());
		useBalance(pay, "654321");
		idleUntil(() -> pay.tvOrderTotalMoney.getText().toString().equals("￥80.00"));
		assertEquals("50.00", pay.tvOrderBalanceMoney.getText().toString());
		assertEquals(View.VISIBLE, pay.ivAlipayTip.getVisibility());
		pay.rlPayButton.performClick();
		assertEquals("用户中途取消", nextToast(null));
		// After the cancelled Alipay step bob's balance reads 0 while the order is still unpaid.
		assertEquals(0.0, backend.balanceOf("u1002"), 0.001);
		assertFalse(backend.isOrderPaid("T1002"));
	}

	@Test
	public void balanceUseRules() throws Exception {
		loadConfig();
		logIn("u1001", "tok-alice");
		// without an order the screen closes
		Intent noOrder = new Intent().putExtra(PayActivity.LOAD_URL, "orders");
		// An intent with a LOAD_URL but no order makes PayActivity finish during setup.
		assertTrue(Robolectric.buildActivity(PayActivity.class, noOrder).setup().get().isFinishing());
		// The query flags reach the screen: useBalance=disable disables the balance box, and
		// balanceTip shows with each '+' decoded to a space.
		PayActivity pay = openPay("tid=T1001&useBalance=disable&balanceTip=No+balance+for+this+order");
		assertEquals(View.VISIBLE, pay.tvBalanceDisableTip.getVisibility());
		assertEquals("No balance for this order", pay.tvBalanceDisableTip.getText().toString());
		assertFalse(pay.rbIsUseBalance.isEnabled());

		// carol has no balance and no trade password
		final UserInfo[] carol = new UserInfo[1];
		// Carol's ids come from a real login; the handler receives the loaded UserInfo as the
		// message sender.
		service(IMessageService.class).addHandler("msg://app_userinfo_loaded", new IMessageHandler() {
			@Override
			public void process(Object sender, Message msg) {
				carol[0] = (UserInfo) sender;
			}
		});
		service(IDataService.class).loadLoginAuth("carol", "carol123");
		idleUntil(() -> carol[0] != null);
		logIn(carol[0].getUserId(), carol[0].getAccessToken());
		PayActivity poor = openPay("tid=T1004");
		assertFalse(poor.rbIsUseBalance.isEnabled());
		// Even a tap on the disabled box leaves it unticked and only raises the toast checked
		// below.
		poor.rbIsUseBalance.performClick();
		assertFalse(poor.rbIsUseBalance.isChecked());
		assertEquals("请先到shop.example设置支付密码", ShadowToast.getTextOfLatestToast());
	}
}
