/*
 * Shows one bus route's stops in a three-page swipe view: a blank page that leaves the screen,
 * then one stop list for each direction. Route data comes from a server on a background thread,
 * and arrival times are kept fresh by a countdown loop. A factory puts the Route into the
 * arguments. onCreateView starts ApiServerQuery when no data is loaded yet, and its result posted
 * back through the handler sets the list adapters and calls notifyUpdateComplete. From there
 * prepareUpdate ticks once a second and starts ApiServerUpdate, whose success or failure schedules
 * the next round. The handler, isPaused, update, updateCount, _route and the two adapters are
 * shared by this loop, the lifecycle methods and the menus.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusDatabase;
import tw.valnolix.bus.api.BusServer;
import tw.valnolix.bus.api.Car;
import tw.valnolix.bus.api.Route;
import tw.valnolix.bus.api.Stop;

public class RouteQuery extends Fragment{

    /**
     * Bound to the thread that creates the fragment. Background threads post UI work through it,
     * and removeCallbacksAndMessages(null) drops every pending countdown step at once.
     */
    Handler handler = new Handler();

    /**
     * Set in onAttach. The cast requires the host to be an ActionBarActivity.
     */
    ActionBarActivity context;

    ProgressDialog progressDialog; // 載入訊息框
    ViewPager viewPager;
    RouteQueryPagerAdapter pagerAdapter;
    /**
     * adapter1 backs stopList1 on the go page and adapter2 backs stopList2 on the back page. Both
     * stay null until the first successful query.
     */
    RouteQueryAdapter adapter1, adapter2;
    /**
     * The tags 1 and 2 set in onCreateView tell the shared click listener which direction list was
     * tapped.
     */
    ListView listStopsGo, listStopsBack;
    QuickAction quickAction;

    ADController ad;
    TextView txtUpdate;         // 更新時間訊息
    /**
     * When a tick brings this to zero or below, ApiServerUpdate is started instead of scheduling
     * another tick.
     */
    int updateCount = 0;        // 更新倒數幾秒
    // 是否要更新班次時間，將在 onResume() 開始更新
    boolean update = false;
    // 可能因 AlertDialog 跳出而將 Activity Paused，因此在稍後再繼續
    boolean isPaused = false;

    // ViewPager 的頁面
    List<View> listPages = new ArrayList<>();
    /**
     * pageNull sits at index 0 and works as a back gesture: selecting it pops this fragment.
     */
    View pageNull, pageGo, pageBack;

    // RouteQuery 進行查詢的路線資訊
    Route queryRoute, _route;

    /**
     * Written by listStops_Click and read by quickAction_Click to find the tapped stop.
     * selectedList is 1 or 2, and selectedItem is the row position.
     */
    int selectedList = 1, selectedItem = 0;

    // Active Menu From QuickAction Dialog
    static final int STOP_QUERY = 0;
    static final int ADD_MY_STOP = 1;
    static final int NEARBY_STOPS = 2;
    static final int GOOGLE_MAP = 3;

    /**
     * Taken from the application in onAttach and used for event hits from the worker threads and
     * the rating listener.
     */
    Tracker tracker;

    /**
     * Stores the route in the arguments under "QUERY_ROUTE", which onCreate reads back, so the
     * route survives re-creation of the fragment.
     */
    public static final RouteQuery queryFromRoute(Route queryRoute){
        RouteQuery routeQuery = new RouteQuery();

        Bundle args = new Bundle(1);
        args.putParcelable("QUERY_ROUTE", queryRoute);

        routeQuery.setArguments(args);

        return routeQuery;
    }

    /**
     * Looks the route up in the local database and closes it before returning. An unknown id still
     * yields a query: a bare Route carrying only region and id is sent to the server.
     */
    public static final RouteQuery queryFromId(Context context, int region, int routeId){
        Route queryRoute;

        BusDatabase busDB = new BusDatabase(context);
        queryRoute = busDB.getRoute(region, routeId);
        busDB.close();

        if (queryRoute == null) {
            queryRoute = new Route(region);
            queryRoute.id = routeId;
        }

        RouteQuery routeQuery = new RouteQuery();

        Bundle args = new Bundle(1);
        args.putParcelable("QUERY_ROUTE", queryRoute);

        routeQuery.setArguments(args);

        return routeQuery;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (ActionBarActivity) activity;
        tracker = ((MyApplication) context.getApplication()).getTracker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Only the two factories set arguments, so a fragment created any other way has null
        // arguments and fails here.
        queryRoute = getArguments().getParcelable("QUERY_ROUTE");
        setHasOptionsMenu(true);

        System.out.println("路線查詢 RouteId = " + queryRoute.id);

        // The dialog cannot be dismissed with back; only the cancel button closes it. That button
        // also pops this fragment off the back stack without stopping the running query thread.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("查詢中，請稍候...");
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                FragmentManager fm = context.getSupportFragmentManager();
                fm.popBackStackImmediate();
            }
        });

        pagerAdapter = new RouteQueryPagerAdapter();

        // 建立 QuickAction 選單
        ActionItem stopQuery = new ActionItem(STOP_QUERY, "\n查詢本站\n");
        ActionItem nearbyStops = new ActionItem(NEARBY_STOPS, "\n附近站牌\n");
        ActionItem addMyStop = new ActionItem(ADD_MY_STOP, "\n加入常用\n");
        ActionItem stopOnMap = new ActionItem(GOOGLE_MAP, "\n查看地圖\n");

        quickAction = new QuickAction(context, 0);

        // When APP.appRegion is 0, the only menu action offered is the map.
        if(APP.appRegion != 0) {
            quickAction.addActionItem(stopQuery);
            quickAction.addActionItem(nearbyStops);
            quickAction.addActionItem(addMyStop);
        }
        quickAction.addActionItem(stopOnMap);
        quickAction.setOnActionItemClickListener(quickAction_Click);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_route_query, container, false);

        // The pages are built once and kept in listPages. When the fragment returns from the back
        // stack, onCreateView reuses the same pages, lists and loaded data.
        if(listPages.size() == 0) {
            pageNull = inflater.inflate(R.layout.page_null, null);
            pageGo = inflater.inflate(R.layout.page_list_view, null);
            pageBack = inflater.inflate(R.layout.page_list_view, null);

            listPages.add(pageNull);
            listPages.add(pageGo);
            listPages.add(pageBack);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // The pager opens on page 1, so page 0 is reached only by swiping back from the first
        // direction.
        viewPager.setCurrentItem(1);

        TitlePageIndicator indicator = (TitlePageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0){
                    FragmentManager fm = context.getSupportFragmentManager();
                    fm.popBackStackImmediate();
                }
            }
        });

        // Only on the first view creation. After that the lists keep their listeners and adapters.
        if(listStopsGo == null || listStopsBack ==null) {
            // 設定班次列表
            listStopsGo = (ListView) pageGo.findViewById(R.id.listStops);
            listStopsGo.setOnItemClickListener(listStops_Click);
            listStopsGo.setTag(1);

            listStopsBack = (ListView) pageBack.findViewById(R.id.listStops);
            listStopsBack.setOnItemClickListener(listStops_Click);
            listStopsBack.setTag(2);
        }

        CheckBox chkShowProvider = (CheckBox) rootView.findViewById(R.id.chkShowProvider);
        chkShowProvider.setOnCheckedChangeListener(chkShowProvider_onChecked);
        // The provider checkbox is shown only for regions 1, 5 and 8.
        if(queryRoute.region != 1 && queryRoute.region != 5 && queryRoute.region != 8)
            chkShowProvider.setVisibility(View.INVISIBLE);

        txtUpdate = (TextView) rootView.findViewById(R.id.txtUpdate);
        // A non-null _route means data was loaded before, for example when returning from the back
        // stack. In that case no new query runs, and onResume restarts the refresh loop.
        if(_route == null) {
            progressDialog.show();
            new ApiServerQuery().start();
        }

        String adKey= "";
        // 廣告設定
        if(APP.appAbbr.equals("TRATIME"))
            // 台鐵廣告
            adKey = "ca-app-pub-0000000000000000/0000000001";
        else if(APP.appRegion == 0)
            adKey = "ca-app-pub-0000000000000000/0000000002";
        else
            adKey = getResources().getString(R.string.ad_route_query);

        // The ad controller is created once. On later view creations it is re-attached to the new
        // container.
        if(ad == null) {
            ad = new ADController(context, adKey);
            ad.requestAD((LinearLayout) rootView.findViewById(R.id.ADView));
        }else
            ad.resumeView((LinearLayout) rootView.findViewById(R.id.ADView));

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();

        // Google Analytics
        Tracker t = ((MyApplication) getActivity().getApplication()).getTracker();

        // Region screen names are set only when APP.appRegion is 0. Regions not listed, such as 4
        // or 6, get no new name before the hit is sent.
        if(APP.appRegion == 0) {
            // 寫入 Google Analytics 追蹤訊息
            if (queryRoute.region == 1 || queryRoute.region == 2)
                t.setScreenName("台北路線查詢");
            else if (queryRoute.region == 3)
                t.setScreenName("桃園路線查詢");
            else if (queryRoute.region == 5)
                t.setScreenName("台中路線查詢");
            else if(queryRoute.region == 7)
                t.setScreenName("台南路線查詢");
            else if(queryRoute.region == 8)
                t.setScreenName("高雄路線查詢");
        }else
            t.setScreenName("路線查詢");

        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onPause(){
        super.onPause();
        // While this is true, prepareUpdate, showUpdateError and notifyUpdateComplete schedule
        // nothing, so the refresh loop stops until onResume.
        isPaused = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        isPaused = false;

        // update becomes true the first time a countdown starts. Before that there is nothing to
        // resume; after it, a tick or restart still pending from before the pause is dropped.
        if(update) {
            handler.removeCallbacksAndMessages(null);
            // A delay of 0 makes prepareUpdate start an update thread immediately, so times
            // refresh right after coming back.
            prepareUpdate(true, 0);
        }
    }

    @Override
    public void onDestroy(){
        // The spinner may still be showing if the fragment is destroyed while a query is running.
        if(progressDialog != null) progressDialog.dismiss();
        if(ad != null)
            ad.destroy();

        super.onDestroy();
    }

    // QuickAction Click Listener
    QuickAction.OnActionItemClickListener quickAction_Click = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            Stop stop;
            // Uses the direction and row saved by the last list tap.
            if(selectedList == 1)
                stop = _route.stopList1.get(selectedItem);
            else
                stop = _route.stopList2.get(selectedItem);

            // 查詢本站
            if(actionId == STOP_QUERY) {
                // StopQuery.withStop may return null, which produces an error toast instead of a
                // navigation.
                Fragment fragment = StopQuery.withStop(context, stop);
                if(fragment != null) {
                    FragmentManager fragmentManager = context.getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack(null)
                            .commit();
                }else
                    Toast.makeText(context, "發生錯誤", Toast.LENGTH_SHORT).show();
            }
            // 加入常用站牌
            else if(actionId == ADD_MY_STOP) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                String myStops = preferences.getString("myStops", "");
                // Appends one record, for example region 3 and stop "A" gives "3_,A_|". Nothing
                // checks for duplicates, so adding the same stop twice stores it twice.
                myStops += stop.region + "_," + stop.stopName + "_|";

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("myStops", myStops);
                editor.commit();
            }
            // 附近站牌
            else if(actionId == NEARBY_STOPS) {
                Fragment fragment = NearbyStop.fromStop(stop);
                if(fragment != null) {
                    FragmentManager fragmentManager = context.getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack(null)
                            .commit();
                }else
                    Toast.makeText(context, "發生錯誤", Toast.LENGTH_SHORT).show();
            }
            // 檢視地圖
            else if(actionId == GOOGLE_MAP) {
                // The map receives the whole loaded route plus the selected stop.
                Fragment fragment = RouteMap.showRouteMap(_route, stop);
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            }

        }
    };

    private class RouteQueryPagerAdapter extends PagerAdapter implements TitleProvider {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached. It stays in listPages for the next instantiateItem.
            container.removeView(listPages.get(position));
        }

        @Override
        public int getCount(){
            // Three once onCreateView has filled the list.
            return listPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            // Pages are fixed views returned as their own keys, which is why isViewFromObject
            // compares by identity.
            View view = listPages.get(position);
            // A page kept from a destroyed view still sits in the old pager.
            if(view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            return view == object;
        }

        @Override
        public String getTitle(int position) {
            // Page 1 is titled toward dest and page 2 toward dept. The titles are read from
            // queryRoute, not the server result.
            String title = "";
            switch(position){
                case 0:
                    title = "路線列表";
                    break;
                case 1:
                    title = "往  "+queryRoute.dest;
                    break;
                case 2:
                    title = "往  "+queryRoute.dept;
                    break;
            }
            return title;
        }
    }

    /**
     * 班次點擊的 Listener
     * 顯示 QuickAction 選單
     */
    AdapterView.OnItemClickListener listStops_Click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedItem = position;
                // The Integer tag distinguishes the two lists that share this listener.
                selectedList = (Integer) adapterView.getTag();

                quickAction.show(view);
        }
    };

    // 顯示專營業者的 CheckBox checked event
    CompoundButton.OnCheckedChangeListener chkShowProvider_onChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Before the first query fills the lists there are no adapters, and toggling does
            // nothing.
            if(adapter1 == null || adapter2 == null) return;

            if(checked) {
                adapter1.setShowingType(true);
                adapter2.setShowingType(true);
            }else {
                adapter1.setShowingType(false);
                adapter2.setShowingType(false);
            }

            adapter1.notifyDataSetChanged();
            adapter2.notifyDataSetChanged();
        }
    };

    public void showErrorMessage() {
        // Called from the query thread, so the dialog work is posted to the handler. It is skipped
        // when the fragment is detached or the activity is finishing.
        if(isAdded() && !context.isFinishing()){
            // 顯示錯誤訊息
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setTitle("發生錯誤");
                    alertBuilder.setMessage("無法連線，請檢查連線或稍後再嘗試");
                    alertBuilder.setPositiveButton("確定", null);
                    alertBuilder.show();
                }
            });
        }
    }

    // 顯示更新錯誤
    public void showUpdateError(){
        // Two paths lead to the next request, both skipped while paused. On a failure: wait 3000
        // ms, then prepareUpdate(true, 3) counts 3, 2, 1, 0 one second apart, so the next request
        // starts about 6 seconds after the failure.
        if(!isPaused){
            txtUpdate.setText("時間更新失敗，五秒後重試");
            // Drops a countdown or restart still pending from another update, so one chain runs.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareUpdate(true, 3);
                }
            }, 3000);
        }
    }

    // 通知更新完成
    public void notifyUpdateComplete(){
        // On success: the message shows for 5000 ms, then prepareUpdate(true, 25) counts down from
        // 25 to 0, so the next update starts about 30 seconds after this one completed.
        if(!isPaused){
            txtUpdate.setText("到站時間已更新");
            // Drops a countdown or restart still pending from another update, so one chain runs.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareUpdate(true, 25);

                    try {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        final SharedPreferences.Editor editor = pref.edit();

                        // Sets up the rating prompt with install-day, launch-count and reminder
                        // thresholds, and a listener that records the user's choice in shared
                        // preferences. This runs after every completed update.
                        AppRate.with(context)
                                .setInstallDays(5)
                                .setLaunchTimes(10)
                                .setRemindInterval(2)
                                .setShowLaterButton(true)
                                .setDebug(false)
                                .setOnClickButtonListener(new OnClickButtonListener() {
                                    @Override
                                    public void onClickButton(int which) {

                                        // AppRateState stores 1 for rate, 2 for later and 3 for
                                        // decline. RateTipShowed is set only for rate and decline,
                                        // so "later" leaves it unset.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            tracker.send(new HitBuilders.EventBuilder().setCategory("評分").setAction("同意評分").build());
                                            // Rate it now
                                            editor.putInt("AppRateState", 1);
                                            editor.putBoolean("RateTipShowed", true);
                                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                            // Remind later
                                            tracker.send(new HitBuilders.EventBuilder().setCategory("評分").setAction("稍後提醒").build());
                                            editor.putInt("AppRateState", 2);
                                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            // Decline
                                            tracker.send(new HitBuilders.EventBuilder().setCategory("評分").setAction("拒絕評分").build());
                                            editor.putInt("AppRateState", 3);
                                            editor.putBoolean("RateTipShowed", true);
                                        }

                                        editor.commit();
                                    }
                                })
                                .monitor();

                        // The rating dialog is considered only for users whose OldUser flag is
                        // true.
                        if(pref.getBoolean("OldUser", false))
                            AppRate.showRateDialogIfMeetsConditions(context);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Starts a countdown when resetCounter is true, or advances it by one tick when false.
     * Starting with delay 3 shows "3秒後更新", then ticks to 2, 1 and 0, and at zero starts
     * ApiServerUpdate. update is set before the pause check, so onResume can restart a loop that
     * was stopped by a pause.
     */
    public void prepareUpdate(boolean resetCounter, int delay){
        update = true;

        // When paused, the chain just ends with no post. onResume resumes it by starting a fresh
        // one.
        if(isPaused)
            return;

        if(resetCounter)
            updateCount = delay;
        else
            updateCount--;

        if(updateCount <= 0){
            // No tick is scheduled here. The update thread's outcome leads to notifyUpdateComplete
            // or showUpdateError, and that schedules the next round.
            new ApiServerUpdate().start();
            txtUpdate.setText("更新中");
        } else{
            txtUpdate.setText(updateCount + "秒後更新");

            // 繼續更新時間的處理
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareUpdate(false, 0);
                }
            }, 1000);
        }
    }

    // 建立 Menu 並顯示
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_route_query, menu);

        // The action bar title comes from the queried route's nameZh.
        context.getSupportActionBar().setTitle(queryRoute.nameZh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if(id == R.id.busStopMap) {
            Fragment fragment;
            // With no server data yet, the map falls back to the local database. If the route is
            // unknown or its stops cannot be loaded, the menu item does nothing.
            if(_route == null) {
                BusDatabase busDatabase = new BusDatabase(context);
                Route route = busDatabase.getRoute(queryRoute.region, queryRoute.id);
                boolean found = route != null && busDatabase.putStopsForRoute(route);
                busDatabase.close();

                if(found)
                    fragment = RouteMap.showRouteMap(route);
                else
                    return super.onOptionsItemSelected(item);
            }else
                fragment = RouteMap.showRouteMap(_route);

            FragmentManager fragmentManager = context.getSupportFragmentManager();

            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
        else if(id == R.id.routeInfo){
            WebView wv = new WebView(getActivity());
            // Shows the route-info page for this region and route id in a WebView inside a dialog,
            // with caching disabled so each opening fetches fresh content.
            wv.loadUrl("http://app.example/api/routeInfo.php?region=" + queryRoute.region + "&routeId=" +queryRoute.id);
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setView(wv);
            dialog.setCancelable(true);
            dialog.setNegativeButton("關閉", null);
            dialog.show();
        }
        else if(id == R.id.Refresh){
            // Speeds up the current countdown. The next pending tick decrements 0 to -1, which is
            // not above zero, so an update starts within a second. With no tick pending, this has
            // no effect.
            updateCount = 0;
        }

        return super.onOptionsItemSelected(item);
    }

    // 路線查詢的 Query Thread
    class ApiServerQuery extends Thread{
        @Override
        public void run(){
            try {
                BusServer busServer = new BusServer(context, queryRoute.region);
                // A null result is turned into an exception so the shared catch shows the
                // connection error.
                _route = busServer.routeQuery(queryRoute);

                // 查詢失敗
                if(_route == null)
                    throw new Exception();

                tracker.send(new HitBuilders.EventBuilder().setCategory("路線查詢").setAction("查詢").setLabel(queryRoute.getGALabel()).build());

                for(Car car : _route.cars) {
                    // True when the car's goBack equals the route's forward value, for example 0
                    // and 0. The flag selects which direction's stop list is searched.
                    boolean isForward = (car.goBack == _route.forward);
                    Stop stop;

                    // In region 8, a car with stopId 0 is matched by its old stop id instead.
                    if(_route.region == 8 && car.stopId == 0)
                        stop = _route.getStopByOldId(isForward, car.stopOldId);
                    else
                        stop = _route.getStopById(isForward, car.stopId);

                    // A car whose stop is not found is dropped. Only region 1 retries in the
                    // opposite direction.
                    if(stop != null) {
                        stop.addCar(car);
                    }else if(_route.region == 1){
                        // 在另一方向尋找站牌，找到則反轉車輛方向
                        stop = _route.getStopById(!isForward, car.stopId);
                        if(stop != null){
                            // Flips the direction: 0 becomes 1, and any other value becomes 0.
                            car.goBack = (car.goBack == 0) ? 1 : 0;
                            stop.addCar(car);
                        }
                    }
                }

                // 設定列表資料，更新 UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapters are built here on the handler's thread because the
                        // ListViews may only be changed there. notifyUpdateComplete then starts
                        // the refresh loop.
                        adapter1 = new RouteQueryAdapter(context, _route.stopList1);
                        adapter2 = new RouteQueryAdapter(context, _route.stopList2);

                        listStopsGo.setAdapter(adapter1);
                        listStopsBack.setAdapter(adapter2);

                        progressDialog.dismiss();
                        notifyUpdateComplete();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();

                // 顯示錯誤訊息
                showErrorMessage();
            }
        }
    }

    /**
     * Refreshes times and car positions in the already loaded _route, reusing the existing
     * adapters.
     */
    class ApiServerUpdate extends Thread{
        @Override
        public void run(){
            try{
                BusServer busServer = new BusServer(context, queryRoute.region);
                Route responseRoute = busServer.routeUpdate(queryRoute);

                // 查詢失敗
                if(responseRoute == null) throw new Exception();

                tracker.send(new HitBuilders.EventBuilder().setCategory("路線查詢").setAction("更新").setLabel(queryRoute.getGALabel()).build());

                for(Stop updatedStop : responseRoute.stops){
                    // The direction passed to the lookup is whether the stop's goBack equals its
                    // forward value. Stops not found in _route are skipped.
                    Stop stop = _route.getStopById(updatedStop.goBack == updatedStop.forward, updatedStop.stopId);
                    if(stop != null){
                        stop.estTime = updatedStop.estTime;
                        stop.schTime = updatedStop.schTime;
                        // Clears the cars on each updated stop so cars from the previous round are
                        // not kept when the new list is attached.
                        stop.clearCar();
                    }
                }

                // Replaces the car list, then attaches each car to its stop with the same matching
                // rules as the first query.
                _route.cars = responseRoute.cars;
                for(Car car : _route.cars) {
                    boolean isForward = (car.goBack == _route.forward);

                    Stop stop;
                    if(_route.region == 8 && car.stopId == 0)
                        stop = _route.getStopByOldId(isForward, car.stopOldId);
                    else
                        stop = _route.getStopById(isForward, car.stopId);

                    if(stop != null) {
                        stop.addCar(car);
                    }else if(_route.region == 1){
                        // 在另一方向尋找站牌，找到則反轉車輛方向
                        stop = _route.getStopById(!isForward, car.stopId);
                        if(stop != null){
                            car.goBack = (car.goBack == 0) ? 1 : 0;
                            stop.addCar(car);
                        }
                    }
                }


                // The adapters already hold the updated stop objects, so notifying them is enough
                // to redraw.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 重新設定班次時間
                        adapter1.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();

                        progressDialog.dismiss();
                        notifyUpdateComplete();

                    }
                });
            }catch (Exception e){
                e.printStackTrace();

                // The failure is posted to the handler because showUpdateError writes to
                // txtUpdate.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateError();
                    }
                });
            }
        }
    }

}
