/*
 * Logs a failed cart-count request, leaving the badge as it was, and passes a successful result's
 * cart_num to the icon view.
 */
package com.alteto.lib.mall.view;

import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.httpRequest.GetData;
import com.alteto.lib.mall.httpRequest.GetDataListener;

final class CartNumListener implements GetDataListener {
	final CartIconView cartIcon;

	CartNumListener(CartIconView view) {
		cartIcon = view;
	}

	@Override
	public final void onFailed(GetData result) {
		ReLog.e("GetCartNumData", "onFailed onGetData");
	}

	@Override
	public final void onGetData(GetData result) {
		ReLog.e("GetCartNumData", "getCartNum onGetData");
		// Assumes a GetCartNumData result, as set up in CartIconView.getCartNum.
		GetCartNumData data = (GetCartNumData) result;
		cartIcon.setCartNumOnUiThread(data.cart_num);
	}
}
