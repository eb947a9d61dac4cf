/*
 * Wraps the shared Universal Image Loader singleton: Init configures it once and builds the
 * display options, after which displayImage loads URLs into views. getDrawable separately decodes
 * an image bundled on the classpath.
 */
package com.alteto.lib.mall.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alteto.lib.mall.ReLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;

public class ImageTool {
	/**
	 * Null until Init runs; shared by every displayImage call.
	 */
	public static DisplayImageOptions options;

	/**
	 * Must run before displayImage. Sets ten loader threads, one cached size per image in memory,
	 * and a 50 MB disc cache (52,428,800 bytes).
	 */
	public static void Init(Activity ctx) {
		ReLog.d("ImageTool", "doImageTool");

		// ImageLoader config, can print debug log
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ctx)
				.threadPoolSize(10)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheSize(50 * 1024 * 1024).writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().handleSlowNetwork(true);

		// RGB_565 stores 2 bytes per pixel with no alpha channel.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public static void displayImage(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	/**
	 * A path starting with "/" is resolved from the classpath root, e.g. "/title_back.png".
	 */
	public static Drawable getDrawable(Context context, String str) {
		InputStream is = context.getClass().getResourceAsStream(str);
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		return bmpDraw;
	}
}
