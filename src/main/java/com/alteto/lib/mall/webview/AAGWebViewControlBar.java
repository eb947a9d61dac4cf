/*
 * Builds a horizontal bar of five image buttons (close, back, forward, reload, copy) over a
 * background colour, placed above a web view. Each button carries one of the ID_BAR_ICON_*
 * constants as its view id and shares one ControlBarClickListener. That listener forwards the
 * clicked view to whatever listener was set through setOnControlBarEventListener, and the receiver
 * tells the buttons apart by id. buildButtons runs at construction and again from
 * onConfigurationChanged.
 */
package com.alteto.lib.mall.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.util.ImageTool;

public class AAGWebViewControlBar extends RelativeLayout {

	/**
	 * View ids given to the buttons; ControlBarEventHandler switches on these exact values, so a
	 * change here must be matched there.
	 */
	public static final int ID_BAR_ICON_CLOSE = 1;
	public static final int ID_BAR_ICON_PRE = 2;
	public static final int ID_BAR_ICON_NEXT = 3;
	public static final int ID_BAR_ICON_RELOAD = 4;
	public static final int ID_BAR_ICON_MORE = 5;

	/**
	 * Read only in the constructor, so changing it affects bars created afterwards, not existing
	 * ones.
	 */
	public static int AAGBarColor = Color.BLACK;

	/**
	 * Read on every click by ControlBarClickListener; while it is null, clicks are dropped.
	 */
	public AAGWebViewControlBarEventListener mControlBarEventListener;

	private Context mContext;
	private LinearLayout buttonRow;
	private DisplayMetrics metrics;

	public AAGWebViewControlBar(Context context) {
		super(context);
		ReLog.d("WebPageControlBar", "WebPageControlBar constructor");
		mContext = context;
		metrics = mContext.getResources().getDisplayMetrics();
		buttonRow = new LinearLayout(mContext);
		buttonRow.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		buttonRow.setGravity(Gravity.CENTER);
		addView(buttonRow);

		buildButtons();
		setBackgroundColor(AAGBarColor);
	}

	private void buildButtons() {
		// Sizes are converted from dp with the screen density: at density 3.0 the padding is 15 px
		// and the button height 135 px.
		int iconMargin = (int) (5 * metrics.density);

		// Clearing first lets repeated calls replace the buttons instead of adding a second set.
		buttonRow.removeAllViews();
		int margin = (int) (45 * metrics.density);

		ImageView btnWebClose = new ImageView(mContext);
		btnWebClose.setId(ID_BAR_ICON_CLOSE);
		btnWebClose.setOnClickListener(barClickListener);
		// Each of the five buttons takes a fifth of the screen width, e.g. 216 px on a 1080 px
		// wide screen, so together they span the full width.
		btnWebClose.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels/5, margin));
		btnWebClose.setImageDrawable(ImageTool.getDrawable(mContext, "/webview_x.png"));
		btnWebClose.setPadding(iconMargin,iconMargin,iconMargin,iconMargin);

		ImageView btnWebPre = new ImageView(mContext);
		btnWebPre.setId(ID_BAR_ICON_PRE);
		btnWebPre.setOnClickListener(barClickListener);
		btnWebPre.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels/5, margin));
		btnWebPre.setImageDrawable(ImageTool.getDrawable(mContext, "/webview_pre.png"));
		btnWebPre.setPadding(iconMargin,iconMargin,iconMargin,iconMargin);

		ImageView btnWebNext = new ImageView(mContext);
		btnWebNext.setId(ID_BAR_ICON_NEXT);
		btnWebNext.setOnClickListener(barClickListener);
		btnWebNext.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels/5, margin));
		btnWebNext.setImageDrawable(ImageTool.getDrawable(mContext, "/webview_nex.png"));
		btnWebNext.setPadding(iconMargin,iconMargin,iconMargin,iconMargin);

		ImageView btnWebReload = new ImageView(mContext);
		btnWebReload.setId(ID_BAR_ICON_RELOAD);
		btnWebReload.setOnClickListener(barClickListener);
		btnWebReload.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels/5, margin));
		btnWebReload.setImageDrawable(ImageTool.getDrawable(mContext, "/webview_reload.png"));
		btnWebReload.setPadding(iconMargin,iconMargin,iconMargin,iconMargin);

		// This button maps to ID_BAR_ICON_MORE but shows the copy icon; the handler copies the
		// page URL for it.
		ImageView btnWebMore = new ImageView(mContext);
		btnWebMore.setId(ID_BAR_ICON_MORE);
		btnWebMore.setOnClickListener(barClickListener);
		btnWebMore.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels/5, margin));
		btnWebMore.setImageDrawable(ImageTool.getDrawable(mContext, "/webview_copy.png"));
		btnWebMore.setPadding(iconMargin,iconMargin,iconMargin,iconMargin);

		buttonRow.addView(btnWebClose);
		buttonRow.addView(btnWebPre);
		buttonRow.addView(btnWebNext);
		buttonRow.addView(btnWebReload);
		buttonRow.addView(btnWebMore);
	}

	/**
	 * Rebuilds the buttons so their widths are recomputed from metrics; nothing in this class
	 * calls it, so the owner must.
	 */
	public void onConfigurationChanged() {
		ReLog.d("WebPageControlBar", "onConfigurationChanged");
		buildButtons();
	}

	public void setOnControlBarEventListener(AAGWebViewControlBarEventListener l) {
		mControlBarEventListener = l;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor calls buildButtons.
	 */
	View.OnClickListener barClickListener = new ControlBarClickListener(this);


}
