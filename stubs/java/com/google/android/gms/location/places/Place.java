/* Stand-in for Play services' Place (the Places stand-in's). */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
	private final LatLng latLng;

	Place(LatLng latLng) {
		this.latLng = latLng;
	}

	public LatLng getLatLng() {
		return latLng;
	}
}
