/*
 * Stand-in for the TWMAd SDK's interstitial (an ad service, not served): loads as the banner
 * stand-in does; show() tells the listener the screen is presented.
 */
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;

public class TWMInterstitialAd implements TWMAd {
	final String adId;
	TWMAdViewListener listener;

	public TWMInterstitialAd(Activity activity, String adId) {
		this.adId = adId;
	}

	public void setAdListener(TWMAdViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd(TWMAdRequest request) {
		TWMAdView.answer(this, adId, listener);
	}

	public void show() {
		if (listener != null) listener.onPresentScreen(this);
	}
}
