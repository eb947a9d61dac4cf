/*
 * Shows the transit stops around a location, grouped so that each list row is one stop name with
 * its routes. A factory puts the location and the action bar title into the arguments. onCreate
 * shows a blocking spinner and starts a worker thread that queries BusDatabase. Results come back
 * to the UI thread, where they are copied into stopGroups, the same list the adapter reads, and
 * then sorted. Tapping a row opens StopQuery for that group and adds it to the back stack, so Back
 * returns to this list.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusDatabase;
import tw.valnolix.bus.api.Stop;

/**
 * Fragment holding the stop groups shared with its adapter and the host activity captured in
 * onAttach.
 */
public class NearbyStop extends Fragment {

    /**
     * Each inner list holds the Stop entries of one group, and its first element names the row.
     * The list is only changed on the UI thread.
     */
    ArrayList<LinkedList<Stop>> stopGroups = new ArrayList<>();
    NearbyStopAdapter adapter;
    ActionBarActivity context;
    ProgressDialog pd;

    /**
     * Leaves LOCATION out of the bundle when the activity has no fix, so the worker thread later
     * finds null and shows the "no location" toast instead of querying.
     */
    public static final NearbyStop fromCurrentLocation(MainActivity context) {
        Location currentLoc = context.getCurrentLocation();
        NearbyStop fragment = new NearbyStop();
        Bundle bundle = new Bundle(2);
        if (currentLoc != null)
            bundle.putParcelable("LOCATION", currentLoc);
        bundle.putString("TITLE", "附近站牌");
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Copies only the stop's latitude and longitude into a new Location. The provider name plays
     * no part in the search.
     */
    public static final NearbyStop fromStop(Stop stop) {
        Location stopLoc = new Location("");
        stopLoc.setLatitude(stop.latitude);
        stopLoc.setLongitude(stop.longitude);
        NearbyStop fragment = new NearbyStop();
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("LOCATION", stopLoc);
        bundle.putString("TITLE", stop.stopName + " 附近的站牌");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The clicked position indexes stopGroups directly, which holds because the adapter was built
     * on this same list instance.
     */
    private AdapterView.OnItemClickListener listStops_Click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LinkedList<Stop> stopGroup = stopGroups.get(position);
            String stopName = stopGroup.getFirst().stopName;

            FragmentManager fragmentManager = context.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, StopQuery.newInstance(stopName, stopGroup))
                    .addToBackStack(null)
                    .commit();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast requires an ActionBarActivity host. onAttach runs before onCreate, so context
        // is set before the dialog and adapter use it.
        context = (ActionBarActivity) activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The dialog cannot be cancelled, so it stays up until the worker's finally block
        // dismisses it.
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("尋找附近站牌中...\n(將自動依距離排序)");
        pd.setCancelable(false);
        pd.show();
        adapter = new NearbyStopAdapter(context, stopGroups);
        // The database query runs on a plain thread to keep it off the UI thread, and the fragment
        // keeps no reference to the thread.
        GetNearbyStops task = new GetNearbyStops();
        task.start();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater
            , ViewGroup container
            , Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nearby_stop, container, false);
        final ListView listStops = (ListView) rootView.findViewById(R.id.listStops);
        listStops.setAdapter(adapter);
        listStops.setOnItemClickListener(listStops_Click);

        if (context instanceof MainActivity)
            ((MainActivity) context).onSectionAttached(2);
        // The title comes from whichever factory built the fragment, either a fixed label or the
        // stop name followed by a suffix.
        context.getSupportActionBar().setTitle(getArguments().getString("TITLE"));

        return rootView;
    }

    private class GetNearbyStops extends Thread {
        @Override
        public void run() {
            try {
                // Reading the arguments here is fine because they were set before the fragment was
                // attached and are not changed afterwards.
                Location loc = (Location)getArguments().getParcelable("LOCATION");
                if (loc == null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    context
                                    , "無法取得位置\n請開啟手機定位功能"
                                    , Toast.LENGTH_LONG
                            ).show();
                        }
                    });
                    return;
                }

                BusDatabase db = new BusDatabase(context);
                // A null result is treated as a query error and an empty list as no stops nearby.
                // Each case gets its own toast, and the list is left untouched.
                final ArrayList<LinkedList<Stop>> result = db.getNearbyStopGroups(loc);
                db.close();

                if (result == null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    context
                                    , "查詢資料庫時發生錯誤"
                                    , Toast.LENGTH_LONG
                            ).show();
                        }
                    });
                }
                else if (result.size() == 0){
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    context
                                    , "附近找不到站牌\n您真的在"+APP.regionName+"嗎?"
                                    , Toast.LENGTH_LONG
                            ).show();
                        }
                    });
                }
                else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is replaced and sorted on the UI thread just before
                            // notifyDataSetChanged, so the adapter never sees it change from the
                            // worker thread.
                            stopGroups.clear();
                            stopGroups.addAll(result);
                            Collections.sort(stopGroups, Stop.sortByDistance);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
        } catch (Exception e) {
                e.printStackTrace();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "發生問題，請重試", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                // finally also runs on the early return for a missing location, so the spinner is
                // dismissed on every exit path of run().
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((MyApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("附近站牌");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Registers this fragment in MainActivity's fragment field each time it becomes visible.
        if (context instanceof MainActivity)
            ((MainActivity)context).fragment = this;
    }
}
