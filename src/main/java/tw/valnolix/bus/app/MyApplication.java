package tw.valnolix.bus.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import tw.valnolix.bus.R;

/**
 * Holds the one analytics Tracker that every screen reports to.
 */
public class MyApplication extends Application {
	private Tracker tracker;

	synchronized public Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		}
		return tracker;
	}
}
