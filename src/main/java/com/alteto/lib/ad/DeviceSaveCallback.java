/*
 * Finishes the creation of a new Device record. Once the record's save completes, the current
 * installation is linked to it along with the MAC address, and the application is notified that
 * the device was saved.
 */
package com.alteto.lib.ad;

import com.alteto.lib.util.ReLog;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.SaveCallback;

final class DeviceSaveCallback implements SaveCallback {
	final DeviceUpdateCallback deviceCallback;
	private final ParseObject deviceObject;

	DeviceSaveCallback(DeviceUpdateCallback deviceCallback, ParseObject deviceObject) {
		this.deviceCallback = deviceCallback;
		this.deviceObject = deviceObject;
	}

	/**
	 * The exception is not inspected, so the installation is updated and onDeviceSaved runs
	 * whether or not the save reported an error.
	 */
	public final void done(ParseException e) {
		ReLog.d("HodoAdApplication", "save deviceObject with Installation");
		ParseInstallation.getCurrentInstallation().put("macAddress", Parameter.getMacAddress(deviceCallback.app.getApplicationContext()));
		ParseInstallation.getCurrentInstallation().put("device", deviceObject);
		ParseInstallation.getCurrentInstallation().saveInBackground();
		HodoAdApplication.onDeviceSaved(deviceCallback.app);
	}
}
