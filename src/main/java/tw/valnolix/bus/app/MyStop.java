/*
 * Lists the user's saved stops. onCreate shows a progress dialog that cannot be cancelled and
 * starts a background thread. The thread parses the myStops preference, loads each stop group from
 * BusDatabase and posts every change to the shared stopGroups list through the handler. The
 * adapter holds that same list, so the final post's notifyDataSetChanged refreshes the rows, and
 * the dialog is dismissed then or on error. Tapping a row opens StopQuery for that group on the
 * back stack.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import java.util.LinkedList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusDatabase;
import tw.valnolix.bus.api.Stop;

public class MyStop extends Fragment {
    /**
     * 取得新的MyStop物件
     *
     * @return A new instance of fragment MyStop.
     */
    public static final MyStop newInstance() {
        MyStop f = new MyStop();
        return f;
    }

    /**
     * Set in onAttach, which runs before onCreate, so the dialog, adapter and thread can use it.
     */
    ActionBarActivity context;

    //讓背景執行緒回到主執行緒更新站牌清單
    Handler handler = new Handler();
    MyStopAdapter adapter;
    /**
     * Changed here only inside handler posts, so these reads and writes happen on the handler's
     * thread; MyStopAdapter holds and edits the same instance.
     */
    ArrayList<LinkedList<Stop>> stopGroups = new ArrayList<>();
    SharedPreferences preferences;
    ProgressDialog pd;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (ActionBarActivity) activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancellable, so it stays up until GetMyStops dismisses it in one of its final posts.
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("載入常用站牌中...");
        pd.setCancelable(false);
        pd.show();

        adapter = new MyStopAdapter(context, stopGroups);

        new GetMyStops().start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_stop, container, false);

        ListView listStops = (ListView)rootView.findViewById(R.id.listStops);
        listStops.setAdapter(adapter);
        listStops.setOnItemClickListener(listStops_Click);

        if (context instanceof MainActivity) {
            ((MainActivity) context).onSectionAttached(3);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker mTracker = ((MyApplication) getActivity().getApplication()).getTracker();
        mTracker.setScreenName("常用站牌");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Records this page as current, so the field is right again when the page returns from the
        // back stack.
        if (context instanceof MainActivity) {
            ((MainActivity) context).fragment = this;
        }
    }

    /**
     * 地球平均半徑 6,371公里
     */
    static final double EARTH_RADIUS = 6371000;

    /**
     * 計算兩個座標的距離
     * @param lat1  first Latitude
     * @param lng1  first Longitude
     * @param lat2  second Latitude
     * @param lng2  second Longitude
     * @return Distance in Meters
     */
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of EARTH_RADIUS; e.g. (0,0) to (0,1) gives dLng and c of
        // about 0.01745 rad and a distance of about 111,195 m.
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = EARTH_RADIUS * c;

        return dist;
    }

    /**
     * 點選站牌時，進入站牌查詢頁面
     * 參數position從0開始算，為被點選項目的位置
     */
    private AdapterView.OnItemClickListener listStops_Click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes stopGroups directly, since the adapter shows the same list in
            // order; only non-empty groups are added, so getFirst supplies the name.
            LinkedList<Stop> stops = stopGroups.get(position);
            String stopName = stops.getFirst().stopName;

            FragmentManager fragmentManager = context.getSupportFragmentManager();
            // addToBackStack lets the back key return to this list.
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container, StopQuery.newInstance(stopName, stops))
                    .addToBackStack(null)
                    .commit();
        }
    };

    /**
     * 從資料庫讀取常用站牌的資料，並更新我的站牌清單
     */
    class GetMyStops extends Thread {
        @Override
        public void run() {
            try {
                // Posted first; posts run in order, so the clear runs before any add posted below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopGroups.clear();
                    }
                });

                String myStopsStr = preferences.getString("myStops", "");
                // Entries are separated by _| and each holds region and name separated by _,; e.g.
                // 1_,StopA_|2_,StopB_| splits into 1_,StopA and 2_,StopB, with the trailing empty
                // piece dropped by split.
                String[] myStops = myStopsStr.split("_\\|");
                // An empty string still splits into one empty entry, which fails parseInt in the
                // loop and is skipped by the per-entry catch.
                if (myStopsStr.equals("")) {
                    //輸出訊息通知使用者未加入任何常用站牌
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "您目前尚未加入任何常用站牌", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                BusDatabase db = new BusDatabase(context);
                for (int i = 0; i < myStops.length; i++) {
                    // Each entry has its own try, so a malformed one is skipped and the rest still
                    // load.
                    try {
                        String[] myStop = myStops[i].split("_,");
                        int stopRegion = Integer.parseInt(myStop[0]);
                        final String stopName = myStop[1];
                        final LinkedList<Stop> stopGroup = db.getStopGroup(stopRegion, stopName);
                        // Null or empty groups are left out, keeping getFirst here and in the
                        // adapter off an empty list.
                        if (stopGroup != null && stopGroup.size() > 0) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopGroups.add(stopGroup);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                db.close();
                // Posted after every add, so the adapter refreshes once with the full list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        pd.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failure outside the per-entry catch, such as opening the database, still
                // dismisses the dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(context, "發生錯誤，無法取得站牌清單", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

}
