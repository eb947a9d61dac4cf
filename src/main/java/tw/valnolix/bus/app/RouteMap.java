/*
 * Shows one bus route on a Google map as two switchable directions, each with its own stop
 * markers, polyline and car markers. The factory methods pack the route and an optional focus stop
 * into the arguments, and onCreate reads them back. onCreateView then builds every marker and both
 * polylines hidden. Visibility is decided only in resetMarkerStatus, which reads the shared flags
 * showForward, showStops and showCars; the direction control and the options menu change those
 * flags and call it. Once the map has loaded, the camera either frames all stops or zooms to the
 * focus stop.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.LinkedList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusUtil;
import tw.valnolix.bus.api.Car;
import tw.valnolix.bus.api.Route;
import tw.valnolix.bus.api.Stop;
import tw.valnolix.bus.app.widget.BottomBarSegmented;

public class RouteMap extends Fragment {
	
	ActionBarActivity context;
	TextView txtDirection;
	GoogleMap map;
	
	// Route
	Route _route;
	/**
	 * Stop to highlight and zoom to; it is null when the fragment was made with the one-argument
	 * factory, and the camera then frames the whole route.
	 */
	Stop focusStop;
	
	/**
	 * Stop markers split by direction; they are filled once in onCreateView and afterwards only
	 * shown or hidden, never re-created.
	 */
	LinkedList<Marker>  forwardStops = new LinkedList<Marker>();
	LinkedList<Marker>  backwardStops = new LinkedList<Marker>();
	Polyline forwardLine, backwardLine;
	
	/**
	 * Car markers split by whether the car's goBack matches the route's forward value;
	 * resetMarkerStatus changes their icon and visibility per car mode.
	 */
	LinkedList<Marker> forwardCars = new LinkedList<Marker>(), backwardCars = new LinkedList<Marker>();
	
	/**
	 * True while the forward direction is selected; only segDirection_CheckedChange sets it.
	 */
	boolean showForward;

	public static final RouteMap showRouteMap(Route route)
	{
		RouteMap fragment = new RouteMap();
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("ROUTE", route);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	/**
	 * Same as the one-argument factory plus a focus stop, which gets a red label and decides the
	 * starting direction and the camera.
	 */
	public static final RouteMap showRouteMap(Route route, Stop stop)
	{
		RouteMap fragment = new RouteMap();
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("ROUTE", route);
		bundle.putSerializable("STOP", stop);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		// Kept for IconGenerator and the Play services check, both of which run in onCreateView
		// after attach.
		context = (ActionBarActivity) activity;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the car and stop menu appears.
		setHasOptionsMenu(true);
		
		_route = (Route) getArguments().getSerializable("ROUTE");
		focusStop = (Stop) getArguments().getSerializable("STOP");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_route_map, container, false);
		
		// Make sure Google Play service is available
		if (checkGooglePlayServiceAvailable())
		{
			// Init UI
			txtDirection = (TextView) rootView.findViewById(R.id.txtDirection);
			BottomBarSegmented segDirection = (BottomBarSegmented) rootView.findViewById(R.id.segDirection);
			segDirection.setOnCheckedChangeListener(segDirection_CheckedChange);
			
			// Init map
			map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
			map.setMyLocationEnabled(true);
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Stop markers are added without a title, so returning true consumes their
					// clicks and no info window opens; car markers carry the bus id as title and
					// get the default click behavior.
					if (marker.getTitle() == null)
						// Disable marker click (no showInfoWindow)
						return true;
					else
						// Enable marker click
						return false;
				}
			});
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			// The fragment's fields can outlive its view, so the lists are emptied before they are
			// filled for the new map; otherwise resetMarkerStatus would also loop over markers
			// from an earlier view.
			forwardStops.clear();
			forwardCars.clear();
			backwardStops.clear();
			backwardCars.clear();
			
			PolylineOptions forwardLineOptions = new PolylineOptions().width(5);
			PolylineOptions backwardLineOptions = new PolylineOptions().width(5);
			
			IconGenerator tc = new IconGenerator(context);
			tc.setStyle(IconGenerator.STYLE_GREEN);
			tc.setContentPadding(3, 1, 3, 1);
			
			// Separate counters number each direction's stops from 1, e.g. forward stops A and B
			// and backward stop C get the labels "1.A", "2.B" and "1.C".
			int fSeqNo = 1, bSeqNo = 1;
			
			// Add cars (Show as Marker)
			if (_route.cars != null)
			{
				BitmapDescriptor busIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_marker);
				
				for (Car car : _route.cars)
				{
					// Determine car position
					LatLng carLatLng = null;
					
					// A zero in either coordinate counts as no fix, e.g. latitude 25.0 with
					// longitude 0 falls back to the position of the stop the car is at.
					if (car.latitude != 0 && car.longitude != 0)
						// Use car realtime position
						carLatLng = new LatLng(car.latitude, car.longitude);
					else
					{
						// Use stop position
						Stop stop = _route.getStopById(car.isForward(), car.stopId);
						
						if (stop == null)
							// No stop, no position... skip it!
							continue;
						else
							carLatLng = new LatLng(stop.latitude, stop.longitude);
					}
					
					// Create car marker option
					MarkerOptions markerOptions = new MarkerOptions()
																.title(car.busId)
																.snippet(BusUtil.getProviderName(car.region, car.providerId, true))
																.position(carLatLng)
																.visible(false)
																.icon(busIcon);
					
					// Add to map
					Marker marker = map.addMarker(markerOptions);
					
					// Cars whose goBack equals the route's forward value go to the forward list;
					// every car marker starts hidden until resetMarkerStatus runs.
					boolean isForward = car.goBack == _route.forward ? true : false;
					
					if (isForward)
						forwardCars.add(marker);
					else
						backwardCars.add(marker);
				}
			}
				 
			
			// Add stops (Show as polyline)
			for (Stop stop : _route.stops)
			{
				// Get stop position
				LatLng stopLatLng = new LatLng(stop.latitude, stop.longitude);
				
				// Create stop marker option
				String title = String.format("%d.%s", stop.goBack == stop.forward ? fSeqNo++ : bSeqNo++, stop.stopName);
				// Stop markers start hidden and get no title, so the click listener ignores them;
				// the label is drawn into the icon instead.
				MarkerOptions markerOptions = new MarkerOptions()
																.position(stopLatLng)
																.visible(false);
				
				// Add to map
				Marker marker = map.addMarker(markerOptions);
				
				// Add stop to polyline and forward/backward list
				if (stop.goBack == stop.forward)
				{
					// Each stop goes to exactly one direction list and to the matching polyline,
					// in the order of _route.stops, so each line connects its stops in that order.
					forwardStops.add(marker);
					forwardLineOptions.add(stopLatLng);
				}
				else
				{
					backwardStops.add(marker);
					backwardLineOptions.add(stopLatLng);
				}
				
				// Change focus stop icon style
				if (stop.equals(focusStop))
					tc.setStyle(IconGenerator.STYLE_RED);
				else
					tc.setStyle(IconGenerator.STYLE_GREEN);
				
				// One IconGenerator is reused, so the style is reset to green for every non-focus
				// stop; otherwise the focus stop's red would carry over to later stops.
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(tc.makeIcon(title)));
				
				// Update map range
				builder.include(marker.getPosition());
			}
			
			// Both polylines must exist before the direction is checked below, because
			// resetMarkerStatus sets their visibility.
			forwardLine = map.addPolyline(forwardLineOptions);
			forwardLine.setVisible(false);
			backwardLine = map.addPolyline(backwardLineOptions);
			backwardLine.setVisible(false);
			
			
			// Decide display mode
			if (focusStop == null || focusStop.goBack == focusStop.forward)
				segDirection.check(R.id.btnForward);
			else
				segDirection.check(R.id.btnBackward);
			
			// LatLngBounds.Builder.build throws IllegalStateException when no point was included,
			// as for a route with no stops; the catch only logs it, and no camera callback is set.
			try {
				
				final LatLngBounds bounds = builder.build();
				
				// The camera moves only after the map has loaded, because newLatLngBounds with
				// padding (30 pixels here) needs the map's laid-out size; with a focus stop it
				// zooms to level 16 on that stop instead.
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					
					@Override
					public void onMapLoaded() {
						
						CameraUpdate cu;
						
						// Change camera position
						if (focusStop == null)
							cu = CameraUpdateFactory.newLatLngBounds(bounds, 30);
						else
							cu = CameraUpdateFactory.newLatLngZoom(new LatLng(focusStop.latitude, focusStop.longitude), 16.0f);
 		
						map.moveCamera(cu);
					}
				});
			}
			catch (Exception ex)
			{
				
				ex.printStackTrace();
			}
		}
				
		return rootView;
	}
	
	/**
	 * Returns true only when Play services report SUCCESS. Otherwise it shows the library's error
	 * dialog when one is supplied and returns false, and onCreateView then skips all map setup,
	 * leaving txtDirection and map null.
	 */
	boolean checkGooglePlayServiceAvailable()
	{
		boolean connected = false;
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		
		if (resultCode == ConnectionResult.SUCCESS)
			connected = true;
		else
		{
			// Show error dialog
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, context, 0);
			
			if (dialog != null)
				dialog.show();
		}

		return connected;
	}
	
	/**
	 * Forward shows the route's dest and backward its dept; any other checked id changes nothing.
	 */
	RadioGroup.OnCheckedChangeListener segDirection_CheckedChange = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			if (checkedId == R.id.btnForward)
			{
				txtDirection.setText("往 " + _route.dest);
				showForward = true;
				resetMarkerStatus();
			}
			else if (checkedId == R.id.btnBackward)
			{
				txtDirection.setText("往 " + _route.dept);
				showForward = false;
				resetMarkerStatus();
			}
		}
	};
	
	/**
	 * Applies the current flags to every marker and to both lines. Stops show only for the
	 * selected direction and only while showStops is true, and cars follow showCars; e.g. with
	 * showForward false and CAR_MODE_CAR_TITLE, forward cars are hidden and backward cars show red
	 * labels of their bus id. It relies on onCreateView having created forwardLine and
	 * backwardLine.
	 */
	void resetMarkerStatus()
	{
		forwardLine.setVisible(showForward);
		backwardLine.setVisible(!showForward);
		
		for (Marker m : forwardStops)
			m.setVisible(showForward && showStops);
		
		for (Marker m : backwardStops)
			m.setVisible(!showForward && showStops);
		
		BitmapDescriptor busIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_marker);
		
		// Labels for the title mode are regenerated from each marker's title on every call, in
		// red, while stop labels are green.
		IconGenerator tc = new IconGenerator(context);
		tc.setStyle(IconGenerator.STYLE_RED);
		tc.setContentPadding(3, 1, 3, 1);
				
		for (Marker m: forwardCars)
		{
			if (showCars == CAR_MODE_HIDDEN)
				m.setVisible(false);
			else if (showCars == CAR_MODE_SHOW_CAR)
			{
				m.setIcon(busIcon);
				m.setVisible(showForward);
			}
			else
			{
				m.setIcon(BitmapDescriptorFactory.fromBitmap(tc.makeIcon(m.getTitle())));
				m.setVisible(showForward);
			}
		}
		
		for (Marker m: backwardCars)
		{
			if (showCars == CAR_MODE_HIDDEN)
				m.setVisible(false);
			else if (showCars == CAR_MODE_SHOW_CAR)
			{
				m.setIcon(busIcon);
				m.setVisible(!showForward);
			}
			else
			{
				m.setIcon(BitmapDescriptorFactory.fromBitmap(tc.makeIcon(m.getTitle())));
				m.setVisible(!showForward);
			}			
		}

	}
	
	@Override
	public void onStart() {
	
		super.onStart();
		
		// Report screen name
		Tracker tracker = ((MyApplication)getActivity().getApplication()).getTracker();
		// Reports a screen view to the app's analytics tracker each time the fragment starts.
		tracker.setScreenName("路線地圖");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Car display mode, one of the three constants below; it starts with the bus icon.
	 */
	int showCars = CAR_MODE_SHOW_CAR;
	static final int CAR_MODE_HIDDEN = 0,
										   CAR_MODE_SHOW_CAR = 1,
										   CAR_MODE_CAR_TITLE = 2;
	
	/**
	 * Whether the stop markers of the selected direction are shown; it starts true.
	 */
	boolean showStops = true;
	
	// Action menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);		
		
		inflater.inflate(R.menu.menu_route_map, menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		// Each menu item sets one flag and redraws through resetMarkerStatus; the result of super
		// is returned, so the item is not reported as consumed here.
		if (id == R.id.showCars)
		{
			showCars = CAR_MODE_SHOW_CAR;
			resetMarkerStatus();
		}
		else if (id == R.id.showCarIds)
		{
			showCars = CAR_MODE_CAR_TITLE;
			resetMarkerStatus();
		}
		else if (id == R.id.noCars)
		{
			showCars = CAR_MODE_HIDDEN;
			resetMarkerStatus();
		}
		else if (id == R.id.showStops)
		{
			showStops = true;
			resetMarkerStatus();
		}
		else if (id == R.id.noStops)
		{
			showStops = false;
			resetMarkerStatus();
		}
		
		return super.onOptionsItemSelected(item);
	}
}
