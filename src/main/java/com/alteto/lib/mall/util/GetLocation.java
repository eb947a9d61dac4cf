/*
 * Looks up a one-off device location through the platform LocationManager, preferring the network
 * provider and never reading from GPS. getLocation picks the best enabled provider for fine
 * accuracy at low power and registers this object for updates on the main looper. It then returns
 * that provider's last known fix, or null. The listener callbacks are empty, so every answer comes
 * from getLastKnownLocation at call time. The latitude and longitude getters each run a fresh
 * lookup, and destory unregisters the listener and drops the manager.
 */
package com.alteto.lib.mall.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alteto.lib.mall.ReLog;

public class GetLocation implements LocationListener {

	Location location;
	Context context;
	Criteria criteria;
	/**
	 * Set by each getLocation call and cleared by destory, so null means no update request is
	 * currently held through it.
	 */
	private LocationManager locationManager;

	public GetLocation(Context context) {
		this.context = context;
	}

	public void destory() {
		ReLog.e("GPS", "GetLocation destory");
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	/**
	 * Returns null when no provider is enabled, when the best one is GPS and the network provider
	 * is off, when the best one has any other name, or when the chosen provider has no cached fix.
	 */
	public Location getLocation() {
		location = null;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// Passing true limits the choice to enabled providers, so null here means none is enabled
		// and the method falls through to return null.
		String provider = locationManager.getBestProvider(criteria, true);
		ReLog.d("GPS", "provider=" + provider);
		if (provider != null) {
			if (provider.equals(LocationManager.NETWORK_PROVIDER)
					|| provider.equals(LocationManager.PASSIVE_PROVIDER)) {
				// Asks for updates at most every 1000 ms with no minimum distance, delivered on
				// the main looper, so the calling thread needs no looper of its own.
				locationManager.requestLocationUpdates(provider, 1000, 0, this,
						Looper.getMainLooper());
				location = locationManager.getLastKnownLocation(provider);
				if (location == null) {
					ReLog.d("GPS", "location==null");
				} else {
					ReLog.d("GPS", "location!=null");
					ReLog.d("GPS", "latitude=" + location.getLatitude());
					ReLog.d("GPS", "longitude=" + location.getLongitude());
				}
			} else if (provider.equals(LocationManager.GPS_PROVIDER)) {
				// gps itself is not used; fall back to the network provider
				if (locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					// Same 1000 ms, 0 m request as above, now bound to the network provider by
					// name rather than the chosen one.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 1000, 0, this,
							Looper.getMainLooper());
					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location == null) {
						ReLog.d("GPS", "location==null");
					} else {
						ReLog.d("GPS", "location!=null");
						ReLog.d("GPS", "latitude=" + location.getLatitude());
						ReLog.d("GPS", "longitude=" + location.getLongitude());
					}
				} else {
					ReLog.d("GPS",
							"user only permit gps ,we don't use it to fetch location");
				}
			}
		}
		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Runs a full getLocation lookup, which registers the listener again, and returns 0.0 when no
	 * location comes back.
	 */
	public Double getLocationLatitude(Context context) {
		Double location_latitude = 0.0;
		Location location = getLocation();
		if (location != null) {
			location_latitude = location.getLatitude();
		}
		return location_latitude;
	}

	/**
	 * Reads longitude the same way; calling both getters makes two separate lookups, which can
	 * return different fixes.
	 */
	public Double getLocationLongitude(Context context) {
		Double location_longitude = 0.0;
		Location location = getLocation();
		if (location != null) {
			location_longitude = location.getLongitude();
		}
		return location_longitude;
	}

}
