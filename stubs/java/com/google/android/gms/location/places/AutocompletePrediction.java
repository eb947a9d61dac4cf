/* Stand-in for Play services' AutocompletePrediction (the Places stand-in's). */
package com.google.android.gms.location.places;

public class AutocompletePrediction {
	private final String placeId, description;

	AutocompletePrediction(String placeId, String description) {
		this.placeId = placeId;
		this.description = description;
	}

	public String getPlaceId() {
		return placeId;
	}

	public String getDescription() {
		return description;
	}
}
