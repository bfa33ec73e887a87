/*
 * One boolean is the whole state. performClick flips it and notifies, while updateSwitchState only
 * assigns it. Both then redraw. onMeasure asks for 52 by 32 dp, and onDraw takes the track and the
 * knob from the size the view actually gets, so a stretched switch still draws correctly.
 */
package com.mimevio.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mimevio.app.R;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap toggles it and tells the
 * listener; updateSwitchState only sets and redraws, so a listener may call it.
 */
public class MySlipSwitch extends View {

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public MySlipSwitch(Context context) {
		super(context);
		setClickable(true);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.onSwitchListener = listener;
	}

	public void updateSwitchState(boolean on) {
		isSwitchOn = on;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so both the switch listener and any
		// OnClickListener see the new value.
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default unless the parent's spec is exact or a smaller at-most
		// limit. At density 2 the default is 104 by 64 px.
		setMeasuredDimension(resolveSize((int) (52 * density + 0.5f), widthMeasureSpec),
				resolveSize((int) (32 * density + 0.5f), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2f;
		track.set(0, 0, w, h);
		paint.setColor(isSwitchOn ? getResources().getColor(R.color.app_primary_color) : 0xFFCCCCCC);
		canvas.drawRoundRect(track, radius, radius, paint);

		// The knob sits 2 dp inside the track. With h 64 at density 2, radius is 32 and the knob
		// radius is 28.
		float knobRadius = radius - 2 * getResources().getDisplayMetrics().density;
		// The knob centre stays one radius in from the right end when on and from the left end
		// when off.
		float cx = isSwitchOn ? w - radius : radius;
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(cx, radius, knobRadius, paint);
	}
}
