/* Stand-in for the Hodo banner SDK (an ad service, not served): a banner's callbacks. */
package com.alteto.listener;

public interface HodoADListener {
	void onGetBanner();

	void onBannerChange();

	void onFailed(String msg);
}
