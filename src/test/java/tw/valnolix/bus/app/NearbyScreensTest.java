/*
 * Robolectric tests of the location and map screens with PlayServicesAvailable as a shadow, so
 * maps and the fused location API work. They cover nearby stops and pinning them, favourite stops,
 * car tracking with its quick actions and polling countdown, bike station markers, MRT train times
 * and directions. standInTaipei must run before start so that the activity's first location fix is
 * the Taipei point.
 */
package tw.valnolix.bus.app;

import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import tw.valnolix.bus.PlayServicesAvailable;
import tw.valnolix.bus.R;
import tw.valnolix.bus.api.Stop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.valnolix.bus.app.Screens.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesAvailable.class, instrumentedPackages = PlayServicesAvailable.PACKAGE)
public class NearbyScreensTest {

	/** The device stands between 台北車站 and 捷運善導寺站, nearer the first, and 411 m from 台北轉運站. */
	static void standInTaipei() {
		// The position is set before start, since the activity reads it when it starts.
		tw.valnolix.bus.StartApp.standAt(25.0465, 121.5200);
	}

	/**
	 * Reads the text of one view inside a list row.
	 */
	static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyStopsComeNearestFirstAndCanBePinned() throws Exception {
		standInTaipei();
		MainActivity activity = start();
		// With Play services present the location comes from the fused API.
		assertTrue(activity.useFusedLocationApi);
		assertEquals(25.0465, activity.getCurrentLocation().getLatitude(), 1e-9);
		ListView stops = (ListView) openSection(activity, 6).getView().findViewById(R.id.listStops);
		// Rows run nearest first: 台北車站 at 0, 捷運善導寺站 at 1 and 台北轉運站, 411 m away, at 2.
		assertEquals(3, stops.getAdapter().getCount());
		assertEquals("台北車站", text(row(stops, 0), R.id.stopName));
		assertEquals("台北轉運站", text(row(stops, 2), R.id.stopName));
		assertEquals("捷運善導寺站", text(row(stops, 1), R.id.stopName));
		// Pinning row 1 stores it in myStops as "region_,name_|", here region 1.
		row(stops, 1).findViewById(R.id.btnStick).performClick();
		assertEquals("1_,捷運善導寺站_|", PreferenceManager.getDefaultSharedPreferences(activity).getString("myStops", ""));
		tap(stops, 0);
		assertEquals("台北車站", ((StopQuery) shown(activity)).stopName);
	}

