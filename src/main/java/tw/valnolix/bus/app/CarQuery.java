/*
 * Shows a list of buses tracked by plate number and polls a bus server for each one's route, stop
 * and position. On activity creation it loads saved plates into carList and starts a background
 * ApiServerQuery. Results come back through the main-thread handler: notifyUpdateComplete or
 * showUpdateError schedules prepareUpdate, which counts down once per second and then starts the
 * next query. carList, update, isPaused and updateCount are shared by that thread, the handler
 * callbacks and the lifecycle methods.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusServer;
import tw.valnolix.bus.api.Car;

public class CarQuery extends Fragment {
	
	/**
	 * Action ids for the popup items; quickAction_Click compares actionId against them.
	 */
	final static int CHANGE_NICKNAME = 0;
	final static int ROUTE_QUERY = 1;
	final static int STOP_QUERY = 2;
	final static int NEARBY_STOP = 3;
	
	SharedPreferences preferences;
	ActionBarActivity context;
	TextView	txtUpdate;
	Handler		handler = new Handler();
	CarQueryAdapter adapter;
	/**
	 * Seconds left before the next query, set or decremented by prepareUpdate.
	 */
	int updateCount = 0;
	/**
	 * Set once prepareUpdate has run; onResume restarts polling only when it is true.
	 */
	boolean update = false;
	boolean isPaused = false;
	boolean firstQuery = true; // 用來作為追蹤工具的流程判斷
	EditText	edtBusId;
	ImageButton	btnAddBus;
	QuickAction	quickActionOnline, quickActionOffline;
	
	ArrayList<Car> carList = new ArrayList<Car>();
	/**
	 * Index into carList of the row last tapped, read later by the popup click handler.
	 */
	int selectedItem = 0;
	
	ADController	ad;
	
	public static final CarQuery newInstance() {
		CarQuery fragment = new CarQuery();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// context is already set here because onAttach runs before onCreate in the fragment
		// lifecycle.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_car_query, container, false);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = (ActionBarActivity)activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (context instanceof MainActivity) {
			((MainActivity) context).onSectionAttached(4);
		}
		
		RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.Top);
		layout.setBackgroundColor(APP.getColor2());
		
		txtUpdate = (TextView) getView().findViewById(R.id.txtUpdate);
		CheckBox chkShowOnlineOnly = (CheckBox) getView().findViewById(R.id.chkShowOnlineOnly);
		chkShowOnlineOnly.setOnCheckedChangeListener(chkShowOnlineOnly_onChecked);
		CheckBox chkShowDistance = (CheckBox) getView().findViewById(R.id.chkShowDistance);
		chkShowDistance.setOnCheckedChangeListener(chkShowDistance_onChecked);
		
		
		// setList must run before reloadStickedBuses, which calls notifyDataSetChanged on the
		// adapter created here.
		setList();
		
		// Saved plates load only into an empty list, so a view recreated for an instance that kept
		// its carList does not get them twice.
		if(carList.size() == 0) {
			reloadStickedBuses();
		}
		
		// update stays false until the first result schedules a countdown, so onResume does not
		// start a second chain meanwhile.
		update = false;
		new ApiServerQuery().start();
		
		edtBusId = (EditText) getView().findViewById(R.id.edtBusId);
		btnAddBus = (ImageButton) getView().findViewById(R.id.btnAddBus);
		btnAddBus.setOnClickListener(btnAddBus_Click);
		
		ad = new ADController(context, getResources().getString(R.string.ad_car_query));
		ad.requestAD((LinearLayout) getView().findViewById(R.id.ADView));
	}

	private void setList() {
		
		adapter = new CarQueryAdapter(context, this, carList);
		
		ActionItem changeNickname = new ActionItem(CHANGE_NICKNAME, "\n更改別名\n");
		ActionItem routeQuery = new ActionItem(ROUTE_QUERY, "\n查詢路線\n");
		ActionItem stopQuery = new ActionItem(STOP_QUERY, "\n查詢站牌\n");
		ActionItem nearbyStop = new ActionItem(NEARBY_STOP, "\n附近站牌\n");

		// The online popup offers all four actions and the offline one only renaming;
		// listCars_Click picks one by routeId.
		quickActionOnline = new QuickAction(context, 0);
		quickActionOnline.addActionItem(changeNickname);
		quickActionOnline.addActionItem(routeQuery);
		quickActionOnline.addActionItem(stopQuery);
		quickActionOnline.addActionItem(nearbyStop);
		quickActionOnline.setOnActionItemClickListener(quickAction_Click);	
		
		quickActionOffline = new QuickAction(context, 0);
		quickActionOffline.addActionItem(changeNickname);
		quickActionOffline.setOnActionItemClickListener(quickAction_Click);
		
		ListView listCars = (ListView) getView().findViewById(R.id.listCars);
		listCars.setAdapter(adapter);
		listCars.setOnItemClickListener(listCars_Click);
	}
	
	QuickAction.OnActionItemClickListener quickAction_Click = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			// selectedItem was set by listCars_Click when the popup was shown.
			final Car car = carList.get(selectedItem);
			
			if (actionId == CHANGE_NICKNAME) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setMessage("請輸入" + car.busId + "的別名");
				// Set an EditText view to get user input
				final EditText input = new EditText(context);
				alert.setView(input);
				alert.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The change is redrawn and then persisted through the adapter's
						// saveStickedCars.
						car.nickname = input.getText().toString();
						adapter.notifyDataSetChanged();
						adapter.saveStickedCars();
					}
				});
				alert.setNegativeButton("取消", null);
				alert.show();
			} else if (actionId == ROUTE_QUERY) {
				FragmentManager fragmentManager = context.getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.container, RouteQuery.queryFromId(context, car.region, car.routeId))
						.addToBackStack(null).commit();
			} else if (actionId == STOP_QUERY) {
				// Without a currentStop there is no stop to open, so a toast is shown instead.
				if (car.currentStop != null) {
					Fragment fragment = StopQuery.withStop(context, car.currentStop);
					if (fragment != null) {
						FragmentManager fragmentManager = context.getSupportFragmentManager();
						fragmentManager.beginTransaction().replace(R.id.container, fragment)
								.addToBackStack(null).commit();
					} else {
						Toast.makeText(context, "發生錯誤", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "無法查詢站牌", Toast.LENGTH_SHORT).show();
				}
			} else if (actionId == NEARBY_STOP) {
				if (car.currentStop != null) {
					Fragment fragment = NearbyStop.fromStop(car.currentStop);
					if (fragment != null) {
						FragmentManager fragmentManager = context.getSupportFragmentManager();
						fragmentManager.beginTransaction().replace(R.id.container, fragment)
								.addToBackStack(null).commit();
					} else {
						Toast.makeText(context, "發生錯誤", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "無法查詢站牌", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	CompoundButton.OnCheckedChangeListener chkShowOnlineOnly_onChecked = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				adapter.setShowOnlineOnly(true);
			} else {
				adapter.setShowOnlineOnly(false);
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	CompoundButton.OnCheckedChangeListener chkShowDistance_onChecked = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				adapter.setShowDistance(true);
			} else {
				adapter.setShowDistance(false);
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	private View.OnClickListener btnAddBus_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String busId = edtBusId.getText().toString();
			// A plate is accepted only if it contains "-": "123-ab" is stored as "123-AB" with
			// routeId -50, the marker reloadStickedBuses also uses, so its row gets the offline
			// popup until a query fills it.
			if (busId.contains("-")) {
				Car car = new Car(APP.appRegion);
				car.busId = busId.toUpperCase(Locale.getDefault());
				car.routeId = -50;
				car.isSticked = true;
				carList.add(car);
				edtBusId.setText("");
				adapter.saveStickedCars();
				adapter.notifyDataSetChanged();
				// The new query's completion clears any countdown already pending, so one chain
				// continues.
				new ApiServerQuery().start();
				Toast.makeText(context, "已加入追蹤，點選右方大頭針可移除", Toast.LENGTH_SHORT).show();
				try {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtBusId.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "請輸入完整車號，包含「-」符號，如123-AB", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private AdapterView.OnItemClickListener listCars_Click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Car car = carList.get(position);
			selectedItem = position;
			// routeId -1 or -50 means there is no live route, so only renaming is offered.
			if (car.routeId == -1 || car.routeId == -50) { // 離線狀態
				quickActionOffline.show(view);
			} else {
				quickActionOnline.show(view);
			}
		}
	};
	
	public void showUpdateError() {
		if (!isPaused) {
			txtUpdate.setText("時間更新失敗，五秒後重試");
			// Drops a countdown or restart still pending from another query, so one chain runs.
			handler.removeCallbacksAndMessages(null);
			// After 3000 ms, prepareUpdate(true, 3) shows a three-second countdown, so the retry
			// query starts about six seconds after the failure.
			handler.postDelayed(new Runnable() {
				public void run() {
					prepareUpdate(true, 3);
				}
			}, 3000);
		}
	}
	
	public void notifyUpdateComplete() {
		if (!isPaused) {
			txtUpdate.setText("到站時間已更新");
			// Drops a countdown or restart still pending from another query, such as the one that
			// was running when a bus was added, so one chain runs.
			handler.removeCallbacksAndMessages(null);
			// After 5000 ms, prepareUpdate(true, 25) starts a 25-second countdown, so the next
			// query comes about 30 seconds after a success.
			handler.postDelayed(new Runnable() {
				public void run() {
					prepareUpdate(true, 25);
				}
			}, 5000);
		}
	}
	
	/**
	 * With resetCounter the counter takes delay, otherwise it drops by one; for delay 3 it shows
	 * 3, 2 and 1 at one-second ticks and the fourth call reaches 0 and starts a query. While
	 * paused nothing is scheduled, but update is already true so onResume restarts the chain.
	 */
	public void prepareUpdate(boolean resetCounter, int delay) {
		update = true;
		if (!isPaused) {
			if (resetCounter) {
				updateCount = delay;
			} else {
				updateCount--;
			}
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
	
	private void reloadStickedBuses() {
		try {
			// Entries are joined by "_|" and each is "plate" or "plate,nickname"; the default "_|"
			// yields an empty array, so nothing is added.
			String[] stickedBusesInfo = preferences.getString("stickedBuses", "_|").split("_\\|");
			for (int i = 0; i < stickedBusesInfo.length; i++) {
				Car car = new Car(APP.appRegion);
				String[] busInfo = stickedBusesInfo[i].split(",");
				car.busId = busInfo[0];
				car.routeId = -50;
				car.isSticked = true;
				if (busInfo.length > 1) {
					car.nickname = busInfo[1];
				}
				carList.add(car);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_car_query, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.busStopMap) {
			// The map screen receives the live carList itself.
			Fragment fragment = OnlineBusMap.newInstance(carList);
			if (fragment != null) {
				FragmentManager fragmentManager = context.getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.container, fragment)
						.addToBackStack(null).commit();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// ad is null if onActivityCreated never ran.
		if (ad != null) {
			ad.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.isPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.isPaused = false;
		// Restarts polling with no delay only if a cycle had already begun, dropping a tick still
		// pending from before the pause.
		if (update) {
			handler.removeCallbacksAndMessages(null);
			prepareUpdate(true, 0);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Tracker tracker = ((MyApplication) getActivity().getApplication()).getTracker();
		tracker.setScreenName("車輛追蹤");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Registers this fragment as the activity's current fragment each time it starts.
		if (context instanceof MainActivity) {
			((MainActivity) context).fragment = this;
		}
	}

	class ApiServerQuery extends Thread {
		@Override
		public void run() {
			try {
				// An empty list runs no query and posts nothing, so no countdown follows until a
				// bus is added.
				if (carList.size() != 0) {
					BusServer busServer = new BusServer(context, APP.appRegion);
					// The list is copied in order, and responses are matched back to carList by
					// that same index.
					Car[] queryCars = new Car[carList.size()];
					int top = 0;
					for (Car car : carList) {
						queryCars[top++] = car;
					}
					Car[] responseCars = busServer.carQuery(queryCars);
					// A null response is turned into an exception so the catch posts the retry
					// path.
					if (responseCars == null) {
						throw new Exception();
					}
					for (int i = 0; i < responseCars.length; i++) {
						Car car = carList.get(i);
						car.routeId = responseCars[i].routeId;
						car.goBack = responseCars[i].goBack;
						car.stopId = responseCars[i].stopId;
						car.providerId = responseCars[i].providerId;
						car.carType = responseCars[i].carType;
						car.dutyStatus = responseCars[i].dutyStatus;
						car.carOnStop = responseCars[i].carOnStop;
						car.busStatus = responseCars[i].busStatus;
						car.stopOldId = responseCars[i].stopOldId;
						car.region = responseCars[i].region;
						car.latitude = responseCars[i].latitude;
						car.longitude = responseCars[i].longitude;
						// One analytics event per bus, labelled as a first query or an update by
						// firstQuery.
						Tracker tracker = ((MyApplication) context.getApplication()).getTracker();
						tracker.send(new HitBuilders.EventBuilder()   
						.setCategory("車輛追蹤")
						.setAction(firstQuery ? "查詢" : "更新")
						.setLabel(car.busId)
						.build());
					}
					firstQuery = false;
					// The list refresh and the next countdown run on the main thread through
					// handler, since this code runs on the worker thread.
					handler.post(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							notifyUpdateComplete();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					public void run() {
						showUpdateError();
					}
				});
			}
		}
	}
}
