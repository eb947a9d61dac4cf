/*
 * Turns two typed place names into transit directions shown as plain text. A submit click asks
 * Places autocomplete for departure predictions near a fixed box and shows them in a picker; the
 * pick then prompts for the destination the same way. After both picks, the two place ids are
 * resolved together, and a background thread queries the Directions web service with their
 * coordinates and posts the flattened step text to the result view. The ids and coordinates are
 * fields shared by these callbacks, so each step relies on the one before having stored its value.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.valnolix.bus.R;

public class Directions extends Fragment {
	/**
	 * Taken from the host activity in onAttach and used by both Places requests, so no request can
	 * start before attach.
	 */
	GoogleApiClient googleApiClient;
	MainActivity context;
	/**
	 * Filled by the picker dialogs, departure first and destination second.
	 */
	String deptPlaceId, destPlaceId;
	/**
	 * Written by the place-lookup callback and read afterwards by the GetDirection thread it
	 * starts.
	 */
	LatLng deptLatLng, destLatLng;

	public static final Directions newInstance() {
		Directions f = new Directions();
		return f;
	}

	public Directions() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.fragment_directions, container, false);

		Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(btnSubmit_Click);

		return rootView;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws.
		context = (MainActivity) activity;
		googleApiClient = context.googleApiClient;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	View.OnClickListener btnSubmit_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText edtDept = (EditText)getView().findViewById(R.id.edtDept);
			// The chain always starts with the departure (isDest false); the destination text is
			// read only once a departure has been picked.
			getAutocompletePlace(edtDept.getText().toString(), false);
		}
	};

	/**
	 * isDest picks the dialog title and which id field a pick fills; picking with isDest false
	 * re-enters this method with true to prompt for the destination.
	 */
	void getAutocompletePlace(String entered, final boolean isDest) {
		// LatLngBounds takes the southwest then the northeast corner; predictions are biased
		// toward that rectangle, and the null filter applies no place-type filter.
		PendingResult<AutocompletePredictionBuffer> result =
				Places.GeoDataApi.getAutocompletePredictions(googleApiClient, entered,
						new LatLngBounds(
								new LatLng(24.971435, 121.438003), new LatLng(25.108299, 121.607604)),
						null
				);
		result.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
			@Override
			public void onResult(AutocompletePredictionBuffer predictions) {
				// Descriptions and ids are copied into plain arrays so they stay usable after the
				// buffer is released below; with zero predictions the dialog simply has no items.
				String[] placeNames = new String[predictions.getCount()];
				final String[] placeIds = new String[predictions.getCount()];
				for (int i = 0; i < predictions.getCount(); i++) {
					AutocompletePrediction prediction = predictions.get(i);
					placeNames[i] = prediction.getDescription();
					placeIds[i] = prediction.getPlaceId();
				}
				predictions.release();

				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle(isDest ? "終點" : "起點");
				b.setItems(placeNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (!isDest) {
							deptPlaceId = placeIds[i];

							EditText edtDest = (EditText) getView().findViewById(R.id.edtDest);
							getAutocompletePlace(edtDest.getText().toString(), true);
						}
						else {
							destPlaceId = placeIds[i];
							getPlace();
						}
					}
				});
				b.show();
			}
		});
	}

	void getPlace() {
		// Both ids go in one request, and the returned places follow argument order, so index 0 is
		// the departure and index 1 the destination.
		Places.GeoDataApi.getPlaceById(googleApiClient, deptPlaceId, destPlaceId)
				.setResultCallback(new ResultCallback<PlaceBuffer>() {
					@Override
					public void onResult(PlaceBuffer places) {
						if (places.getStatus().isSuccess()) {
							deptLatLng = places.get(0).getLatLng();
							destLatLng = places.get(1).getLatLng();

							(new GetDirection()).start();
						}

						// Released whether or not the lookup succeeded; on failure no directions
						// request is made.
						places.release();
					}
				});
	}

	/**
	 * Runs the HTTP request off the main thread, reading the coordinates stored before start().
	 */
	class GetDirection extends Thread {
		@Override
		public void run() {
			String url = "http://maps.googleapis.com/maps/api/directions/json?";

			StringBuilder sb = new StringBuilder();
			// For a departure at (25.03, 121.5) this appends "origin=25.03,121.5", and the
			// destination follows the same pattern.
			sb.append("origin=").append(deptLatLng.latitude).append(",").append(deptLatLng.longitude);
			sb.append("&destination=").append(destLatLng.latitude).append(",").append(destLatLng.longitude);
			// alternatives=true lets several routes come back, and the loop below prints each one.
			sb.append("&mode=transit&region=tw&language=zh-TW&alternatives=true&sensor=true");

			url += sb.toString();

			HttpGet httpGetRequest = new HttpGet(url);
			String out = "";

			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetRequest);
				// Any status other than 200 leaves the result view unchanged.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResponse = EntityUtils.toString(httpResponse.getEntity());
					System.out.println(strResponse);

					JSONObject json = new JSONObject (strResponse);
					JSONArray routes = json.getJSONArray("routes");
					// Output shape: "route" and a newline per route, then "leg" per leg joined
					// directly to its first step's instruction, and each instruction ends with a
					// newline.
					for (int i=0; i < routes.length(); i++) {
						out += "route\n";
						JSONObject route = routes.getJSONObject(i);
						JSONArray legs = route.getJSONArray("legs");
						for (int j=0; j < legs.length(); j++) {
							out += "leg";
							JSONObject leg = legs.getJSONObject(j);
							JSONArray steps = leg.getJSONArray("steps");
							for (int k=0; k< steps.length(); k++) {
								JSONObject step = steps.getJSONObject(k);
								out += step.getString("html_instructions") + "\n";
							}
						}
					}

					// A final copy is needed for capture by the Runnable.
					final String o = out;

					// The TextView can only be touched on the UI thread.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The user may have left the screen while the request ran.
							if (getView() == null)
								return;
							TextView txtResult = (TextView) getView().findViewById(R.id.txtResult) ;
							txtResult.setText(o);
						}
					});
				}
			} catch (Exception e) {
				// Network and JSON errors, such as a missing "routes" key, are only logged.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Sends a screen-view hit on every start; the application object must be a MyApplication.
		Tracker t = ((MyApplication) getActivity().getApplication()).getTracker();
		t.setScreenName("路線規劃");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