	@Test
	public void withoutALocationNearbyStopsSaySo() throws Exception {
		// No position was set, so opening nearby stops gives the no-location toast. A stop at
		// 23.5, 121.0 has no stops near it, which gives the "none found" toast.
		MainActivity activity = start();
		openSection(activity, 6);
		assertEquals("無法取得位置\n請開啟手機定位功能", ShadowToast.getTextOfLatestToast());
		Stop far = new Stop(1);
		far.latitude = 23.5;
		far.longitude = 121.0;
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, NearbyStop.fromStop(far)).commit();
		settle();
		assertEquals("附近找不到站牌\n您真的在台灣嗎?", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteStopsOpenAndCanBeRemoved() throws Exception {
		MainActivity activity = start();
		// Two favourites are stored in the same "region_,name_|" form. Unpinning row 0 removes
		// only its entry, so 美麗島 moves up to row 0.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("myStops", "1_,台北車站_|8_,美麗島_|").commit();
		ListView stops = (ListView) openSection(activity, 7).getView().findViewById(R.id.listStops);
		assertEquals(2, stops.getAdapter().getCount());
		row(stops, 0).findViewById(R.id.btnStick).performClick();
		assertEquals("8_,美麗島_|", PreferenceManager.getDefaultSharedPreferences(activity).getString("myStops", ""));
		tap(stops, 0);
		assertEquals("美麗島", ((StopQuery) shown(activity)).stopName);
	}

	@Test
	public void trackedCarsArePolledAndLeadToTheirRouteStopAndMap() throws Exception {
		standInTaipei();
		MainActivity activity = start();
		CarQuery cars = (CarQuery) openSection(activity, 8);
		EditText plate = (EditText) cars.getView().findViewById(R.id.edtBusId);
		plate.setText("kka1201");
		cars.getView().findViewById(R.id.btnAddBus).performClick();
		// A plate without "-" is refused with a toast and nothing is added.
		assertEquals("請輸入完整車號，包含「-」符號，如123-AB", ShadowToast.getTextOfLatestToast());
		for (String p : new String[]{"kka-1201", "zzz-0000"}) {
			plate.setText(p);
			cars.getView().findViewById(R.id.btnAddBus).performClick();
		}
		settle();
		ListView list = (ListView) cars.getView().findViewById(R.id.listCars);
		// Both plates are added and shown in upper case. The first is on route 10307, with its
		// direction and stop in carInfo. The second has no route and routeId stays -1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("KKA-1201", text(row(list, 0), R.id.busId));
		assertEquals(10307, cars.carList.get(0).routeId);
		assertEquals(-1, cars.carList.get(1).routeId);
		assertEquals("307  往  板橋車站\n忠孝復興  離站", text(row(list, 0), R.id.carInfo));
		((CheckBox) cars.getView().findViewById(R.id.chkShowDistance)).setChecked(true);
		// Showing distance adds a last line of about 2.4 km from the device.
		assertTrue(text(row(list, 0), R.id.carInfo).matches("(?s).*\n距本地 2\\.4\\d 公里"));
		((CheckBox) cars.getView().findViewById(R.id.chkShowOnlineOnly)).setChecked(true);
		// With online only ticked, the second car's row hides its plate.
		assertEquals(android.view.View.GONE, row(list, 1).findViewById(R.id.busId).getVisibility());

		// Tapping a car opens quick actions. The rename dialog's EditText sets the nickname, which
		// must also be written to preferences.
		tap(list, 0);
		quickAction("更改別名");
		((EditText) shadowOf(dialog()).getView()).setText("我的公車");
		dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("我的公車", cars.carList.get(0).nickname);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().toString().contains("我的公車"));

		tap(list, 0);
		quickAction("查詢站牌");
		assertEquals("忠孝復興", ((StopQuery) shown(activity)).stopName);
		activity.onBackPressed();
		settle();
		// After each back press the car screen is read again from the activity, so the steps act
		// on whatever fragment is showing then.
		cars = (CarQuery) shown(activity);
		tap((ListView) cars.getView().findViewById(R.id.listCars), 0);
		quickAction("查詢路線");
		assertEquals("307", ((RouteQuery) shown(activity)).queryRoute.nameZh);
		activity.onBackPressed();
		settle();
		cars = (CarQuery) shown(activity);
		menu(cars, R.id.busStopMap);
		// The online-car map holds one marker, for the single car on a route.
		assertEquals(1, ((OnlineBusMap) shown(activity)).map.markers.size());
		activity.onBackPressed();
		settle();
		cars = (CarQuery) shown(activity);
		list = (ListView) cars.getView().findViewById(R.id.listCars);
		// Unpinning row 0 removes that car from carList.
		row(list, 0).findViewById(R.id.btnStick).performClick();
		assertEquals(1, cars.carList.size());
	}

