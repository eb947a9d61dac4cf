/*
 * Robolectric tests that drive MainActivity through the Screens helpers (start, tap, menu, shown,
 * settle, openSection, dialog). They check ad banners and the interstitial, the mediation
 * adapters' callbacks, the update check, the related apps dialog, the rating prompt and the
 * tracker's screen names. The update check's answers are steered by the stub.update system
 * properties, which a test sets before start and which updateServerAsItWas clears after each test.
 */
package tw.valnolix.bus.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alteto.HodoADView;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.taiwanmobile.pt.adp.view.TWMAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tw.valnolix.bus.R;
import tw.valnolix.bus.ad.TAMediaBanner;
import tw.valnolix.bus.ad.TAMediaInterstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.valnolix.bus.app.Screens.*;

@RunWith(RobolectricTestRunner.class)
public class AdsAndUpdatesTest {

	@After
	public void updateServerAsItWas() {
		// System properties are shared by the whole JVM. Without clearing them, an update answer
		// set by one test would reach the next one.
		System.clearProperty("stub.update.Android_TWBUS");
		System.clearProperty("stub.update.db");
	}

	static SharedPreferences prefs(android.content.Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Test
	public void bannersCarryTheirUnitAndFollowTheirScreen() throws Exception {
		// The first route's query screen holds its AdView as the first child of the ADView layout,
		// with a full-width, auto-height size. After the stop map opens and back returns, the very
		// same AdView instance is in the slot again. The car query screen uses its own unit, and
		// leaving it for section 0 clears cars.ad.adView.
		MainActivity activity = start();
		tap((ListView) activity.findViewById(R.id.listRoutes), 0);
		RouteQuery query = (RouteQuery) shown(activity);
		AdView banner = (AdView) ((LinearLayout) query.getView().findViewById(R.id.ADView)).getChildAt(0);
		assertEquals("ca-app-pub-0000000000000000/0000000002", banner.getAdUnitId());
		assertTrue(banner.getAdSize().isFullWidth() && banner.getAdSize().isAutoHeight());
		menu(query, R.id.busStopMap);
		activity.onBackPressed();
		settle();
		assertTrue(((LinearLayout) query.getView().findViewById(R.id.ADView)).getChildAt(0) == banner);
		CarQuery cars = (CarQuery) openSection(activity, 8);
		AdView carBanner = (AdView) ((LinearLayout) cars.getView().findViewById(R.id.ADView)).getChildAt(0);
		assertEquals(activity.getString(R.string.ad_car_query), carBanner.getAdUnitId());
		openSection(activity, 0);
		assertEquals(null, cars.ad.adView);
	}

	/** An interstitial that has loaded, as the ads SDK would report it. */
	@Implements(InterstitialAd.class)
	public static class LoadedInterstitial {
		/**
		 * isLoaded always reports true, so the activity treats the ad as ready. shown counts the
		 * calls to show.
		 */
		static int shown;

		@Implementation
		public boolean isLoaded() {
			return true;
		}

		@Implementation
		public void show() {
			shown++;
		}
	}

	@Test
	@Config(shadows = LoadedInterstitial.class, instrumentedPackages = "com.google.android.gms.ads")
	public void theInterstitialShowsOnBackPastTwoScreensOncePerSlot() throws Exception {
		// The preferences are seeded before start, since the activity reads them when it sets up
		// the interstitial.
		prefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt("InstallDay", 400).putBoolean("OldUser", false).commit();
		MainActivity activity = start();
		assertEquals(activity.getString(R.string.ad_interstitial), activity.mInterstitialAd.getAdUnitId());
		tap((ListView) activity.findViewById(R.id.listRoutes), 0);
		// Route query, then stop map, then back: this back press over two screens is what must
		// show the ad, and it shows once.
		menu(shown(activity), R.id.busStopMap);
		activity.onBackPressed();
		assertEquals(1, LoadedInterstitial.shown);
		// The slot is stored as yearDay × 24 + hour. For example, day 100 at 09:00 gives 2409. A
		// second start within the same hour therefore gets no interstitial object.
		Time now = new Time();
		now.setToNow();
		assertEquals(now.yearDay * 24 + now.hour, prefs(activity).getInt("InterstitialAdLastShown", -1));
		assertEquals(null, start().mInterstitialAd);
	}

	/**
	 * Records every mediation callback as a word, in arrival order, and keeps the view handed to
	 * the banner callback.
	 */
	static class Heard implements CustomEventBannerListener, CustomEventInterstitialListener {
		final List<String> calls = new ArrayList<>();
		View banner;

		public void onReceivedAd(View view) { banner = view; calls.add("received"); }
		public void onReceivedAd() { calls.add("received"); }
		public void onClick() { calls.add("click"); }
		public void onFailedToReceiveAd() { calls.add("failed"); }
		public void onPresentScreen() { calls.add("present"); }
		public void onDismissScreen() { calls.add("dismiss"); }
		public void onLeaveApplication() { calls.add("leave"); }
	}

	@Test
	public void theMediationAdaptersReachTheirSdksAndReportBack() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MediationAdRequest request = new MediationAdRequest(null, com.google.ads.AdRequest.Gender.FEMALE, null, false, null);
		Heard hodo = new Heard(), twm = new Heard(), twmFailed = new Heard(), interstitial = new Heard();
		// Hodo gets a key and TAMedia gets a label. The TAMedia request with an empty label must
		// report failure. settle lets the callbacks arrive before the interstitial is shown.
		new HodoCustomAd().requestBannerAd(hodo, activity, "label", "hodo-key", AdSize.BANNER, request, null);
		new TAMediaBanner().requestBannerAd(twm, activity, "server", "twm-label", AdSize.SMART_BANNER, request, null);
		new TAMediaBanner().requestBannerAd(twmFailed, activity, "server", "", AdSize.BANNER, request, null);
		TAMediaInterstitial full = new TAMediaInterstitial();
		full.requestInterstitialAd(interstitial, activity, "label", "twm-unit", request, null);
		settle();
		full.showInterstitial();
		assertTrue(hodo.banner instanceof HodoADView);
		assertTrue(twm.banner instanceof TWMAdView);
		assertEquals("[received]", hodo.calls.toString());
		assertEquals("[failed]", twmFailed.calls.toString());
		// The interstitial listener must hear received first and present only after
		// showInterstitial.
		assertEquals("[received, present]", interstitial.calls.toString());
	}

