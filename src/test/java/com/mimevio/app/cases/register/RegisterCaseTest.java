/*
 * Tests registration, opened from the login screen, against the backend: phone entry, the code
 * check and its resend countdown, the avatar upload, and the final sign-up with login. The helpers
 * keep the login and register activities in fields. toUserInfoCard and pickAvatar need
 * openRegister first, and the card step needs the code the backend recorded for the phone. Waits
 * use idleUntil, because the app's requests finish on other threads and report back through the
 * main looper.
 */
package com.mimevio.app.cases.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.models.GlobalConfigInfo;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.ui.activity.LoginActivity;
import com.mimevio.app.ui.activity.RegisterActivity;
import com.mimevio.backend.BackendServer;
import com.raldavel.app.App;
import com.raldavel.util.GsonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

public class RegisterCaseTest extends AppTestCase {

	/**
	 * Eleven digits; phoneAndCodeRules shows that ten are refused.
	 */
	static final String PHONE = "13712345678";

	LoginActivity login;
	RegisterActivity register;
	ActivityController<RegisterActivity> registerScreen;

	/** Opens LoginActivity, then RegisterActivity from its "register" title button. */
	private void openRegister() throws Exception {
		loadConfig();
		// The LoginActivity is kept so the success test can see it finish once registration logs
		// the user in.
		login = Robolectric.buildActivity(LoginActivity.class, new Intent(App.get(), LoginActivity.class)).setup().get();
		login.findViewById(R.id.titlebar_right_text).performClick();
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
		registerScreen = Robolectric.buildActivity(RegisterActivity.class, started).setup();
		register = registerScreen.get();
	}

	private void typeAndClick(int field, String text, int button) {
		((EditText) register.findViewById(field)).setText(text);
		register.findViewById(button).performClick();
	}

	/**
	 * Returns the latest toast's text, or null when no toast was shown. The toast's view is read
	 * as a TextView.
	 */
	private static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Phone, then the code the backend sent, up to the user info card. */
	private void toUserInfoCard() throws Exception {
		typeAndClick(R.id.etPhoneNumber, PHONE, R.id.tvNext);
		// The code field only exists once the card has moved on, so finding it means the phone
		// step passed.
		idleUntil(() -> register.findViewById(R.id.etInvalidateCode) != null);
		typeAndClick(R.id.etInvalidateCode, backend.lastCode(PHONE), R.id.tvNext);
		idleUntil(() -> register.findViewById(R.id.ivUserIcon) != null);
	}

