/*
 * Handles the result of looking up this device's record on Parse. When the record exists, its
 * location is refreshed and saved, and LocationSaveCallback completes the flow. When the lookup
 * reports OBJECT_NOT_FOUND, a new Device object is built and saved, and DeviceSaveCallback
 * completes the flow. Both callbacks end by linking the installation and calling
 * HodoAdApplication.onDeviceSaved. Any other error is only logged.
 */
package com.alteto.lib.ad;

import android.location.Location;

import com.alteto.lib.util.ReLog;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

final class DeviceUpdateCallback implements GetCallback {
	final HodoAdApplication app;

	DeviceUpdateCallback(HodoAdApplication app) {
		this.app = app;
	}

	public final void done(ParseObject deviceObjectOnParse, ParseException e) {
		if (e == null) {
			ReLog.d("HodoAdApplication", "object exists");
			final Location location = app.locationHelper.getLocation();
			// Without a location nothing is saved, so neither save callback runs and onDeviceSaved
			// is not reached on this path.
			if (location != null) {
				ReLog.d("HodoAdApplication", "location!=null");
				deviceObjectOnParse.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
				deviceObjectOnParse.saveInBackground(new LocationSaveCallback(this, deviceObjectOnParse));
			} else {
				ReLog.w("HodoAdApplication", "location ==null");
			}
		} else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
			ReLog.d("HodoAdApplication", "object doesn't exist");
			final ParseObject newDeviceObject = new ParseObject("Device");

			// The device token is copied only when the installation has one. The MAC address is
			// always written, and the location only when available, so a new record can be saved
			// without a location.
			if (ParseInstallation.getCurrentInstallation().getString("deviceToken") != null) {
				newDeviceObject.put("deviceToken", ParseInstallation.getCurrentInstallation().getString("deviceToken"));
			}

			newDeviceObject.put("macAddress", Parameter.getMacAddress(app.getApplicationContext()));

			Location location = app.locationHelper.getLocation();
			if (location != null) {
				ReLog.d("HodoAdApplication", "location!=null");
				newDeviceObject.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
			} else {
				ReLog.w("HodoAdApplication", "location==null");
			}

			ReLog.d("HodoAdApplication", "save Device on Parse");
			newDeviceObject.saveInBackground(new DeviceSaveCallback(this, newDeviceObject));
		} else {
			ReLog.d("HodoAdApplication", "error in updateDeviceOnParse():" + e);
		}
	}
}
