/*
 * Tests the settings screen for a logged-in alice. Logging out through a confirmation dialog
 * clears the local user and invalidates the token on the backend. The push switch is written to
 * the IS_PUSH_NOTIFICATIONS setting. The version row follows the versions the backend reports.
 * open() loads the config and logs in before building the activity, so every test starts from that
 * state.
 */
package com.mimevio.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.SettingNames;
import com.mimevio.app.services.IUserInfoService;
import com.raldavel.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SelfOptionsActivityTest extends AppTestCase {

	/** Opens the settings as the self tab does, for alice logged in. */
	private SelfOptionsActivity open() throws Exception {
		loadConfig();
		logIn("u1001", "tok-alice");
		return Robolectric.buildActivity(SelfOptionsActivity.class,
				new Intent(App.get(), SelfOptionsActivity.class)).setup().get();
	}

	@Test
	public void logsOut() throws Exception {
		final SelfOptionsActivity options = open();
		options.findViewById(R.id.tvlogout).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final IUserInfoService user = service(IUserInfoService.class);
		// Logout ends asynchronously, so both the cleared login and the closing screen are waited
		// for.
		idleUntil(() -> !user.isLogin() && options.isFinishing());
		assertNull(user.getUserId());
		assertNull(user.getAccessToken());
		// The backend no longer accepts the token, so the logout reached the server and not only
		// the local state.
		assertFalse(backend.isTokenValid("u1001", "tok-alice"));
	}

	@Test
	public void pushSwitchIsStoredWherePushHandlingReadsIt() throws Exception {
		open().findViewById(R.id.mySlipSwitch).performClick();
		// The default of true would hide a missing write; reading false proves the tap stored the
		// value.
		assertFalse(App.get().getSettings().getBooleanProperty(SettingNames.IS_PUSH_NOTIFICATIONS, true));
		// reopened, the switch shows off, so a tap turns it on again
		Robolectric.buildActivity(SelfOptionsActivity.class).setup().get().findViewById(R.id.mySlipSwitch).performClick();
		// The opposite default is used here, so true can only come from the stored value.
		assertTrue(App.get().getSettings().getBooleanProperty(SettingNames.IS_PUSH_NOTIFICATIONS, false));
	}

	@Test
	public void versionRowOffersNewerVersionAndShowsChannel() throws Exception {
		SelfOptionsActivity options = open();
		TextView update = (TextView) options.findViewById(R.id.tvUpdateNewVersion);
		assertEquals(options.getString(R.string.home_self_none_update), update.getText().toString());
		update.performClick();
		// With no newer version, the tap starts nothing.
		assertNull(shadowOf(options).getNextStartedActivity());

		backend.setVersions("1.2.0", "1.0.0");
		// After the backend's versions change, a freshly opened screen offers the update, and the
		// row opens the download page through an ACTION_VIEW intent.
		options = open();
		assertEquals("Version 1.0.0", ((TextView) options.findViewById(R.id.tvNewVersionTip)).getText().toString());
		options.findViewById(R.id.tvUpdateNewVersion).performClick();
		Intent download = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:18080/forMimevioApp/download", download.getDataString());
		// A long press shows the build channel in a toast, here local.
		options.findViewById(R.id.rlNewVersion).performLongClick();
		assertEquals("local", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
