/* Stand-in for the TWMAd SDK (an ad service, not served): an ad's callbacks. */
package com.taiwanmobile.pt.adp.view;

public interface TWMAdViewListener {
	void onReceiveAd(TWMAd ad);

	void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode);

	void onPresentScreen(TWMAd ad);

	void onDismissScreen(TWMAd ad);

	void onLeaveApplication(TWMAd ad);
}
