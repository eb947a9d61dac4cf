/*
 * Builds one grid cell: a vertical stack of a rounded aspect-ratio image, the item name, its price
 * and a struck-through original price, over a background image. setGoodsData fills the texts and
 * shows or hides the price rows, and displayImage loads the picture through ImageTool;
 * GoodsListAdapter calls both for each recycled cell.
 */
package com.alteto.lib.mall.goods;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.util.ColorCongig;
import com.alteto.lib.mall.util.ImageTool;

/**
 * 設定商品icon的layer顯示
 * */
public class GoodsIconView extends LinearLayout {


		/**
		 * Sizes in dp, converted in place to pixels by the constructor.
		 */
		int padding = 1;
		int spacing = 10;
		int textPadding = 5;

		int defaultLimit = 20;
		int maxEms = 20;
		Context context;

		String TAG ="GoodsIconView";
		
		/**
		 * 圖片
		 * */
	    AspectRatioImageView imageView;
		TextView nameView;
		TextView priceView;
		TextView originalPriceView;
		
		/** 計算現在螢幕dpi用 */
		private DisplayMetrics metrics;
		
		/**
		 * 設定整個layout
		 * */
		public GoodsIconView(Context context)
		{
			super(context);
			this.context = context;
			setOrientation(LinearLayout.VERTICAL);
			
			setBackgroundDrawable(ImageTool.getDrawable(context, "/about_pager_bg.png"));

			metrics = context.getResources().getDisplayMetrics();
			// At density 2.0 padding becomes 2 px, so the cell gets 2 px at the sides and bottom
			// and 4 px at the top.
			padding = (int)(metrics.density * padding);
			setPadding(padding, padding*2, padding, padding);
			
			
			textPadding = (int)(metrics.density * textPadding);
			LinearLayout.LayoutParams params;
			// One LayoutParams is shared by all four children: full width, with height wrapping
			// the content.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView = new AspectRatioImageView(context);

			nameView = new TextView(context);
			nameView.setPadding(textPadding, 0, textPadding, textPadding);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			nameView.setTextColor(ColorCongig.GOODS_NAME);
		    
			priceView = new TextView(context);
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			priceView.setTextColor(Color.RED);
			priceView.setGravity(Gravity.RIGHT);
			priceView.setPadding(textPadding, 0, textPadding, textPadding);
			
			originalPriceView = new TextView(context);
			originalPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
			originalPriceView.setTextColor(ColorCongig.GOODS_NAME);
			originalPriceView.setGravity(Gravity.RIGHT);
			originalPriceView.setPadding(textPadding, 0, textPadding, textPadding);
			
			// Logged before layout, so each height reads 0.
			ReLog.d(TAG, 
					"imageview ="+imageView.getHeight()+
					"goodsName ="+nameView.getHeight()+
					"mdse_price ="+priceView.getHeight()+
					"original_mdse_price ="+originalPriceView.getHeight());
		    
	        addView(imageView, params);
	        addView(nameView, params);
	        addView(priceView, params);
	        addView(originalPriceView, params);
	      
		}
		
		/**
		 * 取得圖片
		 * */
		public void displayImage(String url)
	    {
			ImageTool.displayImage(imageView, url);
	    }
		
		/**
		 * 插入商品資料進去
		 * */
		public void setGoodsData(GoodsData goodsData){
			// The raw strings are set first; when a price exists they are replaced by formatted
			// text below.
			nameView.setText(goodsData.goodsName);
			priceView.setText(goodsData.mdse_price);
			originalPriceView.setText(goodsData.original_mdse_price);
			
			if(goodsData.mdse_price.length()>0){
				// For a price of 100 and an original price of 150, this gives "$  100元" above a
				// struck-through "原價:150元".
				originalPriceView.setText("原價:"+goodsData.original_mdse_price+"元");
				TextPaint tp = originalPriceView.getPaint(); 
				// setFlags replaces every paint flag, so anti-aliasing is switched back on after
				// it.
				tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //設定中劃線
				tp.setAntiAlias(true);
				
				priceView.setText("$  "+goodsData.mdse_price+"元");
				// A recycled cell may have hidden them for an item without a price.
				originalPriceView.setVisibility(VISIBLE);
				priceView.setVisibility(VISIBLE);

			}else{
				
				// GONE also removes the rows' space, so items without a price get a shorter cell.
				originalPriceView.setVisibility(GONE);
				priceView.setVisibility(GONE);
			}
		}
		
	}
