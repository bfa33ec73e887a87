package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's base view, a small replacement: a vertical
 * LinearLayout holding a header (showing the last-updated label while pulled or refreshing) above
 * the refreshable view. A downward drag that starts while the refreshable view is scrolled to its
 * top, released at least 48dp below where it started, calls the OnRefreshListener;
 * onRefreshComplete ends the refresh. Mode DISABLED turns pulling off; the AnimationStyle is
 * accepted and not drawn.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public enum AnimationStyle {
		ROTATE
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE_DP = 48;

	private Mode mode;
	private T refreshableView;
	private TextView headerView;
	private int touchSlop;
	private int pullDistance;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private boolean beingDragged;
	private float initialY;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		init(context, null, mode);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		this(context, mode);
	}

	private void init(Context context, AttributeSet attrs, Mode mode) {
		this.mode = mode;
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setVisibility(GONE);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerView.setText(label);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(GONE);
	}

	private boolean isReadyForPull() {
		return mode == Mode.PULL_FROM_START && !refreshing && refreshableView.getScrollY() == 0;
	}

	// Starts a pull once the finger has moved down past the touch slop.
	private void checkStartDrag(MotionEvent ev) {
		if (!beingDragged && isReadyForPull() && ev.getY() - initialY > touchSlop) {
			beingDragged = true;
			headerView.setVisibility(VISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			beingDragged = false;
			initialY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the refreshable view did not take the touch.
			initialY = ev.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			return beingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!beingDragged) {
				return false;
			}
			beingDragged = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - initialY >= pullDistance) {
				refreshing = true;
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				headerView.setVisibility(GONE);
			}
			return true;
		}
		return false;
	}
}
