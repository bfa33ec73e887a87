/*
 * Tests the launch path: SplashActivity hands over to GuideActivity or HomeActivity, and the guide
 * pager ends with a swipe on its last page or with a tap. The guide comes back once the installed
 * version code changes. A failing config load is retried before a dialog asks the user what to do,
 * checked against a local HTTP server that always answers with an error. launchSplash builds the
 * splash from the launcher intent and returns the next started intent once the splash finishes.
 * touch builds MotionEvents that share the down time of the latest ACTION_DOWN.
 */
package com.mimevio.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.mimevio.app.AppConfig;
import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.cases.home.FlashSalesCase;
import com.mimevio.backend.BackendServer;
import com.raldavel.app.App;
import com.mimevio.app.widgets.MyPullToRefreshWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class StartTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherShowsGuideThenHomeWithFlashSales() throws Exception {
		Intent shown = launchSplash();
		assertEquals(GuideActivity.class.getName(), shown.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shown).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vpGuides);
		// Jumps straight to index 2 without a scroll animation, so the touches below act on that
		// page.
		pager.setCurrentItem(2, false);
		// swipes on past the last page
		touch(pager, MotionEvent.ACTION_DOWN, 400, 0);
		touch(pager, MotionEvent.ACTION_MOVE, 250, 10);
		touch(pager, MotionEvent.ACTION_UP, 100, 20);
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertEquals(1, App.get().getSettings().getIntProperty("setting://is_update", 0));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		Fragment flash = (Fragment) home.getCase().getCase(FlashSalesCase.class.getName()).getAttachedObject();
		WebView web = ((MyPullToRefreshWebView) flash.getView().findViewById(R.id.wvMyPullWebView)).getRefreshableView();
		// Home opens on the flash-sales tab, whose web view loads the backend's home page; no
		// dialog means startup raised no error.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(BackendServer.HOST + "/forMimevioApp/home?"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void guideShowsOncePerVersion() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(app, GuideActivity.class))
				.setup().get();
		View pager = guide.findViewById(R.id.vpGuides);
		// A down and an up at the same x, 50 ms apart, make a tap rather than a swipe, and the tap
		// also ends the guide.
		touch(pager, MotionEvent.ACTION_DOWN, 200, 0);
		touch(pager, MotionEvent.ACTION_UP, 200, 50);
		idleUntil(() -> guide.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(), launchSplash().getComponent().getClassName());

		// an update installs version 2: the guide shows again
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertEquals(GuideActivity.class.getName(), launchSplash().getComponent().getClassName());
	}

	@Test
	public void failedConfigLoadIsRetriedThreeTimesThenAsks() throws Exception {
		// a backend whose ListSystemInfo always fails, counting the loads
		final AtomicInteger loads = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// baseUrl.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", ex -> {
			loads.incrementAndGet();
			// The HTTP status is 200, but the JSON Code is 500, so the failure comes from the
			// body; Msg is the text the dialog shows.
			byte[] body = "{\"Code\":500,\"Msg\":\"busy\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		down.start();
		try {
			// baseUrl is private in AppConfig and is replaced by reflection so that config loads
			// go to this server.
			Field baseUrl = AppConfig.class.getDeclaredField("baseUrl");
			baseUrl.setAccessible(true);
			baseUrl.set(AppConfig.getInstance(), "http://127.0.0.1:" + down.getAddress().getPort());
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get();
			idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
			// Four loads, the first attempt plus three retries, come before the dialog.
			assertEquals(4, loads.get());
			assertEquals("busy", shadowOf(asked).getMessage().toString());

			asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idleUntil(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog() != null);
			// Confirming starts another round of four loads, 8 in total, which ends in a new
			// dialog.
			assertEquals(8, loads.get());

			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// The negative button closes the splash without starting any screen.
			idleUntil(() -> splash.isFinishing());
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			// Stops the server even when an assertion fails, freeing its port.
			down.stop(0);
		}
	}

	private Intent launchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Launches the launcher activity and returns the intent of the screen it hands over to. */
	private Intent launchSplash() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get();
		idleUntil(() -> splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Shared between calls so that MOVE and UP events report the time of the latest DOWN, as one
	 * gesture requires.
	 */
	private static long downTime;

	private static void touch(View view, int action, float x, long offset) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		// y is fixed at 300, the event time is downTime plus offset, and the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + offset, action, x, 300, 0));
	}
}
