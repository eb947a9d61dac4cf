/*
 * Shows a cart icon with a small count badge in its top-right corner and fills the badge from a
 * GetCartNumData request. init builds both child views, hides the badge and starts the fetch right
 * away. Its CartNumListener calls setCartNumOnUiThread, which posts a CartNumUpdater to the
 * activity's UI thread to write and show the count.
 */
package com.alteto.lib.mall.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.util.ImageTool;

public class CartIconView extends RelativeLayout {
	Context context;
	String TAG = "CartIconView";

	ImageView iconImage;
	TextView cartNumText;
	/**
	 * Read once in init; scales the badge size and margin by density.
	 */
	public DisplayMetrics metrics;

	public CartIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CartIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CartIconView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		metrics = getResources().getDisplayMetrics();
		iconImage = new ImageView(context);
		LayoutParams imgLp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		iconImage.setImageDrawable(ImageTool.getDrawable(context,
				"/drawer_mycart_title.png"));
		iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconImage.setPadding(0,5, 0, 0);
		addView(iconImage, imgLp);
		setLayoutParams(imgLp);

		cartNumText = new TextView(context);
		cartNumText.setBackgroundDrawable(ImageTool.getDrawable(context,
				"/drawer_mycart_bg.png"));
		cartNumText.setTextColor(Color.parseColor("#3E3A39"));
		cartNumText.setGravity(Gravity.CENTER);
		cartNumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		cartNumText.setText("1");

		// A 15 dp square badge; at density 3.0 that is 45 px, with a 3 px top margin.
		int bgSize = (int) (15 * metrics.density);
		LayoutParams textLP = new LayoutParams(bgSize, bgSize);
		textLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textLP.topMargin = (int) (1 * metrics.density);
		addView(cartNumText, textLP);
		// Hidden until a count arrives, so the "1" set above does not show before then.
		cartNumText.setVisibility(View.GONE);

		getCartNum();
	}

	public void getCartNum() {
		ReLog.e(TAG, "getCartNum");
		GetCartNumData data = new GetCartNumData(context);
		data.setListener(new CartNumListener(this));
		data.start();
	}

	/**
	 * The context must be an Activity. Posting keeps the view changes on the UI thread whichever
	 * thread the result arrives on.
	 */
	public void setCartNumOnUiThread(int cartNum) {
		ReLog.d(TAG, "cartNum=" + cartNum);
		((Activity) context).runOnUiThread(new CartNumUpdater(this, cartNum));
	}

}
