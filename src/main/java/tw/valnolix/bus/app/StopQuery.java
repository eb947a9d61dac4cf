/*
 * Shows live arrival estimates for every route serving a group of same-named stops, refreshing
 * them on a repeating timer. The stop list arrives through fragment arguments and is copied into
 * queryStops. An ApiServerQuery thread sends those stops to BusServer, copies the returned times
 * back by queryIndex, and posts to the handler. On the handler, notifyUpdateComplete or
 * showUpdateError starts a prepareUpdate countdown that ticks once a second and launches the next
 * query when it reaches zero. Pausing ends the ticking and resuming restarts it, while tapping a
 * row opens a popup leading to a route query or the route map.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusDatabase;
import tw.valnolix.bus.api.BusServer;
import tw.valnolix.bus.api.Route;
import tw.valnolix.bus.api.Stop;

public class StopQuery extends Fragment {

	String stopName;
	/**
	 * Display order of the stops. The menu sorts this list in place, and the adapter holds the
	 * same list object, so positions here are the list view's positions.
	 */
	List<Stop> stops;
	ActionBarActivity context;
	
	ListView listStops;
	StopQueryAdapter adapter;
	
	StopQueryPagerAdapter pagerAdapter;
	ViewPager viewPager;
	List<View> listPages = new ArrayList<View>();
	
	TextView txtUpdate;
	/**
	 * Seconds left before the next query. Each one-second tick in prepareUpdate lowers it, and the
	 * Refresh menu item zeroes it to cut the wait short.
	 */
	int updateCount = 0;
	/**
	 * Becomes true at the first countdown and is never reset, which tells onResume that a refresh
	 * chain existed and must be restarted.
	 */
	boolean update = false;
	boolean isPaused = false;
	/**
	 * Picks the analytics action: "查詢" for the first successful query, "更新" for every later one.
	 */
	boolean firstQuery = true;
	
	/**
	 * Fixed-order array of the stops, built once in onCreateView. Each Stop's queryIndex is its
	 * slot here, so server results map back even after stops has been re-sorted.
	 */
	Stop[] queryStops;
	
	Handler handler = new Handler();
	ADController ad;
	
	View pageNull;
	View pageRoutes;
	
	
	/**
	 * Row position of the last tapped list item, kept for the popup listener.
	 */
	int selectedItem = 0;
	static final int ROUTE_QUERY = 0;
	static final int GOOGLE_MAP = 1;
	
	QuickAction quickAction;
	
	/**
	 * 使用站牌名稱取得同名站牌群組來產生站牌查詢頁
	 */
	public static final StopQuery withStop(Context context, Stop stop) {
		BusDatabase db = new BusDatabase(context);
		LinkedList<Stop> list = db.getStopGroup(stop.region, stop.stopName);
		db.close();
		
		// A null group gives no fragment; callers of withStop must handle a null return.
		if (list == null) 
			return null;
		
		StopQuery sq = new StopQuery();
		Bundle args = new Bundle(2);
		args.putString("STOP_NAME", stop.stopName);
		args.putSerializable("STOP_LIST", list);
		sq.setArguments(args);
		
		return sq;
	}
	
	/**
	 * Uses the same bundle keys that onCreate reads back. The LinkedList is stored as a
	 * Serializable.
	 */
	public static final StopQuery newInstance(String stopName, LinkedList<Stop>stops) {		
		StopQuery sq = new StopQuery();
		Bundle args = new Bundle(2);
		args.putString("STOP_NAME", stopName);
		args.putSerializable("STOP_LIST", stops);
		sq.setArguments(args);
		
		return sq;
	}
	
	@Override
	public void onAttach(Activity a){
		super.onAttach(a);
		// The host must be an ActionBarActivity; any other activity fails this cast.
		context = (ActionBarActivity) a;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		Bundle args = this.getArguments();
		stopName = args.getString("STOP_NAME");
		// Comes back as the LinkedList stored by withStop or newInstance, so the unchecked cast
		// holds.
		stops = (List<Stop>) args.getSerializable("STOP_LIST");
		
		pagerAdapter = new StopQueryPagerAdapter();
		// The adapter wraps this very list, so sorting stops reorders the rows directly.
		adapter = new StopQueryAdapter(context, stops);
		
		ActionItem actQuery = new ActionItem(ROUTE_QUERY, "\n查詢路線\n");
		ActionItem actGoogleMap = new ActionItem(GOOGLE_MAP, "\n查看地圖\n");
		
		//建立popup menu
		quickAction = new QuickAction(context, 0);

        //新增Action
        quickAction.addActionItem(actQuery);
        quickAction.addActionItem(actGoogleMap);
        
        //設定事件
        quickAction.setOnActionItemClickListener(quickAction_Click);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_stop_query, container, false);
		
		// Page views, the list view, the query array and the ad controller are kept in fields and
		// outlive a view rebuilt from the back stack. Only the first pass inflates and wires them.
		if (listPages.size() == 0) {
			pageNull = inflater.inflate(R.layout.page_null, null);
			pageRoutes = inflater.inflate(R.layout.page_list_view, null);
			
			listPages.add(pageNull);
			listPages.add(pageRoutes);
		}
		
		viewPager = (ViewPager)rootView.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// Page 0 is an empty page titled 其他站牌, so the pager opens on the stop list at page 1.
		viewPager.setCurrentItem(1);		
		
		TitlePageIndicator indicator = (TitlePageIndicator)rootView.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				// Swiping onto the empty page pops this fragment, returning the user to the
				// previous screen.
				if (position == 0) {
					context.getSupportFragmentManager().popBackStackImmediate();
				}
			}
			
		});
		
		
		if (listStops == null) {
			listStops = (ListView)pageRoutes.findViewById(R.id.listStops);
			listStops.setAdapter(adapter);		
			listStops.setOnItemClickListener(listRoutes_Click);
		}
		
				
		txtUpdate = (TextView)rootView.findViewById(R.id.txtUpdate);
		
		// Runs once per fragment instance, so a rebuilt view keeps the times already fetched
		// instead of querying again.
		if (queryStops == null) {
			Iterator<Stop> iter = stops.iterator();
			queryStops = new Stop[stops.size()];
			int c = 0;
			while(iter.hasNext()) {
				Stop s = iter.next();
				// Sets each stop's direction label: routeDest when goBack equals forward,
				// otherwise routeDept.
				if (s.goBack == s.forward)
					s.direction = s.routeDest;
				else
					s.direction = s.routeDept;
				queryStops[c] = s;
				s.queryIndex = c;
				c++;
			}
			adapter.notifyDataSetChanged();
						
			// The first query starts here; every later one comes from the prepareUpdate countdown.
			new ApiServerQuery().start();
		}
		
		
		if (ad == null){
			ad = new ADController(context, getResources().getString(R.string.ad_stop_query));
			ad.requestAD((LinearLayout) rootView.findViewById(R.id.ADView));
		} else
			ad.resumeView((LinearLayout) rootView.findViewById(R.id.ADView));

		return rootView;
	}
	
	AdapterView.OnItemClickListener listRoutes_Click = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup listener receives only the action id, so the tapped row is remembered
			// here.
			selectedItem = position;
			quickAction.show(view);
		}
	};
	
	QuickAction.OnActionItemClickListener quickAction_Click = new QuickAction.OnActionItemClickListener() {
		public void onItemClick(QuickAction source, int pos, int actionId) {
			// Reads stops in its current sort order, which matches the positions the list view
			// reported.
			Stop stop = stops.get(selectedItem);
			
			if (actionId == ROUTE_QUERY) {
				FragmentManager fm = context.getSupportFragmentManager();
				fm.beginTransaction()
					.replace(R.id.container, 					
							 RouteQuery.queryFromId(context, stop.region, stop.routeId))						
					.addToBackStack(null)
					.commit();
			} else if (actionId == GOOGLE_MAP) {
				BusDatabase db = new BusDatabase(context);
				Route route = db.getRoute(stop.region, stop.routeId);
				if (route != null)
				{
					// A false result from loading the route's stops is handled like a missing
					// route: a toast and no map.
					if (db.putStopsForRoute(route)) {
						Fragment mapFragment = RouteMap.showRouteMap(route, stop);
						FragmentManager fm = context.getSupportFragmentManager();
						fm.beginTransaction().replace(R.id.container, mapFragment)
							.addToBackStack(null).commit();
					} else
						Toast.makeText(context, "發生錯誤", Toast.LENGTH_SHORT).show();							
				}
				else
					Toast.makeText(context, "發生錯誤", Toast.LENGTH_SHORT).show();				
				// Closed after both the map and the error branches.
				db.close();
			}
		}
	}; 
	
	
	
	/**
	 * Worked timing: after 3 s the countdown is forced to 3, then ticks down 2, 1, 0, so the retry
	 * query starts about 6 s after the failure.
	 */
	public void showUpdateError() {
		if (!isPaused) {
			txtUpdate.setText("時間更新失敗，五秒後重試");
			// Drops a countdown or restart still pending from another query, so one chain runs.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
		        public void run() {
		           prepareUpdate(true, 3);
		        } 
		    }, 3000);
		}
	}
	
	
	/**
	 * After a success the message stays for 5 s, then a 25-second countdown runs, so queries start
	 * roughly 30 s apart plus the request time.
	 */
	public void notifyUpdateComplete() {
		if (!isPaused) {
			txtUpdate.setText("到站時間已更新");
			// Drops a countdown or restart still pending from another query, so one chain runs.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
		        public void run() {
		        	prepareUpdate(true, 25);
		        } 
		    }, 5000);
		}
	}
		
	/**
	 * With forceUpdate the count is set to updateAfter; otherwise a tick lowers it by one. At zero
	 * or below a query starts and no tick is posted, so the chain waits for that query's result.
	 * While paused, the method only sets update and posts nothing, which ends the chain.
	 */
	public void prepareUpdate(boolean forceUpdate, int updateAfter) {
		update = true;
		if (!isPaused) {
			if (forceUpdate)
				updateCount = updateAfter;
			else
				updateCount--;
			
			// Using <= also catches -1, which a tick produces after Refresh has zeroed the count.
			if (updateCount <= 0) {
				new ApiServerQuery().start();
				txtUpdate.setText("更新中");
			} else {
				txtUpdate.setText(updateCount + "秒後更新");
				handler.postDelayed(new Runnable() {
			        public void run() {
			        	prepareUpdate(false, 0);
			        } 
			    }, 1000);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if (ad != null)
			ad.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		// The chain died during the pause, or a tick from before it is dropped here, so it is
		// restarted with a count of 0, which queries at once.
		if (update) {
			handler.removeCallbacksAndMessages(null);
			// Starting with a count of 0 runs a query immediately, without waiting for the stopped
			// countdown.
			prepareUpdate(true, 0);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    context.getSupportActionBar().setTitle(stopName);
	    inflater.inflate(R.menu.menu_stop_query,menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		
		if (id == R.id.Refresh) {			
			// Shortens only a running countdown: the next tick drops the count below zero and
			// queries. While a query is in flight, the following forced countdown overwrites this
			// value.
			updateCount = 0;
		} else if (id == R.id.sortByTime) {
			// Reorders stops but not queryStops, so results still find their Stop through
			// queryIndex.
			Collections.sort(stops, Stop.sortByTime);
			adapter.notifyDataSetChanged();
		}else if (id == R.id.sortByRoute) {
			Collections.sort(stops, Stop.sortByRoute);
			adapter.notifyDataSetChanged();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		 Tracker tracker = ((MyApplication) getActivity().getApplication()).getTracker();
		 tracker.setScreenName("站牌查詢");
		 tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	
	/**
	 * Network work runs on this thread. Views are updated only inside handler.post, back on the
	 * handler's thread.
	 */
	class ApiServerQuery extends Thread {
		public void run() {
			try {
				BusServer server = new BusServer(context, APP.appRegion);
				Stop[] result = server.stopQuery(queryStops);
				
				// A null answer goes to the same catch as any thrown error, so both schedule a
				// retry through showUpdateError.
				if (result == null)
					throw new Exception();
				
				Tracker tracker = ((MyApplication) context.getApplication()).getTracker();
				 tracker.send(new HitBuilders.EventBuilder()
					 				.setCategory("站牌查詢")
					 				.setAction(firstQuery ?"查詢" : "更新")
					 				.setLabel(stopName)
					 				.build());
				 
				firstQuery = false;
				
				for (int i = 0; i < result.length; i++) {
					Stop resultStop = result[i];
					// Each result is matched by its queryIndex rather than its array position, so
					// the result array need not follow the order or length of queryStops.
					Stop s = queryStops[resultStop.queryIndex];
					
					s.estTime = resultStop.estTime;
					s.seqNo = resultStop.seqNo;
					s.schTime = resultStop.schTime;
					
				}				
				
				handler.post(new Runnable(){
					public void run() {
						adapter.notifyDataSetChanged();
						notifyUpdateComplete();
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					public void run() {
						showUpdateError();
					}
				});
			
			}
		}
	}
	
	
	
	/**
	 * Serves the two prebuilt views in listPages instead of creating pages, so destroyItem only
	 * detaches a view and instantiateItem reattaches it.
	 */
	private class StopQueryPagerAdapter extends PagerAdapter implements TitleProvider {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {			
			container.removeView(listPages.get(position));
		}

		@Override
		public int getCount() {
			return listPages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = listPages.get(position);
			// A page kept from a destroyed view still sits in the old pager.
			if (layout.getParent() != null)
				((ViewGroup) layout.getParent()).removeView(layout);
			container.addView(layout);
			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public String getTitle(int position) {
			// Positions other than 0 and 1 get an empty title.
			String result = "";
			switch (position) {
			case 0:
				result = "其他站牌";
				break;
			case 1:
				result = "站牌";
			}
			return result;
		}
		
	}
}
