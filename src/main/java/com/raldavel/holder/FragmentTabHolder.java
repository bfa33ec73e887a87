package com.raldavel.holder;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;
import com.raldavel.outlet.tab.ITabPlug;

/**
 * Fills the container view with a content area for the tab fragments and, below it, a bar with
 * one indicator per tab. The indicators come from the create handler; the selected one is
 * setSelected(true); the invalidate handler redraws one when its plug changes.
 */
public class FragmentTabHolder {

	public interface OnCreateTabIndicatorHandler {
		View onCreateTabIndicator(ITabPlug plug);
	}

	public interface OnInvalidateTabIndicatorHandler {
		void onInvalidateTabIndicator(View indicator, ITabPlug plug);
	}

	private FragmentActivity activity;
	private int contentViewId;
	private LinearLayout tabBar;
	private OnCreateTabIndicatorHandler onCreateTabIndicatorHandler;
	private OnInvalidateTabIndicatorHandler onInvalidateTabIndicatorHandler;

	public static FragmentTabHolder get(FragmentActivity activity, int containerViewId) {
		FragmentTabHolder holder = new FragmentTabHolder();
		holder.activity = activity;

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout content = new FrameLayout(activity);
		holder.contentViewId = View.generateViewId();
		content.setId(holder.contentViewId);
		root.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		holder.tabBar = new LinearLayout(activity);
		root.addView(holder.tabBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((ViewGroup) activity.findViewById(containerViewId)).addView(root, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		return holder;
	}

	public void setOnCreateTabIndicatorHandler(OnCreateTabIndicatorHandler handler) {
		onCreateTabIndicatorHandler = handler;
	}

	public void setOnInvalidateTabIndicatorHandler(OnInvalidateTabIndicatorHandler handler) {
		onInvalidateTabIndicatorHandler = handler;
	}

	public FragmentManager getFragmentManager() {
		return activity.getSupportFragmentManager();
	}

	/**
	 * The id of the view the tab fragments go in.
	 */
	public int getContainerViewId() {
		return contentViewId;
	}

	/**
	 * Adds the plug's indicator to the bar; a tap on it goes to the listener.
	 */
	public void addTab(final ITabPlug plug, View.OnClickListener listener) {
		final View indicator = onCreateTabIndicatorHandler.onCreateTabIndicator(plug);
		indicator.setOnClickListener(listener);
		tabBar.addView(indicator, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		plug.setTabPlugChangedHandler(new IEventHandler<EventArgs>() {
			@Override
			public void process(Object sender, EventArgs args) {
				onInvalidateTabIndicatorHandler.onInvalidateTabIndicator(indicator, plug);
			}
		});
		onInvalidateTabIndicatorHandler.onInvalidateTabIndicator(indicator, plug);
	}

	public void setCurrentTab(int index) {
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setSelected(i == index);
		}
	}
}
