/*
 * Stand-in for the Hodo banner SDK (an ad service, not served): a plain placeholder view. A
 * request with a key gets a banner at once; one without fails.
 */
package com.alteto;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.alteto.listener.HodoADListener;

public class HodoADView extends TextView {
	HodoADListener listener;
	boolean autoRefresh = true;
	int positionType;

	public HodoADView(Activity activity) {
		super(activity);
		setText("Hodo AD");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void setListener(HodoADListener listener) {
		this.listener = listener;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void setBannerPositionType(int positionType) {
		this.positionType = positionType;
	}

	public void requestAD(final String key) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (key == null || key.length() == 0)
					listener.onFailed("no key");
				else
					listener.onGetBanner();
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
