/*
 * Shows public bike rental stations on a Google Map, with a segmented toggle between rent and
 * return views. onCreateView checks Play Services, picks a starting camera position from the
 * current location and the app region, then starts a GetBikeStations thread that queries the
 * server off the main thread. Results come back through the handler, which adds two hidden markers
 * per station to rentMarkers and returnMarkers and fills locations for the tip text; checking the
 * rent button then shows one set. The progress dialog is shown before the query and dismissed on
 * success, on failure or in onDestroy.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;
import java.util.LinkedList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BikeStation;
import tw.valnolix.bus.api.BusServer;

public class PublicBike extends Fragment {

	Activity context;
	GoogleMap map;
	
	/**
	 * Set from the fragment arguments in onCreate or from MainActivity in onCreateView, and passed
	 * to each station to build its location text; it may stay null.
	 */
	Location currentLoc = null;
	/**
	 * Station name to location text, filled when markers are built; a later station with the same
	 * name overwrites the earlier entry, and marker clicks read it by marker title.
	 */
	HashMap<String, String> locations = new HashMap<String,String>();  
	
	/**
	 * Kept in step with returnMarkers: each station adds one marker to each list at the same
	 * position, so the toggle only flips visibility instead of rebuilding markers.
	 */
	LinkedList<Marker> rentMarkers = new LinkedList<Marker>();
	LinkedList<Marker> returnMarkers = new LinkedList<Marker>();

	SegmentedGroup segQueryType;
	TextView txtTips;
	
	ProgressDialog pd;
	/**
	 * Created with the fragment, so it posts to the thread that constructed it; the query thread
	 * uses it for all map, dialog and toast work.
	 */
	Handler handler = new Handler();

	public PublicBike() {
	}

	public final static PublicBike newInstance() {
		PublicBike fragment = new PublicBike();
		return fragment;
	}
	
	/**
	 * The location travels in the arguments, so a recreated fragment has it too. onCreate sets
	 * currentLoc from it, but onCreateView replaces it when the host is a MainActivity.
	 */
	public final static PublicBike newInstanceWithLocation(final Location location)  {
		PublicBike fragment = new PublicBike();
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("LOCATION", location);
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onAttach runs before onCreate, so context is already set when the dialog is built below.
		if (getArguments() != null)
			currentLoc = getArguments().getParcelable("LOCATION");
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("查詢租賃站資訊中...");
		pd.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_public_bike,
				container, false);

		// Any host that is not a MainActivity is cast to ActionBarActivity to set the title, so
		// the host must be one of the two.
		if (context instanceof MainActivity)
			((MainActivity) context).onSectionAttached(5);
		else
			((ActionBarActivity) context).getSupportActionBar().setTitle("公共自行車");
		
		if (checkGooglePlayServiceAvailable()) {

			// Not cancelable; both result paths in GetBikeStations dismiss it, and so does onDestroy.
			pd.show();
			// A view rebuilt from the back stack gets a new map, so the old map's markers go.
			rentMarkers.clear();
			returnMarkers.clear();
			
			txtTips = (TextView)rootView.findViewById(R.id.txtTips);
			
			segQueryType = (SegmentedGroup)rootView.findViewById(R.id.segQueryType);
			segQueryType.setOnCheckedChangeListener(segQueryType_CheckedChange);
			
			map = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			map.setOnMarkerClickListener(marker_onClick);
			map.setMyLocationEnabled(true);
			
			// Fallback camera centres for the three city regions.
			LatLng tpLatLng = new LatLng(25.048222, 121.520526);
			LatLng tcLatLng = new LatLng(24.155525, 120.66304);
			LatLng khLatLng = new LatLng(22.631386, 120.301951);
			LatLng currentLatLng = null;
			
			if (context instanceof MainActivity)
				currentLoc = ((MainActivity) context).getCurrentLocation();
			
			// With no location these stay 0, so the distance checks below measure from latitude 0,
			// longitude 0, which is far more than 80 km from each of the three centres and sends
			// the camera to the region's city.
			double lo = 0;
			double la = 0;
			
			if (currentLoc != null) {
				lo = currentLoc.getLongitude();
				la = currentLoc.getLatitude();
				currentLatLng = new LatLng(la, lo);
			}
			
			// Regions 1, 5 and 8 recentre on their city when the user is more than 80 km from it;
			// e.g. a user at the Kaohsiung centre with appRegion 1 is about 296 km from the Taipei
			// centre, so the camera goes to Taipei. Regions 0 and 10 keep the user's position and
			// fall back to Taipei only when none is known.
			if (APP.appRegion == 1) { //taipei region, but out of scope
				if (PublicBike.distFrom(la, lo, tpLatLng.latitude, tpLatLng.longitude) > 80000)
					currentLatLng = tpLatLng;
			}
			else if (APP.appRegion == 5) { //taichung region, but out of scope
				if (PublicBike.distFrom(la, lo, tcLatLng.latitude, tcLatLng.longitude) > 80000)
					currentLatLng = tcLatLng;
			}
			else if (APP.appRegion == 8) { //kaohsiung region, but out of scope
				if (PublicBike.distFrom(la, lo, khLatLng.latitude, khLatLng.longitude) > 80000)
					currentLatLng = khLatLng;
			}
			else if (APP.appRegion == 0 || APP.appRegion == 10) {
				if (currentLatLng == null)
					currentLatLng = tpLatLng;
			}
			
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 15);
			map.moveCamera(cameraUpdate);
			
			new GetBikeStations().start();
		}
		
		return rootView;
	}

	@Override
    public void onStart() {
        super.onStart();

    	Tracker tracker = ((MyApplication)getActivity().getApplication()).getTracker();		
		tracker.setScreenName("公共自行車");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());     
		
		// Registers this fragment as the host's current fragment each time it starts.
		if (context instanceof MainActivity)
			((MainActivity)context).fragment = this;
    }
	
	@Override
	public void onDestroy() {
		// Dismissing here keeps the non-cancelable spinner from outliving the fragment if the
		// query thread has not finished.
		pd.dismiss();
		super.onDestroy();
	}

	GoogleMap.OnMarkerClickListener marker_onClick = new GoogleMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Markers are titled with the station name, so this finds that station's location
			// text; returning false keeps the map's default click handling, which shows the
			// marker's info window.
			String location = locations.get(marker.getTitle());
			
			if (location != null)
				txtTips.setText(location);
			
			return false;
		}
	};
	
	RadioGroup.OnCheckedChangeListener segQueryType_CheckedChange = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any id other than btnRent shows the return markers and hides the rent markers.
			switch(checkedId) {
				case R.id.btnRent:
					for(Marker marker : rentMarkers)
						marker.setVisible(true);
					
					for(Marker marker : returnMarkers)
						marker.setVisible(false);
					
					break;

				default:
					for(Marker marker : rentMarkers)
						marker.setVisible(false);
					
					for(Marker marker : returnMarkers)
						marker.setVisible(true);
					
					break;
			}
		}
	};

	/** 檢查是否安裝 Google Play Service , OK, 回傳 true */
	boolean checkGooglePlayServiceAvailable() {
		boolean ok;

		// check if Google Play Service (GPS) is availble
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);

		if (resultCode == ConnectionResult.SUCCESS)
			ok = true;
		else {
			ok = false;

			// GPS is not available... check if the reason is solvable...
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
					context, 0);

			if (dialog != null)
				dialog.show();
		}

		return ok;
	}

	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6371 km, with arguments in
	 * degrees; for the Taipei and Kaohsiung centres above it gives about 296,000 m.
	 */
	public static double distFrom(double lat1, double lng1, double lat2,
			double lng2) {
		double earthRadius = 6371000; // meters
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return earthRadius * c;
	}

    private class GetBikeStations extends Thread {

		@Override
        public void run() {
			try {
				BusServer busServer = new BusServer(context, APP.appRegion);
				int queryRegion;
				
				// Region 10 is queried as region 0, while BusServer itself is still built with the
				// unmapped region.
				if (APP.appRegion == 10)
					queryRegion = 0;
				else
					queryRegion = APP.appRegion;
				
				final BikeStation[] stations = busServer.bikeQuery(queryRegion);
				
				// A null result is turned into an exception so it takes the same error path as a
				// failed query.
				if (stations != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Icons are cached by marker text for this batch, so stations with
							// identical labels share one BitmapDescriptor instead of each
							// rendering a new bitmap.
							HashMap<String, BitmapDescriptor> bmpPool = new HashMap<String, BitmapDescriptor>();
							IconGenerator ig = new IconGenerator(context);
							LatLng latLng;
							String markerText;
							BitmapDescriptor bd;
							Bitmap bmp;
							Marker rentMarker, returnMarker;
							
							for (BikeStation station : stations) {
								locations.put(station.name, station.getLocation(currentLoc));
								latLng = new LatLng(station.latitude, station.longitude);
								
								markerText = station.getMarkerText(true);
								bd = bmpPool.get(markerText);
								
								if (bd == null) {
									ig.setStyle(station.getMarkerStyle(true));
									bmp = ig.makeIcon(station.getMarkerText(true));
									bd = BitmapDescriptorFactory.fromBitmap(bmp);
									
									bmpPool.put(markerText, bd);
								}								
								
								// Both markers start hidden; checking btnRent after the loop fires
								// the listener that shows the rent set.
								rentMarker = map.addMarker(new MarkerOptions()
								.position(latLng)
								.title(station.name)
								.snippet(station.getAvailableInfo())
								.icon(bd)
								.visible(false));
								
								rentMarkers.add(rentMarker);
								
								// The return marker uses the false variant of text and style, with
								// its own cache entry keyed by that text.
								markerText = station.getMarkerText(false);
								bd = bmpPool.get(markerText);
								
								if (bd == null) {
									ig.setStyle(station.getMarkerStyle(false));
									bmp = ig.makeIcon(markerText);
									bd = BitmapDescriptorFactory.fromBitmap(bmp);
									
									bmpPool.put(markerText, bd);
								}								
								
								returnMarker = map.addMarker(new MarkerOptions()
								.position(latLng)
								.title(station.name)
								.snippet(station.getAvailableInfo())
								.icon(bd)
								.visible(false));
								
								returnMarkers.add(returnMarker);
							}
							
							pd.dismiss();
							segQueryType.check(R.id.btnRent);
						}
					});		
				}
				else 
					throw new Exception();
			}
			catch (Exception e) {
				e.printStackTrace();
				
				// Every failure, including the null result above, ends here and is reported with
				// the same long toast.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(context, "發生錯誤，請檢查網路連線，或稍後重試", Toast.LENGTH_LONG).show();
					}
				});		
			}
        }
    }
}
