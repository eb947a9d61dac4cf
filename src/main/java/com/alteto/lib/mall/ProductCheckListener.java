/*
 * Receives the product check result: SUCCESS marks products available, calls onPrepare and sets
 * the mall's prepared flag; NO_PRODUCT clears the flag and calls onNoProduct; any other code does
 * nothing.
 */
package com.alteto.lib.mall;

import com.alteto.lib.mall.httpRequest.GetData;
import com.alteto.lib.mall.httpRequest.GetDataListener;

/**
 * 商品有無檢查listener
 * */
final class ProductCheckListener implements GetDataListener {

    final HodoMAll mall;

    ProductCheckListener(HodoMAll mall){
    	this.mall = mall;
    }

    public final void onFailed(GetData data) {
    	if (mall.listener != null)
    		mall.listener.onPrepareFailed(data.error_msg);
    }

    public final void onGetData(GetData data) {
		if (data.error_code.equals(GetData.SUCCESS)) {
			ReLog.d(mall.TAG, "onGetData in HodoMall");
			Params.isHasProduct = true;
			if (mall.listener != null)
				mall.listener.onPrepare();

			// Set after the callback, so onPrepare still sees the old prepared value.
			mall.prepared = true;
		} else if (data.error_code.equals(GetData.NO_PRODUCT)) {
			Params.isHasProduct = false;
			if (mall.listener != null)
				mall.listener.onNoProduct(data.error_msg + " when Start");

		}
    }
}
