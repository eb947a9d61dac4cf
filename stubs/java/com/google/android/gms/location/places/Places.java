/*
 * Stand-in for Play services' Places API (play-services-places is not served at a version with
 * GEO_DATA_API). Its GeoDataApi answers autocomplete and place-by-id from the small place list
 * below; the results reach the callback on the main thread, as the real ones do.
 */
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Places {
	public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
			LocationServices.newApi("Places.GEO_DATA_API", new Api.zzc<LocationServices.Client>());
	public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API =
			LocationServices.newApi("Places.PLACE_DETECTION_API", new Api.zzc<LocationServices.Client>());

	/** The places it knows: id, name, latitude, longitude. */
	static final String[][] PLACE_LIST = {
			{"P1", "台北車站, 台北市中正區", "25.047760", "121.517070"},
			{"P2", "台北101, 台北市信義區", "25.033964", "121.564468"},
			{"P3", "台北市政府, 台北市信義區", "25.037531", "121.563680"},
			{"P4", "國立台灣大學, 台北市大安區", "25.017341", "121.539752"},
			{"P5", "松山機場, 台北市松山區", "25.069664", "121.552590"},
			{"P6", "板橋車站, 新北市板橋區", "25.014109", "121.463801"},
			{"P7", "淡水老街, 新北市淡水區", "25.170143", "121.439198"},
			{"P8", "士林夜市, 台北市士林區", "25.088020", "121.524150"},
	};

	public static final GeoDataApi GeoDataApi = new GeoDataApi();

	public static class GeoDataApi {
		/** The places whose name holds the text, those inside the bounds first. */
		public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
				GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
			List<AutocompletePrediction> inside = new ArrayList<AutocompletePrediction>();
			List<AutocompletePrediction> outside = new ArrayList<AutocompletePrediction>();
			for (String[] p : PLACE_LIST) {
				if (query.trim().length() == 0 || !p[1].toLowerCase().contains(query.trim().toLowerCase()))
					continue;
				LatLng latLng = new LatLng(Double.parseDouble(p[2]), Double.parseDouble(p[3]));
				(bounds == null || bounds.contains(latLng) ? inside : outside).add(new AutocompletePrediction(p[0], p[1]));
			}
			inside.addAll(outside);
			return new Answer<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(inside));
		}

		/** The places of the given ids, in their order; an unknown id fails the whole answer. */
		public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
			List<Place> places = new ArrayList<Place>();
			for (String id : placeIds) {
				for (String[] p : PLACE_LIST) {
					if (p[0].equals(id))
						places.add(new Place(new LatLng(Double.parseDouble(p[2]), Double.parseDouble(p[3]))));
				}
			}
			boolean found = places.size() == placeIds.length;
			return new Answer<PlaceBuffer>(new PlaceBuffer(found ? places : new ArrayList<Place>(),
					new Status(found ? 0 : 9011)));
		}
	}

	/** A result that is ready at once and reaches its callback through the main thread. */
	static class Answer<R extends Result> extends PendingResult<R> {
		private final R result;
		private boolean canceled;

		Answer(R result) {
			this.result = result;
		}

		@Override
		public R await() {
			return result;
		}

		@Override
		public R await(long time, TimeUnit unit) {
			return result;
		}

		@Override
		public void cancel() {
			canceled = true;
		}

		@Override
		public boolean isCanceled() {
			return canceled;
		}

		@Override
		public void setResultCallback(final ResultCallback<? super R> callback) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!canceled) callback.onResult(result);
				}
			});
		}

		@Override
		public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
			setResultCallback(callback);
		}
	}
}
