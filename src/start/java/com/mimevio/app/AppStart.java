/*
 * Drives the app under Robolectric from launch to the screen that follows the splash, and prints
 * the visible texts of each screen. The launcher activity comes from the package manager's launch
 * intent and is built and set up. Then the main looper is advanced until the app asks to start
 * another activity. The activity named by that intent is built the same way, the looper is idled,
 * and the result is printed.
 */
package com.mimevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimevio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: does the host's part as Android would. Starts the backend stand-in, lets Robolectric create
 * the Application, launches the manifest's launcher activity, runs the main looper until the splash hands
 * over, and prints the screen that is up and what it shows. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		print(splash);
		Intent next = null;
		// Each of up to 200 rounds sleeps 20 ms of real time for background threads and advances
		// the looper clock by 100 ms. That gives the hand-over about 4 s of wall time and 20 s of
		// looper time.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(app).getNextStartedActivity();
		}
		if (next == null) {
			System.out.println("The splash did not hand over.");
			return;
		}
		Activity shown = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(shown);
	}

	private static void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A top byte of 0x7f marks ids from the app's own resources, which getResourceEntryName
		// can name. Other views print only with non-empty text, because empty text still leaves 3
		// characters: the space and two quotes.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			System.out.println("  " + view.getClass().getSimpleName() + " "
					+ view.getResources().getResourceEntryName(view.getId()) + text);
		} else if (text.length() > 3) {
			System.out.println("  " + view.getClass().getSimpleName() + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
