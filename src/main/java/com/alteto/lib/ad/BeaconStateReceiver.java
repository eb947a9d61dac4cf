/*
 * Reacts to broadcasts with the action "MY_HODO_BEACON" by switching detection and ad requests on
 * or off according to the "STATE" extra. The branches are checked in order, and at most one of
 * them runs. The application's requestEnabled flag records the outcome, and the "disable" branch
 * reads it. As a result, disabling only happens after one of the "enable" branches has set it to
 * true.
 */
package com.alteto.lib.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BeaconStateReceiver extends BroadcastReceiver {
	final HodoAdApplication app;

	BeaconStateReceiver(HodoAdApplication app) {
		this.app = app;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("MY_HODO_BEACON".equals(intent.getAction())) {
			if (intent.getStringExtra("STATE").equals("enable")&&app.mainDetectEnabled == true) {
				app.startMainDetect();
				app.startRequests();
				app.requestEnabled = true;
			} else if (intent.getStringExtra("STATE").equals("disable") && app.requestEnabled == true) {
				app.postLog( "disable " + app.getApplicationContext().getPackageName());
				app.regionBootstrap.disable();
				app.requestEnabled = false;
			} else if (intent.getStringExtra("STATE").equals("enable") && HodoAdApplication.broadcastSent == true) {
				app.postLog( "enable " + app.getApplicationContext().getPackageName());
				app.startDetect();
				HodoAdApplication.stopRequests();
				app.requestEnabled = true;
			}
		}
	}
}
