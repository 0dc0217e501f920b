/*
 * Pixel to text-size conversion.
 */
package com.jalrarix.bdecoration.ui.util;

import android.content.Context;

public class MathUtil {

	/**
	 * Converts a size in pixels to scaled pixels (sp) for setTextSize.
	 */
	public static float px2sp(Context context, float px) {
		// scaledDensity includes the font scale: 48 px at 3.0 gives 16 sp.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
