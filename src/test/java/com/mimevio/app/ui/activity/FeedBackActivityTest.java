/*
 * Tests the feedback screen. submit logs u1001 in once per test, reuses the open FeedBackActivity
 * until it finishes, then types the text and taps submit. Results are read from the backend's
 * feedback list, from toasts and from Robolectric's record of dialogs. The last part listens on
 * IMessageService for the feedback reply, to know it arrived after the screen was destroyed.
 */
package com.mimevio.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.raldavel.app.App;
import com.raldavel.service.IMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FeedBackActivityTest extends AppTestCase {

	private FeedBackActivity feedback;

	/** Submits the text on the feedback screen, opened as the self tab does (again once it closed), for alice. */
	private void submit(String text) throws Exception {
		// The field is null only on the first call in a test, so config loading and login happen
		// once per test.
		if (feedback == null) {
			loadConfig();
			logIn("u1001", "tok-alice");
		}
		if (feedback == null || feedback.isFinishing()) {
			feedback = Robolectric.buildActivity(FeedBackActivity.class,
					new Intent(App.get(), FeedBackActivity.class)).setup().get();
		}
		((EditText) feedback.findViewById(R.id.etFeedBackContent)).setText(text);
		feedback.findViewById(R.id.tvSubmitButton).performClick();
	}

	@Test
	public void sendsSuggestion() throws Exception {
		submit("Please add a dark mode");
		idleUntil(() -> feedback.isFinishing());
		assertEquals(Arrays.asList("Please add a dark mode"), backend.feedback());
	}

	@Test
	public void emptyIsRefusedAndFailedSendOffersOneRetry() throws Exception {
		submit("");
		// Empty text is refused locally with a toast and no dialog of any kind.
		assertEquals("请输入您的宝贵意见", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		submit("Earlier idea");
		idleUntil(() -> feedback.isFinishing());

		// reopened: the server refuses blank text; its message comes with one retry, which sends the text as it is now
		submit("   ");
		// Text of only spaces passes the local check but the server refuses it; the wait ends when
		// the progress dialog is no longer the latest dialog.
		idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		// Exactly one non-progress dialog has been shown, which is the single retry.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
		assertEquals("反馈内容不能为空", shadowOf(retry).getMessage().toString());
		((EditText) feedback.findViewById(R.id.etFeedBackContent)).setText("Crashes on start");
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> feedback.isFinishing());
		assertEquals(Arrays.asList("Earlier idea", "Crashes on start"), backend.feedback());

		// closed before the refusal comes back: no dialog on the closed screen
		ActivityController<FeedBackActivity> left = Robolectric.buildActivity(FeedBackActivity.class,
				new Intent(App.get(), FeedBackActivity.class)).setup();
		((EditText) left.get().findViewById(R.id.etFeedBackContent)).setText("   ");
		left.get().findViewById(R.id.tvSubmitButton).performClick();
		// The progress dialog shown for the pending request, captured before the screen is
		// destroyed.
		final Dialog progress = ShadowDialog.getLatestDialog();
		left.pause().stop().destroy();
		final boolean[] replied = new boolean[1];
		// The handler is registered on the same message the reply is delivered with, so the flag
		// flips when the reply has been handled.
		service(IMessageService.class).addHandler("msg://feedback_loaded", (sender, msg) -> replied[0] = true);
		idleUntil(() -> replied[0]);
		// The progress dialog is still the latest, so no refusal dialog was raised for the
		// destroyed screen.
		assertSame(progress, ShadowDialog.getLatestDialog());
	}
}
