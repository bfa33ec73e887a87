package com.raldavel.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holds a view found in an activity, a fragment's view or a view, or inflated from a layout.
 */
public class ViewHolder {

	public interface OnViewCreatedHandler {
		void onViewCreated(View view);
	}

	private View view;

	private ViewHolder(View view) {
		this.view = view;
	}

	public static ViewHolder get(Activity activity, int viewId) {
		return new ViewHolder(activity.findViewById(viewId));
	}

	public static ViewHolder get(Fragment fragment, int viewId) {
		return new ViewHolder(fragment.getView().findViewById(viewId));
	}

	public static ViewHolder get(View parent, int viewId) {
		return new ViewHolder(parent.findViewById(viewId));
	}

	public static ViewHolder create(Context context, int layoutId) {
		return create(context, layoutId, null);
	}

	/**
	 * Inflates the layout without a parent and hands the new view to the handler at once.
	 */
	public static ViewHolder create(Context context, int layoutId, OnViewCreatedHandler handler) {
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		if (handler != null) {
			handler.onViewCreated(view);
		}
		return new ViewHolder(view);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView() {
		return (V) view;
	}
}
