package com.alteto.lib.mall.goods;

import android.view.View;

import com.alteto.lib.mall.MallIndexActivity;
import com.alteto.lib.mall.webview.GoodsWebviewFragment;

final class CartClickListener implements View.OnClickListener
{
	
	final GoodsListFragment fragment;

	CartClickListener(GoodsListFragment paramGoodsListFragment)
	  {
	    this.fragment = paramGoodsListFragment;
	  }

  /**
   * Opens a web view fragment on the cart URL from the fragment's HodoMAll. That field must
   * already be set by onCreate.
   */
  public final void onClick(View paramView)
  {
    MallIndexActivity activity = (MallIndexActivity)fragment.getActivity();
    GoodsWebviewFragment localWebviewFragment = new GoodsWebviewFragment();
    localWebviewFragment.url = fragment.mall.getshopping_cart_url();
    activity.addFragmentOnView(localWebviewFragment);
  }
}
