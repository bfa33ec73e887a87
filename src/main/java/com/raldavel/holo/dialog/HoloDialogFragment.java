/*
 * Builder collects the parts, and show() creates a new fragment, hands it the builder and shows it
 * with the class name as tag. onCreateDialog then copies the builder's fields into an
 * AlertDialog.Builder, resolving each TextHolder only at that moment. Item taps give the item
 * listener the item's text, its index and the builder's data.
 */
package com.raldavel.holo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;

/**
 * A dialog fragment set up through its Builder: title, a text or a view as message, items, and a
 * positive and a negative button. A button's listener gets the dialog's whole view, so it can find
 * the views of a custom message; the dialog closes after a button or an item.
 */
public class HoloDialogFragment extends DialogFragment {

	/**
	 * Receives the tapped item's text, its position in the items array and the object set by
	 * setData.
	 */
	public interface OnItemClickListener {
		void onItemClickListener(String text, int index, Object data);
	}

	/**
	 * The builder that show() passes in. onCreateDialog reads every part from it, so it must be
	 * set before the fragment creates its dialog.
	 */
	private Builder builder;

	public static Builder createBuilder(FragmentActivity activity) {
		return new Builder(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		if (builder.title != null) {
			dialogBuilder.setTitle(builder.title.getText());
		}
		if (builder.message != null) {
			dialogBuilder.setMessage(builder.message.getText());
		}
		// The two setMessage overloads fill separate fields, so a text and a view can both be
		// applied. The view becomes the dialog's custom view.
		if (builder.content != null) {
			dialogBuilder.setView(builder.content.getView());
		}
		if (builder.items != null) {
			dialogBuilder.setItems(builder.items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row's index, so items[which] is its text. For example, a
					// tap on the second row of {"A","B"} gives ("B", 1, data).
					builder.itemClickListener.onItemClickListener(builder.items[which], which, builder.data);
				}
			});
		}
		if (builder.positiveText != null) {
			dialogBuilder.setPositiveButton(builder.positiveText.getText(), getListener(builder.positiveListener));
		}
		if (builder.negativeText != null) {
			dialogBuilder.setNegativeButton(builder.negativeText.getText(), getListener(builder.negativeListener));
		}
		return dialogBuilder.create();
	}

	/**
	 * Adapts a view listener to a dialog button. Handing it the window's decor view lets the
	 * listener call findViewById on fields inside a custom message view.
	 */
	private DialogInterface.OnClickListener getListener(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClick(((Dialog) dialog).getWindow().getDecorView());
				}
			}
		};
	}

	public static class Builder {

		private FragmentActivity activity;
		private TextHolder title;
		private TextHolder message;
		private ViewHolder content;
		private TextHolder positiveText;
		private View.OnClickListener positiveListener;
		private TextHolder negativeText;
		private View.OnClickListener negativeListener;
		private String[] items;
		private OnItemClickListener itemClickListener;
		private Object data;
		/**
		 * Cancelable by default; show() passes this value on to the fragment.
		 */
		private boolean cancelable = true;

		private Builder(FragmentActivity activity) {
			this.activity = activity;
		}

		public Builder setTitle(TextHolder title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(TextHolder message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(ViewHolder content) {
			this.content = content;
			return this;
		}

		public Builder setPositiveButton(TextHolder text, View.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(TextHolder text, View.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setItems(String[] items, OnItemClickListener listener) {
			this.items = items;
			itemClickListener = listener;
			return this;
		}

		/**
		 * The object handed to the item listener.
		 */
		public Builder setData(Object data) {
			this.data = data;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public void show() {
			HoloDialogFragment fragment = new HoloDialogFragment();
			fragment.builder = this;
			fragment.setCancelable(cancelable);
			// The tag is the class name, so every dialog shown this way carries the same tag.
			fragment.show(activity.getSupportFragmentManager(), HoloDialogFragment.class.getName());
		}
	}
}
