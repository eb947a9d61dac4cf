/*
 * Shows live arrival times for two metro lines, one swipeable page of stations per line. onCreate
 * builds each line's station rows from parallel resource arrays, adding a distance to the user
 * when a location is known. onActivityCreated builds the pages, adapters, title indicator and ad.
 * Tapping a station sets its two arrival fields to a placeholder and starts a thread that fetches
 * that station's feed by code. Results come back through the handler, which rewrites the same row
 * map and refreshes both adapters. The row maps are thus shared by the lists, the adapters and the
 * worker threads, but worker results reach them only through handler posts.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.valnolix.bus.R;

public class KmrtTime extends Fragment {
    MainActivity context;
    ViewPager viewPager;
    List<View> listPages;
    View pageNull, pageRed, pageOrange;
    KmrtTimePagerAdapter pagerAdapter;
    ListView listStopsRed, listStopsOrange;
    KmrtTimeAdapter adapterRed, adapterOrange;
    /**
     * Bound to the looper of the thread that constructs the fragment; workers post through it so
     * row maps and adapters are changed only there.
     */
    Handler handler = new Handler();
    /**
     * Each row map uses the keys stationNumber, stationName, stationCode, optional distance, and
     * upBound/downBound once the station has been tapped.
     */
    ArrayList<HashMap<String, String>> stationListRed = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> stationListOrange = new ArrayList<HashMap<String, String>>();
    ADController ad;

    public static final KmrtTime newInstance() {
        KmrtTime f = new KmrtTime();
        return f;
    }

    public KmrtTime() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is available here because onAttach runs before onCreate.
        Location currentLoc = context.getCurrentLocation();
        // The zeros are never used, since distances are computed only when a location exists.
        float lo = 0, la = 0;
        if (currentLoc != null) {
            lo = (float) currentLoc.getLongitude();
            la = (float) currentLoc.getLatitude();
        }

        // The five arrays are matched by index, and the loop runs over the numbers array, so each
        // of the other four arrays must be at least that long.
        String[] redNumbers = getResources().getStringArray(R.array.KmrtRedStationNumbers);
        String[] redNames = getResources().getStringArray(R.array.KmrtRedStationNames);
        String[] redCodes = getResources().getStringArray(R.array.KmrtRedStationCodes);
        String[] redLa = getResources().getStringArray(R.array.KmrtRedStationLatitude);
        String[] redLo = getResources().getStringArray(R.array.KmrtRedStationLongitude);
        for (int i = 0; i < redNumbers.length; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("stationNumber", redNumbers[i]);
            item.put("stationName", redNames[i]);
            item.put("stationCode", redCodes[i]);

            if (currentLoc != null) {
                // A coordinate that fails to parse only drops the distance for that row, leaving
                // the field blank.
                try {
                    float dist = distFrom(la, lo, Float.parseFloat(redLa[i]), Float.parseFloat(redLo[i]));
                    // A distance of 1234.5 m becomes "距離 1.23 公里", the value in kilometres to two
                    // decimals.
                    item.put("distance", String.format("距離 %.2f 公里", dist / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            stationListRed.add(item);
        }

        // The same build for the second line, with the same index-matching rule.
        String[] orangeNumbers = getResources().getStringArray(R.array.KmrtOrangeStationNumbers);
        String[] orangeNames = getResources().getStringArray(R.array.KmrtOrangeStationNames);
        String[] orangeCodes = getResources().getStringArray(R.array.KmrtOrangeStationCodes);
        String[] orangeLa = getResources().getStringArray(R.array.KmrtOrangeStationLatitude);
        String[] orangeLo = getResources().getStringArray(R.array.KmrtOrangeStationLongitude);
        for (int i = 0; i < orangeNumbers.length; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("stationNumber", orangeNumbers[i]);
            item.put("stationName", orangeNames[i]);
            item.put("stationCode", orangeCodes[i]);

            if (currentLoc != null) {
                try {
                    float dist = distFrom(la, lo, Float.parseFloat(orangeLa[i]), Float.parseFloat(orangeLo[i]));
                    item.put("distance", String.format("距離 %.2f 公里", dist / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            stationListOrange.add(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kmrt_time, container, false);
        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context.onSectionAttached(6);

        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated without a parent; the pager attaches them in instantiateItem.
        pageRed = inflater.inflate(R.layout.page_list_view, null);
        pageOrange = inflater.inflate(R.layout.page_list_view, null);
        listPages = new ArrayList<View>();
        listPages.add(pageRed);
        listPages.add(pageOrange);

        pagerAdapter = new KmrtTimePagerAdapter();
        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        TitlePageIndicator pageIndicator = (TitlePageIndicator) getView().findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);

        // Keys map to view ids by position, and keys a row lacks bind as empty text, which
        // KmrtTimeAdapter then hides.
        adapterRed = new KmrtTimeAdapter(context,
                stationListRed, R.layout.list_item_kmrt_time,
                new String[]{"stationName", "stationNumber", "distance", "upBound", "downBound"},
                new int[]{R.id.stationName, R.id.stationNumber, R.id.distance, R.id.upBound, R.id.downBound}
        );
        adapterOrange = new KmrtTimeAdapter(context,
                stationListOrange, R.layout.list_item_kmrt_time,
                new String[]{"stationName", "stationNumber", "distance", "upBound", "downBound"},
                new int[]{R.id.stationName, R.id.stationNumber, R.id.distance, R.id.upBound, R.id.downBound}
        );

        listStopsRed = (ListView) pageRed.findViewById(R.id.listStops);
        listStopsRed.setAdapter(adapterRed);
        listStopsRed.setOnItemClickListener(listStops_Click);
        // Tags 1 and 2 mark which line a list shows; the click handler and KmrtTimeAdapter.getView
        // both read them.
        listStopsRed.setTag(1);

        listStopsOrange = (ListView) pageOrange.findViewById(R.id.listStops);
        listStopsOrange.setAdapter(adapterOrange);
        listStopsOrange.setOnItemClickListener(listStops_Click);
        listStopsOrange.setTag(2);

        // Released again in onDestroy.
        ad = new ADController(context, getResources().getString(R.string.ad_khmrt_query));
        ad.requestAD((LinearLayout) getView().findViewById(R.id.ADView));
    }

    private AdapterView.OnItemClickListener listStops_Click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> item = null;
            // The tag is an Integer, so equals(1) matches the red list and any other list falls to
            // the orange one.
            if (parent.getTag().equals(1))
                item = stationListRed.get(position);
            else
                item = stationListOrange.get(position);
            // Shows a placeholder before the request starts; both adapters are refreshed because
            // the row's list isn't tracked.
            item.put("upBound", "更新中");
            item.put("downBound", "更新中");
            adapterRed.notifyDataSetChanged();
            adapterOrange.notifyDataSetChanged();
            (new GetMrtTime(item)).start();
        }
    };

    /**
     * Fetches arrivals for one station row off the main thread and writes the results into that
     * same map through the handler.
     */
    class GetMrtTime extends Thread {
        HashMap<String, String> item;

        GetMrtTime(HashMap<String, String> station) {
            item = station;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void run() {
            String url = "http://data.kaohsiung.gov.tw/Opendata/MrtJsonGet.aspx?";
            // The station code from the row is the only query parameter.
            url += "site=" + item.get("stationCode");
            HttpGet httpGetRequest = new HttpGet(url);

            try {
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResponse = EntityUtils.toString(httpResponse.getEntity());

                    // An empty body or one starting with "NODATA" shows a no-data text, and return
                    // skips JSON parsing.
                    if (strResponse.equals("") || strResponse.startsWith("NODATA")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                item.put("upBound", "目前無資料");
                                item.put("downBound", "目前無資料");
                                adapterRed.notifyDataSetChanged();
                                adapterOrange.notifyDataSetChanged();
                            }
                        });
                        return;
                    }

                    JSONObject json = new JSONObject(strResponse);
                    // Entry 0 fills upBound and each later entry overwrites downBound, so with
                    // three entries the third is what downBound keeps.
                    JSONArray dests = json.getJSONArray("MRT");
                    for (int i = 0; i < dests.length(); i++) {
                        JSONObject dest = dests.getJSONObject(i);
                        String to = dest.getString("descr");
                        String arrival = displayTime(dest.getString("arrival"));
                        String nextArrival = displayTime(dest.getString("next_arrival"));
                        // For example: "往  <descr>", then "下班車  3 分", then "下下班車  即將進站" on
                        // separate lines.
                        final String text = String.format("往  %s\n下班車  %s\n下下班車  %s", to, arrival, nextArrival);

                        if (i == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    item.put("upBound", text);
                                    adapterRed.notifyDataSetChanged();
                                    adapterOrange.notifyDataSetChanged();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    item.put("downBound", text);
                                    adapterRed.notifyDataSetChanged();
                                    adapterOrange.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } else {
                    // Thrown so a non-200 status takes the same failure path as a parse error.
                    throw new Exception("HTTP " + httpResponse.getStatusLine().getStatusCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed request or reply replaces the placeholders; tapping the station again
                // retries.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.put("upBound", "更新失敗");
                        item.put("downBound", "更新失敗");
                        adapterRed.notifyDataSetChanged();
                        adapterOrange.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Serves the two fixed page views from listPages, reusing them rather than inflating new ones.
     */
    private class KmrtTimePagerAdapter extends PagerAdapter implements TitleProvider {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listPages.get(position));
        }

        @Override
        public int getCount() {
            return listPages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listPages.get(position), 0);
            return listPages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public String getTitle(int position) {
            // Positions 0 and 1 get the two line names; any other position gets an empty title.
            String s = "";
            switch (position) {
                case 0:
                    s = "紅線";
                    break;
                case 1:
                    s = "橘線";
                    break;
            }
            return s;
        }
    }

    /**
     * Maps feed codes to text: "0" to arriving now, "e" to last train gone, "--" to not yet
     * departed, and any other value as minutes, so "5" becomes "5 分".
     */
    static String displayTime(String time) {
        return time.equals("0") ? "即將進站" :
                time.equals("e") ? "末班駛離" :
                        time.equals("--") ? "尚未發車" : time + " 分";
    }

    /**
     * Haversine great-circle distance in metres; points one degree of latitude apart give about
     * 6371000·π/180 ≈ 111195 m, though float inputs limit precision.
     */
    static float distFrom(float lat1, float lng1, float lat2, float lng2) {
        double earthRadius = 6371000; // meters
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (float) (earthRadius * c);
    }

    @Override
    public void onDestroy() {
        // ad is null when onActivityCreated never ran.
        if (ad != null)
            ad.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker t = ((MyApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("高雄捷運動態");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Registers this fragment with the host on every start.
        context.fragment = this;
    }
}
