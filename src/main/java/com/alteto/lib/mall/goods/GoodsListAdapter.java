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
	/**
	 * Holds the Vector passed to setData without copying, so setData must run before getCount.
	 * Later changes to that Vector show up here.
	 */
	Vector goodsList;
	
	public GoodsListAdapter(Context paramContext)
	  {
	    this.context = paramContext;
	  }

	public int getCount()
	  {
	    return this.goodsList.size();
	  }

	  public GoodsData getItem(int paramInt)
	  {
	    return (GoodsData)this.goodsList.elementAt(paramInt);
	  }

	  public long getItemId(int paramInt)
	  {
	    // Every item reports id 0.
	    return 0L;
	  }

	  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	  {	    
		  ReLog.d(TAG, "getView :"+paramInt);
		    GoodsData data = (GoodsData)goodsList.elementAt(paramInt);
		    GoodsIconView localGoodsView;
		    if (paramView == null){
		    	localGoodsView = new GoodsIconView(context); 
		    }else{
		    	// A recycled view is assumed to be a GoodsIconView.
		    	localGoodsView = (GoodsIconView)paramView;
		    }
		    localGoodsView.setGoodsData(data);
		    localGoodsView.displayImage(data.url);
		    return localGoodsView;
	      
	    
	  }
	
	public void setData(Vector paramVector)
	  {
	    this.goodsList = paramVector;
	  }
	
	
	
}
