/*
 * Runs after an existing Device record has been saved with a new location. It points the current
 * installation at that record, saves the installation in the background, and then tells the
 * application that the device was saved.
 */
package com.alteto.lib.ad;

import com.alteto.lib.util.ReLog;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.SaveCallback;

final class LocationSaveCallback implements SaveCallback {
	final DeviceUpdateCallback deviceCallback;
	private final ParseObject deviceObject;

	LocationSaveCallback(DeviceUpdateCallback deviceCallback, ParseObject deviceObject) {
		this.deviceCallback = deviceCallback;
		this.deviceObject = deviceObject;
	}

	/**
	 * The exception is ignored, so the installation is linked and onDeviceSaved is called even if
	 * the save failed.
	 */
	public final void done(ParseException e) {
		ReLog.d("HodoAdApplication", "Device object saved");
		ParseInstallation.getCurrentInstallation().put("device", deviceObject);
		ParseInstallation.getCurrentInstallation().saveInBackground();
		HodoAdApplication.onDeviceSaved(deviceCallback.app);
	}

}
