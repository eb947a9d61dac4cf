/*
 * Builds a title bar: a centered title, a back button at the left, and an order button and
 * CartIconView at the right. Bar height scales with the shorter screen side through Util.getPx,
 * while the buttons are sized in dp through screen density. The buttons are visible from init but
 * get images and click listeners only when setBackButton and setOrderButton are called. The cart
 * icon starts its own count fetch as soon as it is built.
 */
package com.alteto.lib.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alteto.lib.mall.NavigationActivity;
import com.alteto.lib.mall.util.ImageTool;
import com.alteto.lib.mall.util.Util;

public class TitleView extends RelativeLayout {
	Context context;
	String TAG = "TitleView";

	TextView titleText;
	/**
	 * Static and read in init, so a change affects only title bars built afterwards.
	 */
	public static int titleBarColor = Color.BLACK;
	public CartIconView rightButton;
	ImageButton backButton;
	ImageButton orderButton;

	private DisplayMetrics metrics;

	/**
	 * Starts at 44 and is replaced in init by the scaled pixel height, e.g. 99 on a 720 px wide
	 * screen.
	 */
	int height = 44;

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TitleView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		metrics = context.getResources().getDisplayMetrics();
		height = Util.getPx(context, height);
		setBackgroundColor(titleBarColor);

		titleText = new TextView(context);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleText.setTextColor(Color.WHITE);
		titleText.setGravity(Gravity.CENTER);
		titleText.setMaxLines(1);

		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		tlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		// addView below assigns tlp to the title as well, so this bar and its title share one
		// LayoutParams object.
		setLayoutParams(tlp);
		addView(titleText, tlp);

		backButton = new ImageButton(context);
		backButton.setVisibility(View.VISIBLE);
		LayoutParams lp = new LayoutParams((int) (14 * metrics.density),(int) (22 * metrics.density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins((int)(15*metrics.density), 0, 0, 0);
		addView(backButton, lp);

		orderButton = new ImageButton(context);
		orderButton.setVisibility(View.VISIBLE);
		LayoutParams orderLp = new LayoutParams((int) (43 * metrics.density),(int) (48 * metrics.density));
		orderLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		orderLp.addRule(RelativeLayout.CENTER_VERTICAL);
		// The cart icon takes the rightmost 15 + 39 = 54 dp, and this 53 dp margin sets the
		// button's right edge next to it.
		orderLp.setMargins(0, 0, (int)(53*metrics.density), 0);
		addView(orderButton, orderLp);

		// addView with rightLp replaces the fill-parent params CartIconView set on itself, giving
		// it 39 by 27 dp.
		rightButton = new CartIconView(context);
		rightButton.setVisibility(View.VISIBLE);
		LayoutParams rightLp = new LayoutParams((int) (39 * metrics.density),(int) (27 * metrics.density));
		rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLp.addRule(RelativeLayout.CENTER_VERTICAL);
		rightLp.setMargins(0, 0, (int)(15*metrics.density), 0);
		addView(rightButton, rightLp);
	}

	public int getTitleHeight() {
		return height;
	}

	/**
	 * The activity goes to BackClickListener for popFragment, while its root check uses this
	 * view's context.
	 */
	public void setBackButton(NavigationActivity activity) {
		backButton.setBackgroundDrawable(ImageTool.getDrawable(context,
				"/title_back.png"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new BackClickListener(this, activity));
	}

	public void setOrderButton(NavigationActivity activity) {
		orderButton.setBackgroundDrawable(ImageTool.getDrawable(context,
				"/drawer_myorder.png"));
		orderButton.setVisibility(View.VISIBLE);
		orderButton.setOnClickListener(new OrderClickListener(this));

	}

	public void setTitle(final String title) {
		titleText.setText(title);
	}
}