	@Test
	public void anUpToDateAppSaysSo() throws Exception {
		start();
		// With no update property set, the check reports that the app is current.
		assertEquals("您的公車通目前是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewerAppOffersTheStore() throws Exception {
		// A first value of 200 brings the app update offer. The later tests' 100 does not.
		// Accepting starts a view intent for the app's store page.
		System.setProperty("stub.update.Android_TWBUS", "200,1,2026-12-01");
		MainActivity activity = start();
		AlertDialog offer = dialogTitled("已有更新版本");
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=tw.valnolix.bus", store.getData().toString());
	}

	@Test
	public void aNewerDatabaseIsDownloadedAndSwappedIn() throws Exception {
		// The second value, 2, is a newer database. After the download it becomes currentRouteDB,
		// the routesN.db working file is gone, and the swapped-in database still lists 15 Taipei
		// routes.
		System.setProperty("stub.update.Android_TWBUS", "100,2,2026-12-15");
		MainActivity activity = start();
		dialogTitled("已有新版路線資料庫").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("路線資料庫更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, prefs(activity).getInt("currentRouteDB", 0));
		assertTrue(!activity.getDatabasePath("routesN.db").exists());
		assertEquals(15, new tw.valnolix.bus.api.BusDatabase(activity).getRoutes(1, null).size());
	}

	@Test
	public void aFailedDownloadOffersARetryAndNoAnswerSaysItCannotCheck() throws Exception {
		System.setProperty("stub.update.Android_TWBUS", "100,2,2026-12-15");
		// stub.update.db set to missing makes the download fail, which must end in a retry
		// question. An empty update answer afterwards must give the "cannot check" toast. That
		// case calls checkUpdate(false) directly.
		System.setProperty("stub.update.db", "missing");
		start();
		dialogTitled("已有新版路線資料庫").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("無法完成下載或驗證資料庫時發生錯誤，是否再次嘗試？", shadowOf(dialogTitled("發生錯誤")).getMessage());
		System.setProperty("stub.update.Android_TWBUS", "");
		new DatabaseUpdater(org.robolectric.RuntimeEnvironment.getApplication()).checkUpdate(false);
		settle();
		assertEquals("目前無法檢查程式更新", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Searches the dialogs shown so far for a showing AlertDialog with exactly this title.
	 * Throwing AssertionError makes a missing dialog fail the test with its title.
	 */
	static AlertDialog dialogTitled(String title) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle()))
				return (AlertDialog) d;
		throw new AssertionError("no dialog " + title);
	}

	@Test
	public void theRelatedAppsLeadToTheStoreAndComeBack() throws Exception {
		MainActivity activity = start();
		// Drawer position 12 opens a six-entry app list. Picking entry 1 opens another app's store
		// page, and afterwards a different dialog is showing.
		openSection(activity, 12);
		AlertDialog apps = dialog();
		assertEquals(6, apps.getListView().getAdapter().getCount());
		apps.getListView().performItemClick(null, 1, 1);
		settle();
		assertEquals("https://play.google.com/store/apps/details?id=tw.valnolix.tpbus",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		assertTrue(dialog() != apps && dialog().isShowing());
	}

	@Test
	public void theRatingPromptStoresTheAnswer() throws Exception {
		// android-rate keeps one instance, with the context it first had, for the whole JVM: this
		// app gets its own, as it would on a device.
		java.lang.reflect.Field singleton = hotchemi.android.rate.AppRate.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		// Clearing the static field makes the library build a fresh instance for this activity.
		singleton.set(null, null);
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// An install time of 1 ms after the epoch and 20 launches are seeded into the library's
		// own preference file. AppRateStateCleared6 is seeded false in the app's preferences.
		app.getSharedPreferences("android_rate_pref_file", 0).edit()
				.putLong("android_rate_install_date", 1L).putInt("android_rate_launch_times", 20).commit();
		prefs(app).edit().putBoolean("OldUser", true).putBoolean("AppRateStateCleared6", false).commit();
		MainActivity activity = start();
		tap((ListView) activity.findViewById(R.id.listRoutes), 0);
		// Advancing the main looper six seconds lets a delayed prompt appear. The neutral answer
		// is stored as AppRateState 2.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
		AlertDialog rate = dialog();
		rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals(2, prefs(activity).getInt("AppRateState", 0));
	}

	@Test
	public void everyScreenReportsToTheOneTracker() throws Exception {
		MainActivity activity = start();
		// The activity must hold the application's tracker instance itself. Its &cd field follows
		// each section that is opened.
		assertTrue(activity.tracker == ((MyApplication) activity.getApplication()).getTracker());
		assertEquals("台北路線列表", activity.tracker.get("&cd"));
		openSection(activity, 10);
		assertEquals("高雄捷運動態", activity.tracker.get("&cd"));
		openSection(activity, 7);
		assertEquals("常用站牌", activity.tracker.get("&cd"));
	}
}
