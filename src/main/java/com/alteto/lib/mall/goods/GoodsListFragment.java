/*
 * Shows the mall's goods as a staggered grid with an optional front cover header, or a no-product
 * image. onCreatFragmentView and later resumes call requestGoodsListData, which shows progress and
 * starts a fresh GetGoodsListData with this fragment as listener; canvas then rebuilds the content
 * from that request's lists according to the result code. The static Params.isOpenedList flag
 * makes only resumes after the first one request again, and onDestroyView clears it. A grid click
 * opens the chosen item in a GoodsWebviewFragment.
 */
package com.alteto.lib.mall.goods;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alteto.lib.frontcover.FrontCoverView;
import com.alteto.lib.mall.BaseFragment;
import com.alteto.lib.mall.HodoMAll;
import com.alteto.lib.mall.MallIndexActivity;
import com.alteto.lib.mall.Params;
import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.httpRequest.GetData;
import com.alteto.lib.mall.staggered.StaggeredGridView;
import com.alteto.lib.mall.util.ColorCongig;
import com.alteto.lib.mall.util.ImageTool;
import com.alteto.lib.mall.webview.GoodsWebviewFragment;

/**
 * The mall goods list fragment.
 * */
public class GoodsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

  GoodsListAdapter adapter;
  GetGoodsListData goodsListRequest;
  
  String TAG = "GoodsListFragment";
  
  HodoMAll mall;

private FrontCoverView frontCoverView;

private ImageView noProductView; 

private Handler mHandler = new Handler();

  @Override
  public void canvas(LinearLayout layout, GetData data) {
	
	  ReLog.d(TAG, "canvas data size="+goodsListRequest.goodsDataList.size());
	  setTitle(mall.loadSetting("store_name"), true);
	  titleView.rightButton.setOnClickListener(new CartClickListener(this));
	  // The branch follows data's error_code, while the lists come from goodsListRequest; codes
	  // other than SUCCESS and NO_PRODUCT leave the layout as it was.
	  if (data.error_code.equals(GetData.SUCCESS)) {
		  
		  ReLog.d(TAG, "SUCCESS");
		  // Old grid and no-product views are removed first, so repeated redraws do not stack
		  // content in the layout.
		  if(noProductView != null)layout.removeView(noProductView);
		  if(gridView != null)layout.removeView(gridView);
	      gridView = new StaggeredGridView(getActivity());
	      gridView.setBackgroundColor(ColorCongig.LIST_BG);
	      // The front cover pages, when the list brings some, head the grid.
	      frontCoverView = null;
	      // The header is as tall as half the screen width, e.g. a 1080 px wide screen gives a 540
	      // px tall cover.
	      if (goodsListRequest.frontDataList.size() > 0) {
	    	  int width = getResources().getDisplayMetrics().widthPixels;
	    	  frontCoverView = new FrontCoverView(getActivity(), goodsListRequest.frontDataList, width, width / 2);
	    	  gridView.addHeaderView(frontCoverView);
	      }
	      adapter = new GoodsListAdapter(getActivity());
	      adapter.setData(goodsListRequest.goodsDataList);
	      gridView.setAdapter(adapter);
	      gridView.setOnItemClickListener(this);
	    
	      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	      layout.addView(gridView, params);
	      
	    } 
	  else if (data.error_code.equals(GetData.NO_PRODUCT)) {
	      ReLog.d(TAG, "NO_PRODUCT");
	      
	      if(gridView != null)layout.removeView(gridView);
	      if(noProductView != null)layout.removeView(noProductView);
	      noProductView = new ImageView(getActivity());
	      noProductView.setImageDrawable(ImageTool.getDrawable(getActivity(), "/no_product.png"));
	      noProductView.setVisibility(View.VISIBLE);
	      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	      layout.addView(noProductView, params);
	  }   

  } 
  StaggeredGridView gridView;
  @Override
  public void onCreatFragmentView(LinearLayout layout) {
	  ReLog.d(TAG, "onCreatFragmentView in GoodsListFragment");
	   requestGoodsListData();
  }
  
  public void onCreate(Bundle savedInstanceState){
	  super.onCreate(savedInstanceState);
	  // One HodoMAll per fragment, used for saved settings such as store_name and the cart URL.
	  mall = new HodoMAll(getActivity());
		ReLog.d(TAG, "onCreate");
		ReLog.d(TAG, "Parameter.isOtherPage = "+Params.isOtherPage);
  }
  
  @Override
	public void onDestroyView() {
		ReLog.d(TAG, "onDestroyView in GoodsListFragment");
		// Cleared so the next onResume, after the view is rebuilt, does not start a request of its
		// own.
		Params.isOpenedList = false;
		super.onDestroyView();
	}
	
  @Override
  public void onItemClick(AdapterView parent, View view,
      int position, long id) {
	  ReLog.d(TAG, "click arg2="+position);
				// A front cover header takes grid position 0, so item positions shift by one:
				// position 3 selects goods index 2.
				int delta = 0;
	  				if(frontCoverView != null)
						delta = 1;
	  				int select = position - delta;
    GoodsData data = (GoodsData)this.goodsListRequest.goodsDataList.get(select);
    ReLog.i(TAG, "select="+select);
    ReLog.d(TAG, "goods_id="+data.goods_id);
    ReLog.d(TAG, "goodsName="+data.goodsName);
    MallIndexActivity activity = (MallIndexActivity)getActivity();
    GoodsWebviewFragment fragment = new GoodsWebviewFragment();
    fragment.store_id = data.store_id;
    fragment.mdse_id = data.goods_id;
    activity.addFragmentOnView(fragment);
  }

  public void onResume()
  {
	  ReLog.d(TAG, "onResume in GoodsListFragment");
	  super.onResume();
	  ReLog.d(TAG, "isOpenedList="+Params.isOpenedList);
	  // Only resumes after the first one refresh the list and the cart count; the first one just
	  // sets the flag.
	  if (Params.isOpenedList){
		   requestGoodsListData();
	       titleView.rightButton.getCartNum();
	  }
	  Params.isOpenedList = true;
	  
  }
  
  public void requestGoodsListData()
  {
	  ReLog.d(TAG, "do request");
	    // Each call replaces goodsListRequest with a new request whose lists stay empty until its
	    // reply is parsed.
	    showProgress();
	    goodsListRequest = new GetGoodsListData(getActivity());
	    goodsListRequest.setListener(this);
	    goodsListRequest.start();
	  
  }
}
