/* Stand-in for Play services' AutocompletePredictionBuffer (the Places stand-in's). */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * Always reports success, and release() frees nothing, unlike the Play services buffer.
 */
public class AutocompletePredictionBuffer implements Result {
	private final List<AutocompletePrediction> predictions;

	AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
		this.predictions = predictions;
	}

	public int getCount() {
		return predictions.size();
	}

	public AutocompletePrediction get(int position) {
		return predictions.get(position);
	}

	public void release() {
	}

	@Override
	public Status getStatus() {
		return new Status(0);
	}
}
