/*
 * Places one marker per tracked bus on a map that fills a child SupportMapFragment. The car list
 * travels through the fragment arguments and is read in onCreate. Markers are added in
 * onActivityCreated, once the inflated layout's map fragment can be found. Drawing only goes ahead
 * if Google Play services is available. When at least one marker is placed, the camera is fitted
 * to all of them after the map has loaded; otherwise a "no cars online" toast is shown.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.Car;

@SuppressWarnings("ALL")
public class OnlineBusMap extends Fragment {
    MainActivity context;
    ArrayList<Car> carList;
    GoogleMap map;

    public static OnlineBusMap newInstance(ArrayList<Car> carList) {
        OnlineBusMap fragment = new OnlineBusMap();
        Bundle bundle = new Bundle(2);
        // The list is stored as a Serializable so that onCreate can read it back from the
        // arguments.
        bundle.putSerializable("CAR_LIST", carList);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        carList = (ArrayList<Car>) getArguments().getSerializable("CAR_LIST");
    }

    /**
     * The layout this instance inflated.
     */
    private View view;
    @Override
    public View onCreateView(
            LayoutInflater inflater
            , ViewGroup container
            , Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_bus_on_map, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast requires a MainActivity host, and context is used for the Play services check
        // and the icon generator.
        context = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(checkGooglePlayServiceAvailable()){
            // The map is looked up by id in the child fragment manager, and the earliest point
            // here is after the layout holding R.id.map has been inflated.
            map = ((SupportMapFragment)
                    this.getChildFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            map.setMyLocationEnabled(true);

            boolean noCarOnMap = true;
            LatLngBounds.Builder bounds_builder = new LatLngBounds.Builder();
            for (Car car : carList) {
                LatLng latLng;
                // A zero latitude or longitude counts as no position. The current stop's
                // coordinates are used instead, and the car is skipped if there is no current
                // stop.
                if (car.latitude == 0 || car.longitude == 0) {
                    if (car.currentStop == null) {
                        // can't know the car location, ignore it.
                        continue;
                    }
                    else {
                        // temporarily using stop coords instead of car coords.
                        latLng = new LatLng(car.currentStop.latitude, car.currentStop.longitude);
                    }
                }
                else
                    latLng = new LatLng(car.latitude, car.longitude);
                IconGenerator tc = new IconGenerator(context);
                tc.setStyle(5);
                tc.setContentPadding(3,1,3,1);
                // Each marker's icon is a bitmap of the car's busId text drawn by IconGenerator.
                Bitmap bmp = tc.makeIcon(car.busId);
                Marker marker;
                // The title and snippet come from the current stop, so cars without one get a
                // marker with no info window text.
                if (car.currentStop != null) {
                    marker = map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title(car.currentStop.routeName + " 往 " + car.currentStop.direction)
                                    .snippet(car.currentStop.stopName)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                    );
                }
                else {
                    marker = map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                    );
                }
                // Extend bounds of LatLngBounds.Builder
                // to let the map can show all markers when zooms to fit.
                bounds_builder.include(marker.getPosition());
                noCarOnMap = false;
            }
            // The bounds are built only when a marker exists, because LatLngBounds.Builder.build
            // throws if no point was included.
            if (!noCarOnMap) {
                final LatLngBounds bounds = bounds_builder.build();
                // The camera is moved only after the map has loaded, because a bounds update needs
                // the map's laid-out size. The 30 is the padding in pixels around the markers.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
                    }
                });
            }
            else {
                Toast.makeText(
                        context
                        , "無線上車輛"
                        , Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    boolean checkGooglePlayServiceAvailable() {
        // Any status other than SUCCESS shows the Play services error dialog when one is provided,
        // and returns false so that no map work is done.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if(status != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, context, 0);

            if(errorDialog != null) {
                errorDialog.show();
            }

            return false;
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view hit is sent each time the fragment starts, not only when it is first
        // created.
        Tracker t = ((MyApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("車輛追蹤地圖");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
