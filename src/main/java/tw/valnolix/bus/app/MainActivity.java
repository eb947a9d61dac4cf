/*
 * Shows the app's main screen, a navigation drawer that swaps the page fragment in the container,
 * and supplies the current location to those pages. onCreate copies the bundled route database
 * into the app's databases folder when its stored version is older, then may run an online update
 * check. It also applies the saved color theme and builds the Play services client. onStart
 * connects that client; getCurrentLocation then returns the fused last location while that source
 * is active, and otherwise a fix from LocationManager updates started by getLocation. An
 * interstitial ad may be loaded in onCreate and is shown on back presses, at most once per hour
 * slot recorded in preferences.
 */
package tw.valnolix.bus.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tw.valnolix.bus.R;

/**
 * 主要Activity
 */
public class MainActivity extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks,
				 GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	/**
	 * Holds whichever page is current; set in onNavigationDrawerItemSelected and again by a page's
	 * own onStart, as MyStop does.
	 */
	public Fragment fragment;

	public Tracker tracker;

	protected MyStop myStop;
	protected CarQuery carQuery;
	protected NearbyStop nearbyStop;
	protected RouteList routeList;
	protected Directions directions;
	protected PublicBike publicBike;
	protected KmrtTime kmrtTime;
	/**
	 * Stays null until getLocation first runs; onDestroy uses null to skip removing updates.
	 */
	LocationManager lm;
	private LocationListener ll;	//不使用Google Play服務的FusedLocationApi時的位置監聽
	Location currentLoc;	//目前位置
	GoogleApiClient googleApiClient;
	/**
	 * Set true only in onConnected when the fused last location is non-null; every failure
	 * callback sets it false, and getCurrentLocation reads it to pick its source.
	 */
	boolean useFusedLocationApi = false; //是否使用Google Play 服務提供的FusedLocationApi

	InterstitialAd mInterstitialAd;	//插頁廣告

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APP.init(this);
		getDatabase(R.raw.routes);

		// Obtain the shared Tracker instance.
		tracker = ((MyApplication) getApplication()).getTracker();

		//讀取主題設定（若不存在設定，自動採用藍色主題）
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		int theme = preferences.getInt("theme", -1);

		//尚未設定過色彩主題
		if (theme == -1) {
			Dialog themeChooser = new ThemeChooser(this);
			themeChooser.show();
		}

		//設定色彩主題
		switch(theme) {
			case 0:
				setTheme(R.style.red_theme);
				break;
			case 1:
				setTheme(R.style.orange_theme);
				break;
			case 2:
				setTheme(R.style.green_theme);
				break;
			case 3:
				setTheme(R.style.cyan_theme);
				break;
			case 4:
				setTheme(R.style.blue_theme);
				break;
			case 5:
				setTheme(R.style.purple_theme);
				break;
			default:
				setTheme(R.style.blue_theme);
				break;
			//-1為未設定，會顯示設定對話框請使用者設定，未設定時預設使用藍色主題
		}

		//設定狀態列與最近項目清單顏色樣式(使用setTaskDescription僅支援Android 5以上版本)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// let the window draw the system bar backgrounds
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(APP.getColor1());
			// The recent-apps entry uses the app icon with the same color as the status bar.
			Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
			ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(APP.appName, icon, APP.getColor1());
			setTaskDescription(taskDesc);
		}

		// Create an instance of GoogleAPIClient.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.build();

		// Inflated only after setTheme above, since a theme applied after setContentView does not
		// restyle views already created.
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// Saved once here; restoreActionBar writes it back as the action bar title.
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		//清除一次AppRate的紀錄，之後以sharedPreference記錄已清除
		if (preferences.getBoolean("AppRateStateCleared6", true)) {
			// The flag defaults to true, so this clear runs on the first start only; writing false
			// keeps it from repeating.
			AppRate.with(this).clearAgreeShowDialog();
			preferences.edit().putBoolean("AppRateStateCleared6", false).commit();
		}

		//第一次啟用APP記錄安裝日期供廣告顯示用
		if (preferences.getInt("InstallDay", -1) == -1) {
			Time time = new Time();
			time.setToNow();
			// Only the day of the year is stored, not the year; the ad check below compares it
			// with today's yearDay to skip ads on that day.
			preferences.edit().putInt("InstallDay", time.yearDay).commit();
		}

		//辨別是否為舊使用者
		if (!preferences.contains("OldUser")) {
			// Runs only while the OldUser key is absent, so the flag is fixed on the first start
			// that gets here; a stored currentRouteDB value marks the user as old.
			if (preferences.getInt("currentRouteDB", -1) == -1) {
				preferences.edit().putBoolean("OldUser", false).commit();
			}
			else {
				preferences.edit().putBoolean("OldUser", true).commit();
			}
		}

		//準備插頁廣告
		Time time = new Time();
		time.setToNow();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		//本時段未顯示過插頁廣告、不是安裝當天、不是舊使用者時才載入廣告
		if (settings.getInt("InterstitialAdLastShown", -1) != time.yearDay * 24 + time.hour && settings.getInt("InstallDay", -1) != time.yearDay && !settings.getBoolean("OldUser", false)) {
			// The key yearDay * 24 + hour names a one-hour slot, e.g. day 40 at 13:00 gives 973,
			// and showInterstitialAd stores the same key after showing; when any condition fails
			// mInterstitialAd stays null, which showInterstitialAd checks.
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Positions 0 to 11 each build a new page, also kept in its typed field; any other
		// position opens the related-apps dialog and returns before a transaction, so the current
		// page stays.
		switch (position) {
			case 0: fragment = routeList = RouteList.showTaipeiRoutes(); break;
			case 1: fragment = routeList = RouteList.showTaoyuanRoutes(); break;
			case 2: fragment = routeList = RouteList.showTaichungRoutes(); break;
			case 3: fragment = routeList = RouteList.showTainanRoutes(); break;
			case 4: fragment = routeList = RouteList.showKaohsiungRoutes(); break;
			case 5: fragment = routeList = RouteList.showHighwayRoutes(); break;
			case 6: fragment = nearbyStop = NearbyStop.fromCurrentLocation(this); break;
			case 7: fragment = myStop = MyStop.newInstance(); break;
			case 8: fragment = carQuery = CarQuery.newInstance(); break;
			case 9: fragment = publicBike = PublicBike.newInstance(); break;
			case 10: fragment = kmrtTime = KmrtTime.newInstance(); break;
			case 11: fragment = directions = Directions.newInstance(); break;
			default: showRelativeApps(); return;
		}
		// replace without addToBackStack, so a drawer pick adds no back step.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	public void onSectionAttached(int number) {
		if (mTitle == null)
			mTitle = "";
	}

	/**
	 * Called from onCreateOptionsMenu only while the drawer is closed.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// With the drawer closed no items are added; the title is restored and true is returned.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			restoreActionBar();
			result = true;
		} else {
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 從資源讀取內附的路線資料庫，寫入內部儲存體
	 */
	protected void getDatabase(int route_db) {
		// The stored version stamp currentRouteDB decides whether the raw resource is copied, and
		// checkUpdate runs afterwards unless the output file could not be opened.
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(this);

		int currentRouteDB = settings.getInt("currentRouteDB", 0);
		// The bundled version is kept as a string resource; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		int includedRouteDB = Integer.valueOf(getString(R.string.includedRouteDB));
		// The folder is the parent of getDatabasePath, the app's databases directory, and the file
		// name is APP.dbFileName plus .db.
		String databaseURL = getDatabasePath(APP.dbFileName).getParent() + "/";
		String databaseFilename = APP.dbFileName + ".db";
		// currentRouteDB defaults to 0, so the first call always copies the bundled database. The
		// copy repeats when includedRouteDB is raised above the stored value, or after a copy that
		// failed.
		if (currentRouteDB < includedRouteDB) {
			databaseFilename = databaseURL + databaseFilename;
			File dir = new File(databaseURL);
			if (!dir.exists())
				dir.mkdir();        //產生資料夾
			FileOutputStream os = null;
			// Cleared when the copy fails, so the version is not recorded and the next start copies
			// again.
			boolean copied = true;
			try {
				os = new FileOutputStream(databaseFilename); //位於App的databases資料夾
			} catch (FileNotFoundException e) {
				// Nothing can be written, so the update check waits for the next start too.
				e.printStackTrace();
				return;
			}
			InputStream is = getResources().openRawResource(route_db);
			// Copies in 8192-byte chunks; read returns -1 at the end of the resource, which ends
			// the loop.
			byte[] buffer = new byte[8192];
			int count;

			try {
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
					os.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
				copied = false;
			}

			// Reached after success or a copy error; a close failure also counts as a failed copy.
			try {
				is.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
				copied = false;
			}

			if (copied) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("currentRouteDB", includedRouteDB);
				editor.commit();
			}
		}

		//檢查是否有更新的資料庫
		checkUpdate();
	}

	/**
	 * 檢查有沒有新的資料庫可以更新
	 */
	private void checkUpdate() {
		// The next check day is stored as today's day of the year plus two, so the update check
		// runs at most once every two days.
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(this);
		Time today = new Time();
		today.setToNow();

		//讀取下次檢查日
		int checkDay = settings.getInt("checkDay", 0);

		//若檢查日大於今天日期+2天（如跨年），設為0以強制執行此次檢查
		if (checkDay > today.yearDay + 2) {
			// Example across a new year: a check on day 364 stores 366; on day 3 of the next year
			// 366 > 5, so checkDay becomes 0 and the check runs at once.
			checkDay = 0;
		}

		//已到檢查日，或檢查日超過364且大於今天日期+2天時，設定下次檢查日並呼叫檢查更新
		if (today.yearDay >= checkDay || (checkDay > 364 && today.yearDay + 2 < checkDay)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("checkDay", today.yearDay + 2);
			editor.commit();
			// The new check day is committed before the updater starts, so even a failing update
			// waits two days to retry.
			DatabaseUpdater updater = new DatabaseUpdater(this);
			updater.checkUpdate(false);
		}
	}

	/**
	 * 顯示系列作品清單，點選後開啟商店頁面
	 */
	public void showRelativeApps() {
		// Each pick logs an analytics event with the app's name, opens its Play Store page and
		// then shows this dialog again.
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setTitle("歡迎支持我們的作品");
		b.setItems(R.array.relativeApps, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A position outside 0 to 5 keeps both strings empty, so the store link ends
					// with an empty id.
					String packageName = "";
					String appName = "";
					if (which == 0) {
						packageName = "com.valnolix.twbus";
						appName = "台灣公車通";
					} else if (which == 1) {
						packageName = "tw.valnolix.tpbus";
						appName = "台北公車通";
					} else if (which == 2) {
						packageName = "com.valnolix.tcbus";
						appName = "台中公車通";
					} else if (which == 3) {
						packageName = "fhcrc.tnbus";
						appName = "台南公車通";
					} else if (which == 4) {
						packageName = "fhcrc.khbus";
						appName = "高雄公車通";
					} else if (which == 5) {
						packageName = "com.valnolix.tratime";
						appName = "台鐵列車動態";
					}

					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("行銷")
							.setAction("下載APP")
							.setLabel(appName)
							.build());

					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
					startActivity(intent);

					// Reopens the list, because picking an item closes an AlertDialog built with
					// setItems.
					showRelativeApps();
				}
				});
		b.show();
	}

	/**
	 * 啟動監聽目前位置
	 */
	protected void getLocation() {
		// Builds the manager and listener once; later calls do nothing while lm is set, so the
		// listener is registered at most once.
		if (lm == null) {
			//尋找目前所在位置
			lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			ll = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Each update replaces currentLoc, which getCurrentLocation returns when the
					// fused source is not in use.
					currentLoc = location;
					if (isFinishing())
						lm.removeUpdates(ll);
				}

				// Turning the provider off stops updates; since lm stays set, getLocation will not
				// register again.
				@Override
				public void onProviderDisabled(String provider) {
					//當定位功能關閉時
					lm.removeUpdates(ll);
				}

				@Override
				public void onProviderEnabled(String provider) {
					//當定位功能開啟
					currentLoc = lm.getLastKnownLocation(provider);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					//定位狀態改變
					if(isFinishing())
						lm.removeUpdates(ll);
				}
			};

			// Define the criteria how to select the location provider
			Criteria criteria = new Criteria();
			// getBestProvider with true returns only an enabled provider matching these criteria,
			// or null when none fits.
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setSpeedRequired(true);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			String provider = lm.getBestProvider(criteria, true);
			currentLoc = null;

			if(provider != null) {
				currentLoc = lm.getLastKnownLocation(provider);
				// Updates at most every 5000 ms with no minimum distance; with no provider
				// currentLoc stays null.
				lm.requestLocationUpdates(provider, 5000, 0, ll);
			}
		}
	}

	/**
	 * 取得目前位置
	 * @return  Location，依使用google play service服務與否回傳不同位置
	 */
	public Location getCurrentLocation() {
		// A null fused result or an exception falls back to currentLoc, set by the LocationManager
		// listener or by onConnected.
		if (useFusedLocationApi) {
			try {
				Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(
						googleApiClient);
				if (currentLocation != null) {
					return currentLocation;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return currentLoc;
	}

	@Override
	protected void onDestroy() {
		if (lm != null) lm.removeUpdates(ll);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		//check if Google Play Service works
		int gpsStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (gpsStatus == ConnectionResult.SUCCESS) {
			googleApiClient.connect();
		} else {
			//api not available
			useFusedLocationApi = false;
			getLocation();
		}
	}

	@Override
	protected void onStop() {
		// Pairs with connect in onStart, so the client is connected only while the activity is
		// started.
		googleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle bundle) {
		useFusedLocationApi = true;
		// A null last location, as when no fix exists yet, switches to LocationManager updates.
		currentLoc = LocationServices.FusedLocationApi.getLastLocation(
				googleApiClient);
		if (currentLoc == null) {
			useFusedLocationApi = false;
			getLocation();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		useFusedLocationApi = false;
		getLocation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Only the flag is cleared and getLocation is not started, so getCurrentLocation returns
		// the last currentLoc until another source sets it.
		useFusedLocationApi = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		//只有在Fragment數量大於2時才顯示插頁廣告
		if (getSupportFragmentManager().getFragments().size() > 2) {
			showInterstitialAd();
		}
	}

	private void showInterstitialAd() {
		// Does nothing when no ad was requested in onCreate or it has not finished loading.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();

			Time time = new Time();
			time.setToNow();
			SharedPreferences settings =
					PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = settings.edit();
			// Uses the same yearDay * 24 + hour key as onCreate, so no new ad loads again in this slot.
			editor.putInt("InterstitialAdLastShown", time.yearDay * 24 + time.hour);
			editor.commit();
		}
	}
}
