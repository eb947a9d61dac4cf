/*
 * ImageView whose height follows the drawable's aspect ratio at the measured width. Its drawing is
 * clipped to rounded corners by first rendering into an offscreen bitmap.
 */
package com.alteto.lib.mall.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alteto.lib.mall.ReLog;

/**
 * ImageView Class
 * */
public class AspectRatioImageView extends ImageView {
	String TAG = "AspectRatioImageView";

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context) {
		super(context);
	}


	/**
	 * 透過xfermode將圖片轉換圓角
	 * */
	@Override
	public void draw(Canvas canvas) {
		// A new offscreen bitmap per frame holds the normal rendering; createBitmap needs a
		// nonzero width and height.
		Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		if(bm.isRecycled()){
			bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			c = new Canvas(bm);
		}
		super.draw(c);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()) , radiusX, radiusY, Path.Direction.CW);
		// Inverse winding fills everything outside the rounded rectangle, and the CLEAR mode
		// erases those corner pixels to transparent.
		path.setFillType(Path.FillType.INVERSE_WINDING);
		c.drawPath(path, paint);
		Paint p = new Paint();
		p.setXfermode(null);
		canvas.drawBitmap(bm, 0, 0, p);
		// The bitmap is released right after it is copied to the real canvas.
		bm.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ReLog.d(TAG, "onMeasure");
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		ReLog.d(TAG, "width="+width);
		int height = width;
		if (getDrawable() != null) {
			ReLog.e(TAG, "getDrawable= null");
			// Height scales with the drawable: width 300 and a 200x100 drawable give 300 * 100 /
			// 200 = 150; without a drawable the view stays square.
			height = width * getDrawable().getIntrinsicHeight()
					/ getDrawable().getIntrinsicWidth();
		}

		ReLog.d(TAG, "height="+height);

		setMeasuredDimension(width, height);
	}

	/**
	 * Corner radii in pixels, used by draw; setRoundWidth does not redraw, so new values show at
	 * the next draw.
	 */
	private int radiusX = 8;
	private int radiusY = 8;

	/**
	 * 設置圓角大小
	 * */
	public void setRoundWidth(int x, int y){
		radiusX = x;
		radiusY = y;
	}

}
