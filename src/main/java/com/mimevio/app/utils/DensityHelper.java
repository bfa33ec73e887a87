/*
 * Converts dp to pixels by screen density, rounding: 10dp at density 1.5 gives 15px.
 */
package com.mimevio.app.utils;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityHelper {

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
