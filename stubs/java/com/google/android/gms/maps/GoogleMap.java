/*
 * Stand-in for Google Maps' GoogleMap (a renderer; play-services-maps is not served at a version
 * with SupportMapFragment.getMap()). It keeps the markers, polylines and camera it is given, calls
 * the OnMapLoadedCallback once its placeholder view is laid out, and draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	/** What the map holds, for those who look at it in place of a picture (tests, the start command). */
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	public CameraUpdate camera;
	public boolean myLocationEnabled;

	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private boolean loaded;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (loaded) onLoaded();
	}

	/** A tap on a marker, as the user's finger would give it. */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	void onLoaded() {
		loaded = true;
		OnMapLoadedCallback callback = mapLoadedCallback;
		mapLoadedCallback = null;
		if (callback != null) callback.onMapLoaded();
	}
}
