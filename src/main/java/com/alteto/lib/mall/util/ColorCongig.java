/*
 * Holds two shared color ints, parsed from hex strings when the class loads.
 */
package com.alteto.lib.mall.util;

import android.graphics.Color;

public class ColorCongig {
	public static int LIST_BG = Color.parseColor("#F7F7F7");
	public static int GOODS_NAME = Color.parseColor("#595757");

}
