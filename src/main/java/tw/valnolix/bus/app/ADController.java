/*
 * Wraps one banner ad view: requestAD builds it with the stored ad unit key and loads a request
 * into a given layout, resumeView moves that same view into another layout, and destroy releases
 * it. Exceptions in each step are printed, not rethrown.
 */
package tw.valnolix.bus.app;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ADController {
	private static final String TAG = "ADController";
	Context context;
	AdView adView;
	String key;
	LinearLayout layout;
	
	public ADController(Context context, String key) {
		this.context = context;
		this.key = key;
		Log.d(TAG, "AdMob Key -> " + key);
	}
	
	public void requestAD(LinearLayout layout) {
		try {
			adView = new AdView(context);
			adView.setAdUnitId(key);
			adView.setAdSize(AdSize.SMART_BANNER);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If adView is null or has no parent, the cast or call throws, and the catch falls back to a
	 * fresh request into the emptied layout.
	 */
	public void resumeView(LinearLayout layout) {
		try {
			((ViewGroup)adView.getParent()).removeView(adView);
			layout.addView(adView);
		} catch(Exception e) {
			e.printStackTrace();
			layout.removeAllViews();
			requestAD(layout);
		}
	}
	
	public void destroy() {
		try {
			if(adView != null) {
				adView.destroy();
				adView = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