	/** Taps the avatar and answers the gallery pick with a real PNG behind a media content Uri. */
	private void pickAvatar() throws Exception {
		final File png = File.createTempFile("avatar", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		// Serves the "media" authority: any query returns one row with the PNG's path in the DATA
		// column, so a lookup of the picked Uri yields the temp file.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
				c.addRow(new Object[] { png.getPath() });
				return c;
			}
			public String getType(Uri uri) { return "image/png"; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		register.findViewById(R.id.ivUserIcon).performClick();
		IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The result carries a content Uri under the media authority, which the provider above
		// answers.
		shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	@Test
	public void registersWithAvatarAndLogsIn() throws Exception {
		openRegister();
		toUserInfoCard();
		pickAvatar();
		((EditText) register.findViewById(R.id.etUserName)).setText("dave");
		typeAndClick(R.id.etPassword, "dave1234", R.id.tvRegisterTip);

		final IUserInfoService user = service(IUserInfoService.class);
		// Registration ends in a login and closes both screens. The stored user id must equal the
		// id the backend keeps under both the phone and the name.
		idleUntil(() -> user.isLogin() && login.isFinishing());
		assertTrue(register.isFinishing());
		assertEquals(backend.userIdOf(PHONE), user.getUserId());
		assertEquals(backend.userIdOf("dave"), user.getUserId());
		assertTrue(backend.checkUserPassword("dave", "dave1234"));
		assertTrue(backend.isTokenValid(user.getUserId(), user.getAccessToken()));
		// the avatar went up and its address was registered as the user's logo
		assertTrue(user.getUserLogo(), user.getUserLogo().startsWith(BackendServer.HOST + "/uploads/"));
	}

	@Test
	public void phoneAndCodeRules() throws Exception {
		openRegister();
		// Empty and ten-digit phones are refused locally, with a toast at once and before any
		// request, so no wait is needed.
		typeAndClick(R.id.etPhoneNumber, "", R.id.tvNext);
		assertEquals(register.getString(R.string.register_phone_number_isEmpty), toast());
		typeAndClick(R.id.etPhoneNumber, "1371234567", R.id.tvNext);
		assertEquals(register.getString(R.string.register_phone_number_error), toast());
		// a registered phone: the backend's refusal is told
		typeAndClick(R.id.etPhoneNumber, "13800000001", R.id.tvNext);
		idleUntil(() -> "该手机号已注册".equals(toast()));

		typeAndClick(R.id.etPhoneNumber, PHONE, R.id.tvNext);
		idleUntil(() -> register.findViewById(R.id.etInvalidateCode) != null);
		String code = backend.lastCode(PHONE);
		// Picks a code that differs from the one sent, whatever that code is.
		String wrong = code.equals("1111") ? "2222" : "1111";
		typeAndClick(R.id.etInvalidateCode, wrong, R.id.tvNext);
		idleUntil(() -> "验证码错误".equals(toast()));
		// A three-digit code fails the local check, so its toast shows without a wait.
		typeAndClick(R.id.etInvalidateCode, "123", R.id.tvNext);
		assertEquals(register.getString(R.string.invalidate_validateCode_error), toast());

		// resend: nothing while counting down, a new code once the 60 s are over
		backend.reset();
		// After the reset the backend holds no code, so lastCode stays null until a resend reaches
		// it.
		TextView countDown = register.findViewById(R.id.tvCountDown);
		countDown.performClick();
		// Thirty seconds into the 60 s countdown the click sent nothing. After 31 s more the
		// countdown is over, and a click sends a new code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(backend.lastCode(PHONE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		countDown.performClick();
		idleUntil(() -> backend.lastCode(PHONE) != null);
		typeAndClick(R.id.etInvalidateCode, backend.lastCode(PHONE), R.id.tvNext);
		idleUntil(() -> register.findViewById(R.id.ivUserIcon) != null);
	}

	@Test
	public void codeReplyAfterTheScreenClosedStoresThePhone() throws Exception {
		openRegister();
		typeAndClick(R.id.etPhoneNumber, PHONE, R.id.tvNext);
		// The screen is destroyed while the code request is still out, and the reply must still
		// store the phone in the user service.
		registerScreen.pause().stop().destroy();
		final IUserInfoService user = service(IUserInfoService.class);
		idleUntil(() -> PHONE.equals(user.getPhoneNumber()));
	}

	@Test
	public void failedUploadStopsRegistration() throws Exception {
		openRegister();
		toUserInfoCard();
		pickAvatar();
		// the upload address answers with an error envelope
		IConfigService config = service(IConfigService.class);
		// The replaced config holds only the host address, and it is set after the card step, so
		// the phone and code requests used the working host.
		JsonObject host = new JsonObject();
		host.addProperty("HostAddress", BackendServer.HOST + "/broken");
		config.setGlobalConfig(GsonHelper.fromJson(host, GlobalConfigInfo.class));
		((EditText) register.findViewById(R.id.etUserName)).setText("dave");
		typeAndClick(R.id.etPassword, "dave1234", R.id.tvRegisterTip);

		idleUntil(() -> register.getString(R.string.registerUserInfo_upload_usericon_error).equals(toast()));
		// One more idle runs anything queued after the error toast, before the checks that nothing
		// was registered and no one is logged in.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(backend.userIdOf("dave"));
		assertNull(backend.userIdOf(PHONE));
		assertFalse(register.isFinishing());
		assertFalse(service(IUserInfoService.class).isLogin());
	}
}
