/* Stand-in for the TWMAd SDK (an ad service, not served): what an ad is to its listener. */
package com.taiwanmobile.pt.adp.view;

public interface TWMAd {
	void loadAd(TWMAdRequest request);
}
