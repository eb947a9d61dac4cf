package com.alteto.lib.mall;

import com.alteto.lib.mall.httpRequest.GetData;
import com.alteto.lib.mall.httpRequest.GetDataListener;

/**
 * 商品有無檢查listener
 * */
final class ProductCheckListener implements GetDataListener {

    final HodoMAll mall;

    ProductCheckListener(HodoMAll paramHodoMAll){
    	this.mall = paramHodoMAll;
    }

    public final void onFailed(GetData paramGetData) {
    	if (mall.listener != null)
    		mall.listener.onPrepareFailed(paramGetData.error_msg);
    }

    /**
     * Only "000" and "201" are handled; any other code is ignored with no callback.
     */
    public final void onGetData(GetData paramGetData) {
		if (paramGetData.error_code.equals("000")) {
			ReLog.d(mall.TAG, "onGetData in HodoMall");
			Params.isHasProduct = true;
			if (mall.listener != null)
				mall.listener.onPrepare();

			// Set after onPrepare returns, so prepared is still false inside that callback. The
			// "201" branch never sets it.
			mall.prepared = true;
		} else if (paramGetData.error_code.equals("201")) {
			Params.isHasProduct = false;
			if (mall.listener != null)
				mall.listener.onNoProduct(paramGetData.error_msg + " when Start");

		}
    }
}
