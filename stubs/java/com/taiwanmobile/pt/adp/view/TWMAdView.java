/*
 * Stand-in for the TWMAd SDK's banner (an ad service, not served): a plain placeholder view. A
 * request with an ad id is filled at once; one without is refused, as an invalid request.
 */
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class TWMAdView extends TextView implements TWMAd {
	final String adId;
	TWMAdViewListener listener;

	public TWMAdView(Activity activity, TWMAdSize size, String adId) {
		super(activity);
		this.adId = adId;
		setText("TWMAd");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void setAdListener(TWMAdViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd(TWMAdRequest request) {
		answer(this, adId, listener);
	}

	public void destroy() {
		listener = null;
	}

	static void answer(final TWMAd ad, final String adId, final TWMAdViewListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (adId == null || adId.length() == 0)
					listener.onFailedToReceiveAd(ad, TWMAdRequest.ErrorCode.INVALID_REQUEST);
				else
					listener.onReceiveAd(ad);
			}
		});
	}
}
