/*
 * Adapter that turns each GoodsData in a shared vector into a GoodsIconView for the staggered
 * grid.
 */
package com.alteto.lib.mall.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.lib.mall.ReLog;

import java.util.Vector;

/**
 * 為商品清單的adapter
 * */
public class GoodsListAdapter extends BaseAdapter {

	String TAG = "GoodsListAdapter";
	Context context;
	Vector goodsList;
	
	public GoodsListAdapter(Context context)
	  {
	    this.context = context;
	  }

	public int getCount()
	  {
	    // setData must have been called before the grid asks for a count, or goodsList is still
	    // null.
	    return this.goodsList.size();
	  }

	  public GoodsData getItem(int position)
	  {
	    return (GoodsData)this.goodsList.elementAt(position);
	  }

	  public long getItemId(int position)
	  {
	    return 0L;
	  }

	  public View getView(int position, View convertView, ViewGroup parent)
	  {	    
		  ReLog.d(TAG, "getView :"+position);
		    GoodsData data = (GoodsData)goodsList.elementAt(position);
		    GoodsIconView goodsView;
		    if (convertView == null){
		    	goodsView = new GoodsIconView(context); 
		    }else{
		    	// A recycled view is cast back to GoodsIconView and refilled with this position's
		    	// item and image.
		    	goodsView = (GoodsIconView)convertView;
		    }
		    goodsView.setGoodsData(data);
		    goodsView.displayImage(data.url);
		    return goodsView;
	      
	    
	  }
	
	public void setData(Vector goodsList)
	  {
	    // Keeps the caller's vector itself, so later changes to it show on the next count or
	    // getView.
	    this.goodsList = goodsList;
	  }
	
	
	
}
