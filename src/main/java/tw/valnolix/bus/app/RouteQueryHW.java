/*
 * Shows the stops of one highway bus route as pager pages, one per path, with the cars currently
 * at each stop, and refreshes arrival data on a timer. ApiServerQuery loads the route on a worker
 * thread, builds a list page per path and opens a chooser for the path; ApiServerUpdate later
 * merges fresh results into the same PathGroup by path and stop id. notifyUpdateComplete,
 * showUpdateError and prepareUpdate form a countdown chain on the handler, each clearing pending
 * callbacks so one chain runs, while isPaused halts it and onResume restarts it. Page 0 is a
 * placeholder, so pager position is path index plus one.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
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
import java.util.LinkedList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusServer;
import tw.valnolix.bus.api.Car;
import tw.valnolix.bus.api.Path;
import tw.valnolix.bus.api.PathGroup;
import tw.valnolix.bus.api.Route;
import tw.valnolix.bus.api.Stop;

public class RouteQueryHW extends Fragment {
	/**
	 * Set in onAttach; the hosting activity must be an ActionBarActivity.
	 */
	ActionBarActivity context;
	Tracker tracker;
	ProgressDialog progressDialog;
	Handler handler = new Handler();

	PathGroup pathGroup;
	Route queryRoute;

	QuickAction quickAction;
	AlertDialog.Builder pathChooser;
	RouteQueryPagerAdapter pagerAdapter;
	ViewPager viewPager;
	ADController ad;
	TextView txtUpdate;
	/**
	 * Seconds left before the next update; prepareUpdate takes one off per tick.
	 */
	int updateCount = 0;

	/**
	 * Becomes true on the first prepareUpdate call, even while paused, and tells onResume that the
	 * countdown chain must be restarted.
	 */
	boolean update = false;
	boolean isPaused = false;

	/**
	 * Index of the shown path in pathGroup, i.e. pager position minus one; read by the quick
	 * action.
	 */
	int currentPathIndex = 0;
	/**
	 * Held by the fragment rather than the view, so pages survive view recreation; index 0 holds
	 * the placeholder and each later index the list page of one path.
	 */
	List<View> listPages = new ArrayList<View>();
	/**
	 * Row position last tapped in the current page's stop list, used by the quick action to pick
	 * the stop.
	 */
	int selectedItem = 0;
	SparseArray<Stop> stopIdMap = new SparseArray<Stop>();

	final static int STOP_QUERY = 0x000;
	final static int ADD_MY_STOP = 0x001;
	/**
	 * NEARBY_STOPS and GOOGLE_MAP are the ids given to the quick-action items and compared in
	 * quickAction_Click.
	 */
	final static int NEARBY_STOPS = 0x002;
	final static int GOOGLE_MAP = 0x003;

	/**
	 * onCreate reads the route back under the same key, so the fragment has to be created through
	 * this method.
	 */
	public static final RouteQueryHW queryFromRoute(Route route) {
		RouteQueryHW fragment = new RouteQueryHW();
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("QUERY_ROUTE", route);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = (ActionBarActivity) activity;
		tracker = ((MyApplication) context.getApplication()).getTracker();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		queryRoute = getArguments().getParcelable("QUERY_ROUTE");
		System.out.println("路線查詢 RouteId = " + queryRoute.id);

		// The dialog ignores back and outside taps; its cancel button is the only way out and also
		// leaves this screen by popping the back stack.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("查詢中，請稍候...");
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				FragmentManager fm = context.getSupportFragmentManager();
				fm.popBackStackImmediate();
			}
		});
		pagerAdapter = new RouteQueryPagerAdapter();

		ActionItem nearbyStops = new ActionItem(NEARBY_STOPS, "\n附近站牌\n");
		ActionItem stopOnMap = new ActionItem(GOOGLE_MAP, "\n查看地圖\n");

		quickAction = new QuickAction(context, 0);

		// The nearby-stops action is offered for every app region value other than 0 and 10; the
		// map action always.
		if (APP.appRegion != 0 && APP.appRegion != 10) {
			quickAction.addActionItem(nearbyStops);
		}
		quickAction.addActionItem(stopOnMap);
		quickAction.setOnActionItemClickListener(quickAction_Click);
	}

	private class RouteQueryPagerAdapter extends PagerAdapter implements TitleProvider {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the page stays in listPages for reuse.
			container.removeView(listPages.get(position));
		}

		@Override
		public int getCount() {
			return listPages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = listPages.get(position);
			// A page kept from a destroyed view still sits in the old pager.
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public String getTitle(int position) {
			String title = "";

			// Position 0 is the placeholder and gets the back label; other positions take the od
			// text of path position minus one, or an empty title while no path group is loaded or
			// it has fewer paths.
			if (position == 0) {
				title = "回上頁";
			} else {
				int pathIndex = position - 1;

				if (pathGroup != null && pathGroup.pathLinkedList.size() > pathIndex) {
					Path path = pathGroup.pathLinkedList.get(pathIndex);
					if (path != null) {
						title = path.od;
					}
				}
			}
			return title;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_route_query_hw, container, false);

		// The placeholder is added only once; on later view creation the list already holds it and
		// any loaded path pages.
		if (listPages.size() == 0) {
			listPages.add(inflater.inflate(R.layout.page_null, null));
		}

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		TitlePageIndicator indicator = (TitlePageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping back to page 0 leaves the screen once path pages exist; otherwise the
				// position minus one becomes the current path index.
				if (position == 0 && listPages.size() > 1) {
					FragmentManager fm = context.getSupportFragmentManager();
					fm.popBackStackImmediate();
				} else {
					currentPathIndex = position - 1;
				}
			}
		});

		Button btnChangePath = (Button) rootView.findViewById(R.id.btnChangePath);
		btnChangePath.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chooser exists only after the first load finished, and is made cancelable
				// here, unlike at its first automatic showing.
				if (pathChooser != null) {
					pathChooser.setCancelable(true);
					pathChooser.show();
				}
			}
		});

		txtUpdate = (TextView) rootView.findViewById(R.id.txtUpdate);

		// A non-null path group means an earlier load succeeded, so its data and pages are reused
		// instead of queried again.
		if (pathGroup == null) {
			progressDialog.show();
			new ApiServerQuery().start();
		}

		String adKey = context.getString(R.string.ad_route_query_hw);

		// The ad controller also outlives the view; a new view reattaches the existing ad instead
		// of requesting another.
		if (ad == null) {
			ad = new ADController(context, adKey);
			ad.requestAD((LinearLayout) rootView.findViewById(R.id.ADView));
		} else {
			ad.resumeView((LinearLayout) rootView.findViewById(R.id.ADView));
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker tracker = ((MyApplication) getActivity().getApplication()).getTracker();
		tracker.setScreenName("客運路線查詢");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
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
		// Restart the countdown immediately only if updates had already started before the pause,
		// dropping a tick or restart still pending from before it.
		if (update) {
			handler.removeCallbacksAndMessages(null);
			prepareUpdate(true, 0);
		}
	}

	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (ad != null)
			ad.destroy();
		super.onDestroy();
	}

	class ApiServerQuery extends Thread {
		@Override
		public void run() {
			try {
				// Runs on a worker thread; any exception, including a null result, ends in
				// showErrorMessage, which posts the error dialog.
				BusServer busServer = new BusServer(context, queryRoute.region);

				// query highway bus data
				pathGroup = busServer.highwayBusQuery(queryRoute.id);

				if (pathGroup == null)
					throw new Exception();

				tracker.send(new HitBuilders.EventBuilder().setCategory("路線查詢").setAction("查詢").setLabel("[客運]" + queryRoute.nameZh).build());

				// Page creation is posted to the UI thread per path, while cars are attached here;
				// each online car joins the stop whose id matches its stopId, and cars with an
				// unknown stop are dropped.
				for (final Path path : pathGroup.pathLinkedList) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							View page = context.getLayoutInflater().inflate(R.layout.page_list_view, null);
							listPages.add(page);
							RouteQueryAdapter adapter = new RouteQueryAdapter(context, path.stopList);
							ListView listStops = (ListView) page.findViewById(R.id.listStops);
							listStops.setAdapter(adapter);
							listStops.setOnItemClickListener(listStops_Click);
						}
					});
					for (Car car : path.onlineCars) {
						Stop stop = path.getStopById(car.stopId);
						if (stop != null) {
							if (stop.cars == null)
								stop.cars = new LinkedList<Car>();
							stop.cars.add(car);
						}
					}
				}

				// Refreshes the pager for the new pages, hides the progress dialog and starts the
				// update chain through notifyUpdateComplete.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pagerAdapter.notifyDataSetChanged();
						progressDialog.dismiss();

						notifyUpdateComplete();

						// create path change dialog box
						int count = 0;
						// One entry per path in list order, so entry which maps to pager position
						// which + 1, past the placeholder.
						String[] ods = new String[pathGroup.pathLinkedList.size()];
						for (Path path : pathGroup.pathLinkedList) {
							ods[count++] = path.od;
						}
						pathChooser = new AlertDialog.Builder(context);
						pathChooser.setTitle("選擇行駛路線");
						pathChooser.setCancelable(false);
						pathChooser.setItems(ods, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								viewPager.setCurrentItem(which + 1);
							}
						});
						// The first showing is skipped if the fragment has left its activity
						// meanwhile; the builder is still kept for the change-path button.
						if (isAdded() && !context.isFinishing())
							pathChooser.show();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				showErrorMessage();
				return;
			}
		}
	};

	class ApiServerUpdate extends Thread {
		@Override
		public void run() {
			try {
				BusServer busServer = new BusServer(context, queryRoute.region);

				PathGroup rPathGroup = busServer.highwayBusUpdate(queryRoute.id);

				if (rPathGroup == null)
					throw new Exception();

				tracker.send(new HitBuilders.EventBuilder().setCategory("路線查詢").setAction("更新").setLabel("[客運]" + queryRoute.nameZh).build());

				// Merges into the loaded pathGroup instead of replacing it, so the adapters keep
				// their stop lists; paths or stops unknown to the loaded group are skipped.
				for (Path rPath : rPathGroup.pathLinkedList) {
					Path path = pathGroup.getPathById(rPath.id);

					if (path != null) {
						for (Stop rStop : rPath.stopList) {
							Stop stop = path.getStopById(rStop.stopId);
							if (stop != null) {
								// Matched stops take the new time and lose their cars, which are
								// rebuilt below from the path's new online cars; stops absent from
								// the update keep their old time and cars.
								stop.estTime = rStop.estTime;
								stop.cars = null;
							}
						}

						path.onlineCars = rPath.onlineCars;

						for (Car rCar : path.onlineCars) {
							Stop stop = path.getStopById(rCar.stopId);
							if (stop != null) {
								if (stop.cars == null)
									stop.cars = new LinkedList<Car>();
								stop.cars.add(rCar);
							}
						}
					}
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Starts at 1 because page 0 is the placeholder, which has no stop list.
						for (int i = 1; i < listPages.size(); i++) {
							ListView listStops = (ListView) listPages.get(i).findViewById(R.id.listStops);
							((RouteQueryAdapter) listStops.getAdapter()).notifyDataSetChanged();
						}
						notifyUpdateComplete();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				// Posted so showUpdateError touches the text view on the handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showUpdateError();
					}
				});
			}
		}
	}

	public void showErrorMessage() {
		// Returns without any dialog when the fragment is detached or the activity is finishing.
		if (!isAdded() || context.isFinishing())
			return;
		handler.post(new Runnable() {
			public void run() {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setTitle("發生錯誤");
				alertDialog.setMessage("無法連線，請檢查連線或稍後再嘗試");
				alertDialog.setPositiveButton("確定", null);
				alertDialog.show();
			}
		});
	}

	public void showUpdateError() {
		// While paused nothing is scheduled; update stays true, so onResume starts a fresh update.
		if (isPaused)
			return;
		txtUpdate.setText("時間更新失敗，五秒後重試");
		// Drops a countdown or restart still pending from another update, so one chain runs.
		handler.removeCallbacksAndMessages(null);
		// After 3 seconds a 3-second countdown starts, so the retry begins about 6 seconds after
		// the failure.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				prepareUpdate(true, 3);
			}
		}, 3000);
	}

	public void notifyUpdateComplete() {
		if (isPaused)
			return;

		txtUpdate.setText("到站時間已更新");
		// Drops a countdown or restart still pending from another update, so one chain runs.
		handler.removeCallbacksAndMessages(null);

		// After 5 seconds a 25-second countdown starts, so the next update begins about 30 seconds
		// after this one completed; the same tick checks the rating prompt, whose failures are
		// only printed so they cannot break the chain.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				prepareUpdate(true, 25);

				try {
					// Rating prompt needs 5 installation days and 10 launches, reminds after 2;
					// each button choice is sent to the tracker.
					AppRate.with(context).setInstallDays(5).setLaunchTimes(10).setRemindInterval(2).setShowLaterButton(true).setDebug(false)
							.setOnClickButtonListener(new OnClickButtonListener() {
								@Override
								public void onClickButton(int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										tracker.send(new HitBuilders.EventBuilder().setCategory("評分").setAction("同意評分").build());
									} else if (which == DialogInterface.BUTTON_NEUTRAL) {
										tracker.send(new HitBuilders.EventBuilder().setCategory("評分").setAction("稍後提醒").build());
									} else if (which == DialogInterface.BUTTON_NEGATIVE) {
										tracker.send(new HitBuilders.EventBuilder().setCategory("評分").setAction("拒絕評分").build());
									}
								}
							}).monitor();

					AppRate.showRateDialogIfMeetsConditions(context);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 5000);
	}

	/**
	 * Restarts the countdown at delay, or with resetCounter false takes one off it; at 0 or below
	 * it starts ApiServerUpdate, whose completion or error schedules the next round, else it shows
	 * the seconds left and posts itself one second later. Example: prepareUpdate(true, 3) shows 3,
	 * ticks show 2 and 1, the third tick reaches 0 and updates; delay 0 updates at once.
	 */
	public void prepareUpdate(boolean resetCounter, int delay) {
		// Set before the pause check so onResume knows to restart the chain.
		update = true;
		if (isPaused)
			return;

		if (resetCounter)
			updateCount = delay;
		else
			updateCount--;

		if (updateCount <= 0) {
			new ApiServerUpdate().start();
			txtUpdate.setText("更新中");
		} else {
			txtUpdate.setText(updateCount + "秒後更新");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					prepareUpdate(false, 0);
				}
			}, 1000);
		}
	}

	AdapterView.OnItemClickListener listStops_Click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Kept for quickAction_Click, which combines it with currentPathIndex to find the
			// tapped stop.
			selectedItem = position;
			quickAction.show(view);
		}
	};

	QuickAction.OnActionItemClickListener quickAction_Click = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			final Path path = pathGroup.getPathByIndex(currentPathIndex);
			final Stop stop = path.getStopByIndex(selectedItem);

			if (actionId == NEARBY_STOPS) {
				Fragment fragment = NearbyStop.fromStop(stop);
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
			} else if (actionId == GOOGLE_MAP) {
                // showRouteMap may return null, which gets an error toast instead of navigation.
                Fragment fragment = RouteMapHW.showRouteMap(pathGroup,currentPathIndex,stop);
                if(fragment != null){
                    FragmentManager fragmentManager = context.getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                }
                else Toast.makeText(context, "發生錯誤", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_route_query, menu);
		context.getSupportActionBar().setTitle(queryRoute.nameZh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		if (itemId == R.id.busStopMap) {
			// The map option does nothing until the first load has produced a path group.
			if (pathGroup == null)
				return super.onOptionsItemSelected(item);

            Fragment fragment = RouteMapHW.showRouteMap(pathGroup,currentPathIndex);
            if(fragment != null) {
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
            }
            else Toast.makeText(context, "發生錯誤", Toast.LENGTH_SHORT).show();

		} else if (itemId == R.id.routeInfo) {
			WebView wv = new WebView(getActivity());
			// Route info is a web page shown inside a dialog, with caching turned off in the
			// view's settings.
			wv.loadUrl("http://app.busapp.example/api/routeInfo.php?region=" + queryRoute.region + "&routeId=" + queryRoute.id);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setView(wv);
			dialog.setCancelable(true);
			dialog.setNegativeButton("關閉", null);
			dialog.show();
		} else if (itemId == R.id.Refresh) {
			// Zeroing the counter makes the next countdown tick drop it below 0 and start an
			// update within a second; with no tick pending, the value is overwritten when the next
			// countdown starts.
			updateCount = 0;
		}
		return super.onOptionsItemSelected(item);
	}

}
