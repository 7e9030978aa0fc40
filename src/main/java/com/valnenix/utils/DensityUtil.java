/*
 * Converts dp to whole pixels, rounded: 3 dp at density 1.5 gives 4.5 + 0.5, which truncates to 5.
 */
package com.valnenix.utils;

import android.content.Context;

public class DensityUtil {
	public static int dip2px(Context c, float dp) {
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}
}
