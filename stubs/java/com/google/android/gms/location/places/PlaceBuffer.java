/* Stand-in for Play services' PlaceBuffer (the Places stand-in's). */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * release() does nothing here, whereas the Play services buffer frees its data.
 */
public class PlaceBuffer implements Result {
	private final List<Place> places;
	private final Status status;

	PlaceBuffer(List<Place> places, Status status) {
		this.places = places;
		this.status = status;
	}

	public int getCount() {
		return places.size();
	}

	public Place get(int position) {
		return places.get(position);
	}

	public void release() {
	}

	@Override
	public Status getStatus() {
		return status;
	}
}
