/*
 * Converts sizes between pixels, density-independent units and scaled font units using the display
 * metrics of the given context, rounding each result to a whole number.
 */
package com.alteto.lib.mall.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class Util {

	// scales a value given for a 320px-wide screen by the shorter screen side
	public static int getPx(Context context, int dp) {
		int screenHeightPx = getScreenHeightPx(context);
		int screenWidthPx = getScreenWidthPx(context);
		float k = screenHeightPx;
		if (screenWidthPx <= screenHeightPx) {
			k = screenWidthPx;
		}
		// Float division: on a 720 by 1280 screen k is 720, so 44 becomes round(44 * 720 / 320) =
		// 99 px. Taking the shorter side gives the same answer in either orientation.
		int result = Math.round(((dp * k) / 320));
		return result;
	}

	/**
	 * Rounded to a whole value even though the type is float; at density 2.0, 45 px gives 23,
	 * since 22.5 rounds up.
	 */
	public static float px2dp(Context context, float px) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return Math.round(px / metrics.density);
	}

	public static int px2dpInt(Context context, float px) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return Math.round(px / metrics.density);
	}

	/**
	 * scaledDensity also carries the user's font size setting, unlike density.
	 */
	public static float sp2px(Context context, float sp) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return Math.round(sp * metrics.scaledDensity);
	}

	public static float dp2px(Context context, float dp) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return Math.round(dp * metrics.density);
	}

	public static int dp2pxInt(Context context, float dp) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return Math.round(dp * metrics.density);
	}

	public static int sp2pxInt(Context context, float sp) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return Math.round(sp * metrics.scaledDensity);
	}

	public static float px2sp(Context context, float px) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return Math.round(px / metrics.scaledDensity);
	}

	/**
	 * widthPixels and heightPixels swap when the screen rotates.
	 */
	public static int getScreenWidthPx(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		return dm.widthPixels;
	}

	public static int getScreenHeightPx(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		return dm.heightPixels;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm;
	}
}
