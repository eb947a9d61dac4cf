package com.alteto.lib.mall;

import com.alteto.lib.mall.httpRequest.GetData;
import com.alteto.lib.mall.httpRequest.GetDataListener;
import com.alteto.lib.mall.prepare.HodoMallInit;

final class PrefixInitListener
  implements GetDataListener
{
  final HodoMAll mall;

  PrefixInitListener(HodoMAll mall)
  {
    this.mall = mall;
  }

  public final void onFailed(GetData data ){
	  if (mall.listener != null)
		  mall.listener.onPrepareFailed(data.error_msg);
  }

  public final void onGetData(GetData data)
  {
	HodoMallInit init = (HodoMallInit)data;
	ReLog.d(mall.TAG, "init onGetData " + init.prefix_url);
	// An empty prefix_url saves nothing, does not start the mall and reports the failure.
	// Otherwise the prefix is saved before startMall runs.
	if (init.prefix_url.length() > 0) {
		mall.saveSetting("prefix_url", init.prefix_url);

		mall.startMall();
	} else if (mall.listener != null)
		mall.listener.onPrepareFailed(init.error_msg);
  }
}
