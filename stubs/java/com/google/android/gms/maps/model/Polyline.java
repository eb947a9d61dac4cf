/* Stand-in for Google Maps' Polyline: a line's points and whether it shows. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private boolean visible = true;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
