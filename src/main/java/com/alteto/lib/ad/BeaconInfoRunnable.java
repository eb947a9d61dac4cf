/*
 * Sends the application's current target beacon through its beacon-info method when run.
 */
package com.alteto.lib.ad;

final class BeaconInfoRunnable implements Runnable {
	final HodoAdApplication app;
	BeaconInfoRunnable(HodoAdApplication app) {
		this.app = app;
	}

	public final void run() {
		app.sendBeaconInfo(app.targetBeacon);
	}
	
}
