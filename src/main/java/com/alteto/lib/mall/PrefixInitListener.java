package com.alteto.lib.mall;

import com.alteto.lib.mall.httpRequest.GetData;
import com.alteto.lib.mall.httpRequest.GetDataListener;
import com.alteto.lib.mall.prepare.HodoMallInit;

final class PrefixInitListener
  implements GetDataListener
{
  final HodoMAll mall;

  PrefixInitListener(HodoMAll paramHodoMAll)
  {
    this.mall = paramHodoMAll;
  }

  public final void onFailed(GetData paramGetData ){
	  if (mall.listener != null)
		  mall.listener.onPrepareFailed(paramGetData.error_msg);
  }

  public final void onGetData(GetData paramGetData)
  {
	HodoMallInit localHodoMallInit = (HodoMallInit)paramGetData;
	ReLog.d(mall.TAG, "init onGetData " + localHodoMallInit.prefix_url);
	// An empty prefix_url saves nothing, does not start the mall and reports the failure.
	// Otherwise the prefix is saved before startMall runs.
	if (localHodoMallInit.prefix_url.length() > 0) {
		mall.saveSetting("prefix_url", localHodoMallInit.prefix_url);

		mall.startMall();
	} else if (mall.listener != null)
		mall.listener.onPrepareFailed(localHodoMallInit.error_msg);
  }
}