	@Test
	public void aBusAddedDuringTheCountdownKeepsOneCountdown() throws Exception {
		MainActivity activity = start();
		CarQuery cars = (CarQuery) openSection(activity, 8);
		EditText plate = (EditText) cars.getView().findViewById(R.id.edtBusId);
		TextView txtUpdate = (TextView) cars.getView().findViewById(R.id.txtUpdate);
		plate.setText("kka-1201");
		cars.getView().findViewById(R.id.btnAddBus).performClick();
		settle();
		ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);
		assertEquals("24秒後更新", txtUpdate.getText());
		plate.setText("zzz-0000");
		cars.getView().findViewById(R.id.btnAddBus).performClick();
		settle();
		ShadowLooper.idleMainLooper(8500, TimeUnit.MILLISECONDS);
		assertEquals("22秒後更新", txtUpdate.getText());
	}

	@Test
	public void bikesOpenedWithALocationAreRecreated() throws Exception {
		MainActivity activity = start();
		// A bike screen made with a location must survive the activity being recreated. The test
		// passes if nothing throws.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, PublicBike.newInstanceWithLocation(activity.getCurrentLocation())).commitNow();
		controller.recreate();
		settle();
	}

	@Test
	public void bikeStationsShowRentOrReturnCountsAndTheirPlace() throws Exception {
		MainActivity activity = start();
		PublicBike bikes = (PublicBike) openSection(activity, 9);
		// rentMarkers start visible and returnMarkers hidden. Checking btnReturn swaps them.
		// Clicking a marker puts the station's address into txtTips.
		assertEquals(18, bikes.map.markers.size());
		Marker taipeiStation = bikes.rentMarkers.get(0);
		assertTrue(taipeiStation.isVisible());
		assertTrue(!bikes.returnMarkers.get(0).isVisible());
		((RadioGroup) bikes.getView().findViewById(R.id.segQueryType)).check(R.id.btnReturn);
		assertTrue(bikes.returnMarkers.get(0).isVisible());
		assertTrue(!taipeiStation.isVisible());
		bikes.map.clickMarker(taipeiStation);
		assertEquals("忠孝西路一段49號前", ((TextView) bikes.getView().findViewById(R.id.txtTips)).getText());
	}

	@Test
	public void anMrtStationShowsTheNextTrainsBothWays() throws Exception {
		standInTaipei();
		MainActivity activity = start();
		KmrtTime mrt = (KmrtTime) openSection(activity, 10);
		// The first MRT page lists stations from R3, with the distance from the device. Tapping
		// row 8 fetches the next trains in both directions.
		ListView red = (ListView) mrt.listPages.get(0).findViewById(R.id.listStops);
		assertEquals("R3", text(row(red, 0), R.id.stationNumber));
		assertTrue(text(row(red, 0), R.id.distance).startsWith("距離 3"));
		tap(red, 8);
		String up = text(row(red, 8), R.id.upBound), down = text(row(red, 8), R.id.downBound);
		assertTrue(up, up.startsWith("往  小港\n下班車  "));
		assertTrue(down, down.startsWith("往  南岡山\n下班車  "));
		// stub.fail makes requests to that host fail, so both directions read 更新失敗. finally clears
		// it even if the tap throws.
		System.setProperty("stub.fail", "data.kaohsiung.gov.tw");
		try {
			tap(red, 7);
		} finally {
			System.clearProperty("stub.fail");
		}
		assertEquals("更新失敗", text(row(red, 7), R.id.upBound));
		assertEquals("更新失敗", text(row(red, 7), R.id.downBound));
	}

	@Test
	public void directionsRunFromPlacesToTheSteps() throws Exception {
		MainActivity activity = start();
		Directions directions = (Directions) openSection(activity, 11);
		((EditText) directions.getView().findViewById(R.id.edtDept)).setText("台北車站");
		((EditText) directions.getView().findViewById(R.id.edtDest)).setText("101");
		// Submitting asks first for the start place and then for the destination. Two settles let
		// the directions request finish before the steps are read.
		directions.getView().findViewById(R.id.btnSubmit).performClick();
		settle();
		assertEquals("起點", shadowOf(dialog()).getTitle());
		dialog().getListView().performItemClick(null, 0, 0);
		settle();
		assertEquals("終點", shadowOf(dialog()).getTitle());
		dialog().getListView().performItemClick(null, 0, 0);
		settle();
		settle();
		String steps = ((TextView) directions.getView().findViewById(R.id.txtResult)).getText().toString();
		assertTrue(steps, steps.startsWith("route\nleg往<b>東</b>方前進 "));

		// The second run picks both places and then leaves for the route list before the request
		// can settle. The late result must not stop the route list from being the screen shown.
		directions.getView().findViewById(R.id.btnSubmit).performClick();
		settle();
		dialog().getListView().performItemClick(null, 0, 0);
		settle();
		dialog().getListView().performItemClick(null, 0, 0);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, RouteList.showTaipeiRoutes()).commitNow();
		settle();
		assertTrue(shown(activity) instanceof RouteList);
	}
}
