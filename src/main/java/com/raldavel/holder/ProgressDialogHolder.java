/*
 * Stores the dialog's parts as holders and resolves them only inside show(), which dismisses the
 * dialog it built before and then builds and shows a new ProgressDialog. One holder therefore owns
 * at most one dialog at a time. cancel() and setText() act on that current dialog and do nothing
 * between shows. Button taps reach the stored handlers through getListener, with the holder as
 * sender.
 */
package com.raldavel.holder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;

/**
 * A progress dialog made without a Context and shown, as often as needed, on an activity. Icon,
 * title and buttons (the first negative, the second positive) are optional.
 */
public class ProgressDialogHolder {

	private ImageHolder icon;
	private TextHolder title;
	private TextHolder message;
	private TextHolder negativeText;
	private IEventHandler<EventArgs> onNegative;
	private TextHolder positiveText;
	private IEventHandler<EventArgs> onPositive;
	private boolean cancelable;
	/**
	 * The dialog currently on screen, or null before the first show and after cancel.
	 */
	private ProgressDialog dialog;

	public static ProgressDialogHolder create(ImageHolder icon, TextHolder title, TextHolder message,
			TextHolder button1Text, IEventHandler<EventArgs> onButton1, TextHolder button2Text,
			IEventHandler<EventArgs> onButton2, boolean cancelable) {
		ProgressDialogHolder holder = new ProgressDialogHolder();
		holder.icon = icon;
		holder.title = title;
		holder.message = message;
		holder.negativeText = button1Text;
		holder.onNegative = onButton1;
		holder.positiveText = button2Text;
		holder.onPositive = onButton2;
		holder.cancelable = cancelable;
		return holder;
	}

	public void show(Activity activity) {
		// Dismisses the previous dialog first, so calling show twice leaves only the new one on
		// screen.
		cancel();
		dialog = new ProgressDialog(activity);
		if (icon != null) {
			dialog.setIcon(icon.getAsDrawable());
		}
		if (title != null) {
			dialog.setTitle(title.getText());
		}
		dialog.setMessage(message.getText());
		if (negativeText != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText.getText(), getListener(onNegative));
		}
		if (positiveText != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText.getText(), getListener(onPositive));
		}
		// Applied on every show from the value fixed at create.
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * Closes the dialog; nothing happens when it isn't shown.
	 */
	public void cancel() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Changes the message of the dialog shown.
	 */
	public void setText(String text) {
		if (dialog != null) {
			dialog.setMessage(text);
		}
	}

	private DialogInterface.OnClickListener getListener(final IEventHandler<EventArgs> handler) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// A button given without a handler only closes the dialog, because the button
				// handling of AlertDialog, which ProgressDialog extends, dismisses it either way.
				if (handler != null) {
					handler.process(ProgressDialogHolder.this, new EventArgs());
				}
			}
		};
	}
}
