/*
 * Writes a cart count into the badge and makes it visible, running on the UI thread through
 * runOnUiThread.
 */
package com.alteto.lib.mall.view;

import android.view.View;

final class CartNumUpdater implements Runnable {
	final CartIconView cartIcon;
	private final int cartNum;

	CartNumUpdater(CartIconView view, int cartNum) {
		cartIcon = view;
		this.cartNum = cartNum;
	}

	@Override
	public final void run() {
		 // Counts below 10 show as written, e.g. 7 as "7"; 10 or more, e.g. 12, show "N".
		 if (cartNum < 10) {
        	 cartIcon.cartNumText.setText(cartNum + "");
        	 cartIcon.cartNumText.setVisibility(View.VISIBLE);
         } else {
        	 cartIcon.cartNumText.setText("N");
        	 cartIcon.cartNumText.setVisibility(View.VISIBLE);
         }
	}
}
