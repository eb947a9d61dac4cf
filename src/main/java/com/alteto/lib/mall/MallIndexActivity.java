/*
 * Hosts the mall's pages in one activity: it builds a full-screen container in code, registers it
 * as the fragment target with NavigationActivity, and picks the first page from the "action"
 * extra: 0 shows the goods list, 1 the cart web page, 2 the order web page. Any other value leaves
 * the container empty.
 */
package com.alteto.lib.mall;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alteto.lib.mall.goods.GoodsListFragment;
import com.alteto.lib.mall.util.ImageTool;
import com.alteto.lib.mall.webview.GoodsWebviewFragment;

public class MallIndexActivity  extends NavigationActivity {
	
	String TAG = "MallIndexActivity" ;
	RelativeLayout rootLayout ;
	
	FrameLayout fragmentContainer ;
	
	/**
	 * Fixed view id given to the container; setRootFragment and the push methods all target it.
	 */
	public static int FragmentDisplayViewId  =  9 ;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ReLog.d(  TAG ,   "MallIndexActivity onCreate"   );
		this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.creatRootView();

		/*
		 * setting fragment root
		 */
		this.setContentView(  rootLayout );
		this.setFragmentDisplayViewId(    this.fragmentContainer.getId()       );
		ImageTool.Init( this );
		
		
		// Assumes the launching intent carries extras; getExtras() returns null otherwise and
		// getInt would then throw. Launches from HodoMAll always set "action".
		Bundle bundle = getIntent().getExtras();
		int bundleAction = bundle.getInt("action");
		ReLog.d(  TAG , "action ="  + bundleAction  ) ;
		if( bundleAction ==  1 ) {
			this.openCart();
		} else if( bundleAction == 2 ){
			this.openOrder();
		}else if( bundleAction == 0 ){
			ReLog.d( TAG ,  "Parameter.isOtherPage = " + Params.isOtherPage  );
			
			GoodsListFragment goodsListFragment  = new GoodsListFragment();
			this.setRootFragment(    goodsListFragment   );
		}
		
	}



	/*
	 * create root view
	 */
	private void creatRootView( ){
		
		ReLog.d(  TAG ,   "creatRootView"   );
		// set the rootLayout
		rootLayout = new RelativeLayout(  this );
		rootLayout.setBackgroundColor( Color.WHITE);
		
		
		 fragmentContainer = new FrameLayout( this );
		 fragmentContainer.setBackgroundColor( Color.GRAY);
	     RelativeLayout.LayoutParams fragmentParams =  
	        	new RelativeLayout.LayoutParams(    RelativeLayout.LayoutParams.MATCH_PARENT  ,RelativeLayout.LayoutParams.MATCH_PARENT  );
	     fragmentContainer.setId(  FragmentDisplayViewId  );
	     rootLayout.addView(   fragmentContainer  , fragmentParams );

	}
	
	
	
	/**
	 * Builds the cart address from saved settings through a throwaway HodoMAll and sets it before
	 * the fragment is attached.
	 */
	public void openCart(){
		HodoMAll hodoMAll = new HodoMAll(this);
		GoodsWebviewFragment goodsWebviewFragment = new GoodsWebviewFragment();
		goodsWebviewFragment.url = hodoMAll.getshopping_cart_url();
		this.setRootFragment(   goodsWebviewFragment );
	}
	
	public void openOrder(){
		// Marks the order page so the Back handler treats it as an other page.
		Params.isOtherPage = true ;
		HodoMAll hodoMAll = new HodoMAll(this);
		GoodsWebviewFragment goodsWebviewFragment = new GoodsWebviewFragment();
		goodsWebviewFragment.url = hodoMAll.getorder_url();
		this.setRootFragment(   goodsWebviewFragment );
	}
}
