/*
 * Drives the password-reset flow end to end under Robolectric. Each test opens the login screen
 * and follows its reset link into ResetPasswordActivity. It then walks the phone, code and
 * new-password cards by typing into one field and tapping the shared next button. The test backend
 * from AppTestCase supplies the code it sent and is checked afterwards for the stored password and
 * token, so openReset has to run before any of the typing helpers.
 */
package com.mimevio.app.cases.reset;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.ui.activity.LoginActivity;
import com.mimevio.app.ui.activity.ResetPasswordActivity;
import com.raldavel.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ResetCaseTest extends AppTestCase {

	/**
	 * A registered test phone for user u1003, login "carol". The assertions rely on its password
	 * being "carol123" before any reset.
	 */
	static final String CAROL = "13800000003";

	LoginActivity login;
	ResetPasswordActivity reset;
	/**
	 * Kept alongside reset so that a test can pause, stop and destroy the reset screen while its
	 * request is still pending.
	 */
	ActivityController<ResetPasswordActivity> resetScreen;

	/** Opens LoginActivity, then ResetPasswordActivity from its "forgot password" link. */
	private void openReset() throws Exception {
		loadConfig();
		login = Robolectric.buildActivity(LoginActivity.class, new Intent(App.get(), LoginActivity.class)).setup().get();
		login.findViewById(R.id.tvResetPasswordTip).performClick();
		// Robolectric records the intent from the link instead of launching it, so the intent is
		// taken here and the reset screen is built from it by hand.
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), started.getComponent().getClassName());
		resetScreen = Robolectric.buildActivity(ResetPasswordActivity.class, started).setup();
		reset = resetScreen.get();
	}

	/**
	 * Every card uses the same tvNext button, so the field id only chooses which EditText receives
	 * the text before the tap.
	 */
	private void typeAndClick(int field, String text) {
		((EditText) reset.findViewById(field)).setText(text);
		reset.findViewById(R.id.tvNext).performClick();
	}

	/**
	 * Returns null while no toast has been shown yet; otherwise returns the text of the latest
	 * toast's TextView.
	 */
	private static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private void toCodeCard(String phone) throws Exception {
		typeAndClick(R.id.etPhoneNumber, phone);
		// The code field only exists once the phone step has finished, so waiting for it to appear
		// marks the end of that asynchronous step.
		idleUntil(() -> reset.findViewById(R.id.etInvalidateCode) != null);
	}

	/** Carol's phone, then the code the backend sent, up to the new password card. */
	private void toPasswordCard() throws Exception {
		openReset();
		toCodeCard(CAROL);
		typeAndClick(R.id.etInvalidateCode, backend.lastCode(CAROL));
		idleUntil(() -> reset.findViewById(R.id.etPassword) != null);
	}

	@Test
	public void resetsPasswordAndLogsIn() throws Exception {
		toPasswordCard();
		typeAndClick(R.id.etPassword, "carol456");

		final IUserInfoService user = service(IUserInfoService.class);
		// Waiting for both conditions shows that the reset ended with a login and that the login
		// screen left underneath was closed as well.
		idleUntil(() -> user.isLogin() && login.isFinishing());
		assertTrue(reset.isFinishing());
		assertEquals("u1003", user.getUserId());
		assertTrue(backend.isTokenValid("u1003", user.getAccessToken()));
		assertTrue(backend.checkUserPassword("carol", "carol456"));
		assertFalse(backend.checkUserPassword("carol", "carol123"));
	}

	@Test
	public void resetReplyAfterTheScreenClosedStoresThePassword() throws Exception {
		toPasswordCard();
		typeAndClick(R.id.etPassword, "carol456");
		// The screen is destroyed before the reply can arrive; the next line still expects the new
		// password to reach the user-info service.
		resetScreen.pause().stop().destroy();
		final IUserInfoService user = service(IUserInfoService.class);
		idleUntil(() -> "carol456".equals(user.getPassword()));
	}

	@Test
	public void phoneCodeAndPasswordRules() throws Exception {
		openReset();
		typeAndClick(R.id.etPhoneNumber, "");
		assertEquals(reset.getString(R.string.register_phone_number_isEmpty), toast());
		// Ten digits, one short of the eleven in CAROL. The format-error toast is asserted at
		// once, with no idling.
		typeAndClick(R.id.etPhoneNumber, "1380000000");
		assertEquals(reset.getString(R.string.register_phone_number_error), toast());
		// a phone nobody registered: the backend's refusal is told, no code card
		typeAndClick(R.id.etPhoneNumber, "13799999999");
		idleUntil(() -> "该手机号未注册".equals(toast()));
		assertNull(reset.findViewById(R.id.etInvalidateCode));

		toCodeCard(CAROL);
		String code = backend.lastCode(CAROL);
		// Picks a code that cannot match the real one: "2222" if the sent code happens to be
		// "1111", otherwise "1111".
		typeAndClick(R.id.etInvalidateCode, code.equals("1111") ? "2222" : "1111");
		idleUntil(() -> "验证码错误".equals(toast()));
		assertNull(reset.findViewById(R.id.etPassword));
		typeAndClick(R.id.etInvalidateCode, code);
		idleUntil(() -> reset.findViewById(R.id.etPassword) != null);

		typeAndClick(R.id.etPassword, "abcde");
		assertEquals(reset.getString(R.string.registerUserInfo_password_length_error), toast());
		// Idles the looper so any work started by the five-character password would finish before
		// the old password is checked as unchanged.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backend.checkUserPassword("carol", "carol123"));
		assertFalse(reset.isFinishing());
	}
}
