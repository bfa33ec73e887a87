/*
 * Tests the home screen's tab bar against the backend: login gating of the cart and self tabs, the
 * count badges, the update dialog and logout from settings. Each test loads the global config
 * first, then builds HomeActivity. Tabs are found by position, and each tab's page is read as the
 * URL its web view last loaded.
 */
package com.mimevio.app.cases.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.ui.activity.FeedBackActivity;
import com.mimevio.app.ui.activity.HomeActivity;
import com.mimevio.app.ui.activity.LoginActivity;
import com.mimevio.app.ui.activity.SelfOptionsActivity;
import com.mimevio.app.widgets.MyPullToRefreshWebView;
import com.mimevio.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class HomeCaseTest extends AppTestCase {

	@Test
	public void cartAndSelfAskForLoginFirst() throws Exception {
		HomeActivity home = startHome().get();
		tab(home, 1).performClick();
		assertTrue(pageOf(home, GlobalSalesCase.class).startsWith(BackendServer.HOST + "/forMimevioApp/hot?"));
		// Tabs 2 and 3 need a login. Each click starts LoginActivity for a result, and a cancelled
		// result falls back to tab 0 with the flash-sales case active.
		for (int index : new int[] { 2, 3 }) {
			tab(home, index).performClick();
			ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(65281, login.requestCode);
			shadowOf(home).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
			assertTrue(tab(home, 0).isSelected());
			assertSame(home.getCase().getCase(FlashSalesCase.class.getName()), home.getCase().getActiveCase());
		}
		// a login coming back shows the cart with the user's page
		tab(home, 2).performClick();
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		// The user is stored before the OK result arrives, so the cart page is built with
		// UserId=u1001.
		logIn("u1001", "tok-alice");
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertTrue(tab(home, 2).isSelected());
		assertTrue(pageOf(home, ShoppingCartCase.class).contains("UserId=u1001"));
	}

	@Test
	public void badgesFollowThePushQtyOfTheUser() throws Exception {
		// alice: one item in the cart, an unpaid order and an unread message
		logIn("u1001", "tok-alice");
		ActivityController<HomeActivity> controller = startHome();
		HomeActivity home = controller.get();
		// The counts arrive from requests on other threads, so the looper runs until both dots
		// show.
		idleUntil(() -> dot(home, 2) == View.VISIBLE && dot(home, 3) == View.VISIBLE);

		// carol: an empty cart and an unpaid order
		String reply = read(BackendServer.HOST + "/api/user/LoginAuth?UserName=carol&Password=carol123");
		// The token comes from a real login reply, so the backend accepts the second user's
		// requests.
		logIn("u1003", JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("Data").get("AccessToken").getAsString());
		// A pause and resume lets the screen refresh the counts for the new user. The cart dot
		// hides for an empty cart while the order dot stays.
		controller.pause().resume();
		idleUntil(() -> dot(home, 2) == View.GONE);
		assertEquals(View.VISIBLE, dot(home, 3));
	}

	@Test
	public void updateDialogAsksAtStatus2AndForcesAtStatus3() throws Exception {
		backend.setVersions("1.1.0", "1.0.0");
		ActivityController<HomeActivity> controller = startHome();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1.0"));
		// With this version pair the negative button only closes the dialog, and the activity
		// keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> !dialog.isShowing());
		assertFalse(controller.get().isFinishing());
		// The first activity is torn down, so the next dialog belongs to the new HomeActivity.
		controller.pause().stop().destroy();

		backend.setVersions("1.2.0", "1.1.0");
		HomeActivity home = startHome().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With this pair the positive button finishes the home activity and opens the download
		// page through ACTION_VIEW.
		idleUntil(() -> home.isFinishing());
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().startsWith(BackendServer.HOST + "/forMimevioApp/download"));
	}

	@Test
	public void selfTabOpensFeedbackAndSettingsWhoseLogoutReloadsItLoggedOut() throws Exception {
		logIn("u1001", "tok-alice");
		HomeActivity home = startHome().get();
		tab(home, 3).performClick();
		assertTrue(pageOf(home, HomeSelfCase.class).contains("UserId=u1001"));
		home.findViewById(R.id.tvFeedBack).performClick();
		assertEquals(FeedBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.tvSelfOptions).performClick();
		SelfOptionsActivity options = Robolectric.buildActivity(SelfOptionsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		options.findViewById(R.id.tvlogout).performClick();
		// The logout confirmation only appears once the looper runs, so the test waits for it
		// before pressing its positive button.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> options.isFinishing());
		// Once logged out, the self page reloads with UserId=nil.
		assertTrue(pageOf(home, HomeSelfCase.class).startsWith(BackendServer.HOST + "/forMimevioApp/personal?UserId=nil&"));
	}

	private static ActivityController<HomeActivity> startHome() throws Exception {
		loadConfig();
		return Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
	}

	private static View tab(HomeActivity home, int index) {
		// The tab bar is the second child of the container's root view, with tab i as its child i.
		// A change to that layout breaks every helper below.
		ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(R.id.flHomeContainer)).getChildAt(0);
		return ((ViewGroup) root.getChildAt(1)).getChildAt(index);
	}

	private static int dot(HomeActivity home, int index) {
		return tab(home, index).findViewById(R.id.tvNumbersTip).getVisibility();
	}

	private static String pageOf(HomeActivity home, Class<?> tabCase) {
		// Each tab case carries its fragment as the attached object. The page is read from the
		// shadow of that fragment's web view.
		Fragment fragment = (Fragment) home.getCase().getCase(tabCase.getName()).getAttachedObject();
		MyPullToRefreshWebView web = (MyPullToRefreshWebView) fragment.getView().findViewById(R.id.wvMyPullWebView);
		return shadowOf(web.getRefreshableView()).getLastLoadedUrl();
	}
}
