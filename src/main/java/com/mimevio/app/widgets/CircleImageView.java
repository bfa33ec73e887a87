/*
 * Clips the inherited image to a rounded rectangle with a very large corner radius. init fixes the
 * radius from the screen density, createMask draws it as an opaque shape, and MaskedImage keeps
 * only the image pixels under that shape.
 */
package com.mimevio.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageView extends MaskedImage {

	private int cornerRadius;

	public CircleImageView(Context context) {
		super(context);

		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		float density = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
		// This value is already scaled by density, and createMask passes it through dipToPx as
		// well. At density 2 it is 200 here and the drawn radius is 400.
		cornerRadius = (int) (50 * 2 * density);
	}

	@Override
	public Bitmap createMask() {

		// The mask is opaque inside the rounded shape and transparent elsewhere.
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);

		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), dipToPx(getContext(), cornerRadius), dipToPx(
						getContext(), cornerRadius), paint);

		return mask;
	}

	public int dipToPx(Context context, int dip) {
		float px = dip * context.getResources().getDisplayMetrics().density;
		return roundUp(px);
	}

	public int roundUp(float f) {
		// Adding 0.5 before truncating rounds halves up for non-negative input, so 2.5 becomes 3.
		return (int) (0.5f + f);
	}
}
