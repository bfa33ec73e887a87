/*
 * create only stores the texts and handlers; show builds a new AlertDialog from them on each call,
 * so one holder can be shown many times. Any part left null is left off the dialog. The one-button
 * create passes nulls for the negative pair, so its single button is the positive one.
 */
package com.raldavel.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;

/**
 * A message dialog with one button, or two: the first is the negative one, the second the
 * positive one. A button runs its handler, if any, and closes the dialog.
 */
public class DialogHolder {

	private TextHolder title;
	private TextHolder message;
	private TextHolder negativeText;
	private IEventHandler<EventArgs> onNegative;
	private TextHolder positiveText;
	private IEventHandler<EventArgs> onPositive;

	public static DialogHolder create(TextHolder title, TextHolder message, TextHolder buttonText,
			IEventHandler<EventArgs> onButton) {
		return create(title, message, null, null, buttonText, onButton);
	}

	public static DialogHolder create(TextHolder title, TextHolder message, TextHolder button1Text,
			IEventHandler<EventArgs> onButton1, TextHolder button2Text, IEventHandler<EventArgs> onButton2) {
		DialogHolder holder = new DialogHolder();
		holder.title = title;
		holder.message = message;
		holder.negativeText = button1Text;
		holder.onNegative = onButton1;
		holder.positiveText = button2Text;
		holder.onPositive = onButton2;
		return holder;
	}

	public void show(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null) {
			// Each text is read when the dialog is shown, not when the holder is created.
			builder.setTitle(title.getText());
		}
		if (message != null) {
			builder.setMessage(message.getText());
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText.getText(), getListener(onNegative));
		}
		if (positiveText != null) {
			builder.setPositiveButton(positiveText.getText(), getListener(onPositive));
		}
		// The built dialog is not kept, so the holder cannot dismiss it later.
		builder.show();
	}

	/**
	 * Each button gets its own listener around its own handler, so the which argument is not
	 * needed.
	 */
	private DialogInterface.OnClickListener getListener(final IEventHandler<EventArgs> handler) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (handler != null) {
					// The sender is the holder and the args are empty, so a handler shared by both
					// buttons cannot tell which button was pressed.
					handler.process(DialogHolder.this, new EventArgs());
				}
			}
		};
	}
}
