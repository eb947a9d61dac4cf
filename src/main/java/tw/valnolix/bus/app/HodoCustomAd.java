/*
 * Wraps an external ad view as a custom banner for the mediation layer, forwarding that view's
 * load success or failure to the mediation listener and handing the view back as the banner. At
 * most one view is held; a new request or destroy() tears down the previous one first.
 */
package tw.valnolix.bus.app;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.alteto.HodoADView;
import com.alteto.listener.HodoADListener;

public class HodoCustomAd implements CustomEventBanner {
	HodoADView hodoAd = null;

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
								final Activity activity, String label, String serverParameter,
								AdSize adSize, MediationAdRequest mediationAdRequest, Object customEvent) {
		// Tears down the view from an earlier request before building a new one.
		if (hodoAd != null) {
			hodoAd.destroy();
			hodoAd = null;
		}

		hodoAd = new HodoADView(activity);
		hodoAd.setListener(new HodoADListener() {
			@Override
			public void onGetBanner() {
				// The loaded view itself is what mediation displays.
				listener.onReceivedAd(hodoAd);
			}

			@Override
			public void onBannerChange() { }

			@Override
			public void onFailed(String msg) {
				listener.onFailedToReceiveAd();
			}
		});
		hodoAd.setAutoRefresh(false);
		hodoAd.setBannerPositionType(8);
		// The server parameter from the mediation setup is passed through unchanged as the request
		// key.
		hodoAd.requestAD(serverParameter);
	}

	@Override
	public void destroy() {
		if (hodoAd != null) {
			hodoAd.destroy();
			hodoAd = null;
		}
	}
}
