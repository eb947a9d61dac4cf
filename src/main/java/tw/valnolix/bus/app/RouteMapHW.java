/*
 * Shows one path of a path group on a Google map and lets the user switch paths through a list
 * dialog. onCreate reads the group and an optional focus stop and builds the dialog from each
 * path's od text. onCreateView sets up the map and draws the path given by the SHOW_PATH argument.
 * showPath clears the map and redraws cars, stops, one polyline and the camera. It is called again
 * on every path pick and every menu change, reading the shared showCars and showStops flags and
 * the stored currentPath.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.Car;
import tw.valnolix.bus.api.Path;
import tw.valnolix.bus.api.PathGroup;
import tw.valnolix.bus.api.Stop;

public class RouteMapHW extends Fragment {
	
	ActionBarActivity context;
	TextView txtDirection;
	GoogleMap map;
	
	// Route
	PathGroup pathGroup;
	AlertDialog.Builder pathChooser;
	Stop focusStop;
	/**
	 * Index into pathGroup.pathLinkedList of the path on screen; menu changes redraw this same
	 * index.
	 */
	int currentPath;

	/**
	 * showPath is an index into the group's path list, read back in onCreateView.
	 */
	public static final RouteMapHW showRouteMap(PathGroup pathGroup, int showPath)
	{
		RouteMapHW fragment = new RouteMapHW();
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("PATH_GROUP", pathGroup);
		bundle.putInt("SHOW_PATH", showPath);
		
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	public static final RouteMapHW showRouteMap(PathGroup pathGroup, int showPath, Stop stop)
	{
		RouteMapHW fragment = new RouteMapHW();
		Bundle bundle = new Bundle(3);
		bundle.putSerializable("PATH_GROUP", pathGroup);
		bundle.putSerializable("STOP", stop);
		bundle.putInt("SHOW_PATH", showPath);
		
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		context = (ActionBarActivity) activity;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		pathGroup = (PathGroup) getArguments().getSerializable("PATH_GROUP");
		focusStop = (Stop) getArguments().getSerializable("STOP");
		
		// Without a group only a toast appears, and pathChooser stays null.
		if (pathGroup == null)
		{
			Toast.makeText(context, "發生錯誤", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Create path chooser
			String[] ods = new String[pathGroup.pathLinkedList.size()];
			
			// Labels are filled in list order, so the item index the dialog passes back equals the
			// path's index in pathLinkedList, e.g. picking the second label shows
			// pathLinkedList.get(1).
			int count = 0;
			
			for (Path path : pathGroup.pathLinkedList)
			{
				ods[count++] = path.od;
			}

			pathChooser = new AlertDialog.Builder(context);
			
			pathChooser.setTitle("選擇行駛路線");
			pathChooser.setCancelable(false);
			pathChooser.setItems(ods, pathChooser_Click);
			pathChooser.setCancelable(true);
		}
	}
	
	DialogInterface.OnClickListener pathChooser_Click =	new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			
			// Redraws the map for the picked path.
			showPath(which);
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_route_map_hw, container, false);
		
		// Check Google Play service available
		if (checkGooglePlayServiceAvailable())
		{
			// Init map
			map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
			map.setMyLocationEnabled(true);	

			// Init UI
			txtDirection = (TextView) rootView.findViewById(R.id.txtDirection);
			
			// The button opens the path list built in onCreate; showPath below uses map and
			// txtDirection, so it runs only after both are set here.
			Button btnChangePath = (Button) rootView.findViewById(R.id.btnChangePath);
			
			btnChangePath.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					
					pathChooser.show();
				}
			});
			
			// Show path
			showPath(getArguments().getInt("SHOW_PATH"));
		}
				
		return rootView;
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
	 * Returns true only on SUCCESS; otherwise it shows the library's error dialog when one is
	 * supplied, and onCreateView then skips all map setup.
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
	 * Rebuilds the whole map for one path. map.clear removes all earlier markers and the line, so
	 * nothing needs tracking between calls. currentPath is stored first so that menu changes can
	 * redraw the same path.
	 */
	void showPath(int which)
	{
		currentPath = which;
		
		Path path = pathGroup.pathLinkedList.get(which);
		
		if (path != null)
		{
			ArrayList<Stop> stopList = path.stopList;
			LatLng carLatLng;
			Stop stop;
			Marker marker;
			
			// Show direction
			txtDirection.setText(path.od);
			
			// Prepare map and assist variables
			map.clear();
			
			// Per-call helpers; seqNo restarts at 1, so stops are labelled "1.name", "2.name" and
			// so on in stopList order.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			PolylineOptions lineOptions = new PolylineOptions().width(5);
			IconGenerator tc = new IconGenerator(context);
			
			tc.setStyle(IconGenerator.STYLE_RED);
			tc.setContentPadding(3, 1, 3, 1);
			
			int seqNo = 1;
			
			// Add online cars
			BitmapDescriptor busIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_marker);
			
			for (Car car : path.onlineCars)
			{
				// Determine car position
				carLatLng = null;
				
				// A zero in either coordinate means no fix; the car is then placed at its stop, or
				// skipped when path.getStopById finds none.
				if (car.latitude != 0 && car.longitude != 0)
					// Use car realtime position (Preferred)
					carLatLng = new LatLng(car.latitude, car.longitude);
				else
				{
					// Use stop position
					stop = path.getStopById(car.stopId);
					
					// No stop means no position. Skip this car
					if (stop == null)
						continue;
					else
						carLatLng = new LatLng(stop.latitude, stop.longitude);
				}
				
				// In CAR_MODE_HIDDEN neither branch runs, so no car marker is added; the bus-icon
				// mode and the red bus-id label mode both give the marker the bus id as title.
				if (showCars == CAR_MODE_SHOW_CAR)
					marker = map.addMarker(new MarkerOptions()
																	.title(car.busId)
																	.position(carLatLng)
																	.icon(busIcon));
				else if (showCars == CAR_MODE_CAR_TITLE)
					marker = map.addMarker(new MarkerOptions()
																	.title(car.busId)
																	.position(carLatLng)
																	.icon(BitmapDescriptorFactory.fromBitmap(tc.makeIcon(car.busId))));
			}
			
			// Add stops
			tc.setStyle(IconGenerator.STYLE_GREEN);
			
			// Stop markers follow showStops directly, and each stop is added to the polyline even
			// when hidden, so the line stays drawn.
			for (Stop s : stopList)
			{
				// Create stop location
				LatLng stopLatLng = new LatLng(s.latitude, s.longitude);
				String stopName = String.format("%d.%s", seqNo++, s.stopName);
				
				// Add marker to map
				marker = map.addMarker(new MarkerOptions()
																.position(stopLatLng)
																.visible(showStops));
				
				// Add stop to polyline
				lineOptions.add(stopLatLng);
							
				// Change focus stop icon style
				if (s.equals(focusStop))
					tc.setStyle(IconGenerator.STYLE_RED);
				else
					tc.setStyle(IconGenerator.STYLE_GREEN);
				
				// The shared IconGenerator is set red for the focus stop and back to green for
				// every other stop, so the red does not carry over.
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(tc.makeIcon(stopName)));
				
				// Update map range
				builder.include(marker.getPosition());
			}
			
			// Draw polyline
			map.addPolyline(lineOptions);
			
			// LatLngBounds.Builder.build throws IllegalStateException for a path with no stops;
			// the catch logs it, and no camera move is set.
			try {
				
				final LatLngBounds bounds = builder.build();
				
				// The camera moves once the map has loaded, because newLatLngBounds with padding
				// needs the map's size; with a focus stop it zooms to level 16 on that stop
				// instead.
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
	}
	
	/**
	 * Car display mode read by showPath; it starts with the bus icon.
	 */
	int showCars = CAR_MODE_SHOW_CAR;
	static final int CAR_MODE_HIDDEN = 0,
										   CAR_MODE_SHOW_CAR = 1,
										   CAR_MODE_CAR_TITLE = 2;
	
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
		
		// Each menu item sets one flag and redraws the current path through showPath, which
		// rebuilds every marker.
		if (id == R.id.showCars)
		{
			showCars = CAR_MODE_SHOW_CAR;
			showPath(currentPath);
		}
		else if (id == R.id.showCarIds)
		{
			showCars = CAR_MODE_CAR_TITLE;
			showPath(currentPath);
		}
		else if (id == R.id.noCars)
		{
			showCars = CAR_MODE_HIDDEN;
			showPath(currentPath);
		}
		else if (id == R.id.showStops)
		{
			showStops = true;
			showPath(currentPath);
		}
		else if (id == R.id.noStops)
		{
			showStops = false;
			showPath(currentPath);
		}
		
		return super.onOptionsItemSelected(item);
	}

}
