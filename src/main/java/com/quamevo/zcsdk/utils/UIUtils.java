/*
 * Thin helpers over the Context's Resources for strings, drawables, dimensions and dp-to-pixel
 * conversion.
 */
package com.quamevo.zcsdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class UIUtils {

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * A drawable or colour resource as a Drawable.
	 */
	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId, context.getTheme());
	}

	public static float getDimens(Context context, int resId) {
		return context.getResources().getDimension(resId);
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
		// + 0.5 = 28.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
