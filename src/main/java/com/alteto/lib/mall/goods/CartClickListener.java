/*
 * Opens the shopping cart: a click builds a GoodsWebviewFragment pointed at the mall's cart URL
 * and adds it through the hosting activity, which must be a MallIndexActivity or the cast fails.
 */
package com.alteto.lib.mall.goods;

import android.view.View;

import com.alteto.lib.mall.MallIndexActivity;
import com.alteto.lib.mall.webview.GoodsWebviewFragment;

final class CartClickListener implements View.OnClickListener
{
	
	final GoodsListFragment fragment;

	CartClickListener(GoodsListFragment fragment)
	  {
	    this.fragment = fragment;
	  }

  public final void onClick(View view)
  {
    MallIndexActivity activity = (MallIndexActivity)fragment.getActivity();
    GoodsWebviewFragment webviewFragment = new GoodsWebviewFragment();
    webviewFragment.url = fragment.mall.getshopping_cart_url();
    activity.addFragmentOnView(webviewFragment);
  }
}
