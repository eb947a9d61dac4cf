/*
 * Robolectric tests that drive MainActivity the way a user would, then check what the screens
 * show. Each test starts the activity through Screens.start and acts by tapping keypad buttons,
 * drawer sections, list rows, menu items and quick actions. The checks cover the action-bar title,
 * list rows, stored preferences, dialogs and started intents. Each helper in Screens ends by
 * settling, so an assertion right after it sees the result of the background work. The system
 * property stub.bus.error is set by a single test and cleared after every test.
 */
package tw.valnolix.bus.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tw.valnolix.bus.PlayServicesAvailable;
import tw.valnolix.bus.R;
import tw.valnolix.bus.api.Route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.valnolix.bus.app.Screens.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesAvailable.class, instrumentedPackages = PlayServicesAvailable.PACKAGE)
public class RouteScreensTest {

	@After
	public void serverUp() {
		// Runs after each test, pass or fail, so the value set in aFailedQueryShowsTheErrorDialog
		// does not carry into the next test.
		System.clearProperty("stub.bus.error");
	}

	static ListView routes(MainActivity activity) {
		// The view is looked up again on each call because opening a section can replace the shown
		// fragment and its list.
		return (ListView) activity.findViewById(R.id.listRoutes);
	}

	static String name(ListView list, int position) {
		// This assumes every adapter item is a Route; an item of another type would throw
		// ClassCastException.
		return ((Route) list.getAdapter().getItem(position)).nameZh;
	}

	static int indexOf(ListView list, String route) {
		// This is a linear scan by exact nameZh; it returns -1 when no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name(list, i).equals(route)) return i;
		return -1;
	}

	/** Opens the route of that name from the list shown. */
	static Fragment openRoute(MainActivity activity, String route) throws Exception {
		// tap settles before shown is read, so the fragment returned is the one the tap opened.
		tap(routes(activity), indexOf(routes(activity), route));
		return shown(activity);
	}

	@Test
	public void keypadFiltersEachRegionsList() throws Exception {
		MainActivity activity = start();
		activity.findViewById(R.id.btn3).performClick();
		activity.findViewById(R.id.btn0).performClick();
		// Keypad presses append: 3 then 0 gives the query 30, whose first match is 307.
		assertEquals("搜尋：30", activity.getSupportActionBar().getTitle());
		assertEquals("307", name(routes(activity), 0));
		// The colour button replaces the typed digits, so the title shows 紅 alone and 紅30 heads
		// the list.
		activity.findViewById(R.id.btnRed).performClick();
		assertEquals("搜尋：紅", activity.getSupportActionBar().getTitle());
		assertEquals("紅30", name(routes(activity), 0));
		activity.findViewById(R.id.btnClear).performClick();
		assertEquals("台灣公車通", activity.getSupportActionBar().getTitle());
		// Clearing restores the app name as the title and the unfiltered list, expected to hold 15
		// routes.
		assertEquals(15, routes(activity).getAdapter().getCount());

		// Each pair is {drawer position, keypad button}, and first[i] is the route expected at the
		// head of the list after that press.
		int[][] regionButtons = {{1, R.id.btnL}, {3, R.id.btnYellow}, {4, R.id.btnExpress}, {3, R.id.btnHSR}};
		String[] first = {"L101", "黃3", "E02", "H31"};
		for (int i = 0; i < regionButtons.length; i++) {
			openSection(activity, regionButtons[i][0]);
			activity.findViewById(regionButtons[i][1]).performClick();
			assertEquals(first[i], name(routes(activity), 0));
		}
		// Position 4's btnMain gives the same 幹線 title that Taipei's More dialog gives for item 0,
		// and matches two routes here.
		openSection(activity, 4);
		activity.findViewById(R.id.btnMain).performClick();
		assertEquals("搜尋：幹線", activity.getSupportActionBar().getTitle());
		assertEquals(2, routes(activity).getAdapter().getCount());
	}

	@Test
	public void taipeisMoreListSearchesTheChosenKind() throws Exception {
		MainActivity activity = start();
		activity.findViewById(R.id.btnMore).performClick();
		AlertDialog more = dialog();
		// Item 0 is picked with a null view; the test relies only on the position and id that are
		// passed.
		more.getListView().performItemClick(null, 0, 0);
		assertEquals("搜尋：幹線", activity.getSupportActionBar().getTitle());
		assertEquals("忠孝幹線", name(routes(activity), 0));
		activity.findViewById(R.id.btnMore).performClick();
		// Item 6 searches F, so F101 heads the list.
		dialog().getListView().performItemClick(null, 6, 6);
		assertEquals("搜尋：F", activity.getSupportActionBar().getTitle());
		assertEquals("F101", name(routes(activity), 0));
	}

	@Test
	public void scrollingHidesTheKeypadAndItsButtonBringsItBack() throws Exception {
		MainActivity activity = start();
		RouteList list = (RouteList) shown(activity);
		// This feeds the touch-scroll state straight to the fragment's listener, and that state is
		// what the test expects to hide the keypad.
		list.listRoutes_Scroll.onScrollStateChanged(routes(activity), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertEquals(View.GONE, activity.findViewById(R.id.keyboard).getVisibility());
		activity.findViewById(R.id.btnShowKeyboard).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard).getVisibility());
		// The show button hides itself once the keypad is back.
		assertEquals(View.GONE, activity.findViewById(R.id.btnShowKeyboard).getVisibility());
	}

	@Test
	public void aPinnedRouteStaysAtTheHead() throws Exception {
		MainActivity activity = start();
		ListView list = routes(activity);
		assertEquals("262", name(list, 0));
		row(list, indexOf(list, "藍1")).findViewById(R.id.btnStick).performClick();
		// Pinning stores the route in the stickyRoutes preference, and the test expects exactly
		// this string.
		assertEquals("1,10101|", PreferenceManager.getDefaultSharedPreferences(activity).getString("stickyRoutes", ""));
		// Leaving section 0 and opening it again shows that the pin outlasts a rebuild of the
		// list.
		openSection(activity, 1);
		openSection(activity, 0);
		assertEquals("藍1", name(routes(activity), 0));
		// Tapping the pin on the head row again unpins it, so 262 returns to first place.
		row(routes(activity), 0).findViewById(R.id.btnStick).performClick();
		openSection(activity, 0);
		assertEquals("262", name(routes(activity), 0));
	}

	@Test
	public void theAppSuggestionShowsOnceInItsRegions() throws Exception {
		MainActivity activity = start();
		// dialog() returns null if the latest dialog is no AlertDialog, so the check passes when
		// the suggestion has no list or is still showing.
		assertTrue(dialog().getListView() == null || dialog().isShowing());
		// tpbusTip is already false right after start, so the first suggestion counts as shown.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tpbusTip", true));
		// This is the baseline count; each later step compares against it.
		int shown = ShadowDialog.getShownDialogs().size();
		openSection(activity, 1);
		assertEquals("no suggestion in Taoyuan", shown, ShadowDialog.getShownDialogs().size());
		openSection(activity, 2);
		// Section 2 adds exactly one suggestion dialog.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Accepting the suggestion starts an activity whose data contains taichungbus.
		assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().contains("taichungbus"));
		openSection(activity, 2);
		// Opening section 2 again shows nothing new, because the count stays at shown + 1.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theFacebookItemOpensTheFansPage() throws Exception {
		MainActivity activity = start();
		menu(shown(activity), R.id.openFbPage);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://www.facebook.com/ExampleBusFans", page.getData().toString());
	}

	@Test
	public void aRouteShowsItsTimesAndCarsPerDirection() throws Exception {
		MainActivity activity = start();
		RouteQuery query = (RouteQuery) openRoute(activity, "307");
		assertEquals("307", activity.getSupportActionBar().getTitle());
		// listPages index 1 holds the outbound stops and index 2 the return stops.
		ListView out = (ListView) query.listPages.get(1).findViewById(R.id.listStops);
		assertEquals(6, out.getAdapter().getCount());
		assertEquals("尚未發車", ((TextView) row(out, 0).findViewById(R.id.stopTime)).getText());
		assertEquals("進站中", ((TextView) row(out, 1).findViewById(R.id.stopTime)).getText());
		assertEquals("4分", ((TextView) row(out, 3).findViewById(R.id.stopTime)).getText());
		// The row showing 進站中 also holds one car view.
		assertEquals(1, ((android.view.ViewGroup) row(out, 1).findViewById(R.id.stopCar)).getChildCount());
		ListView back = (ListView) query.listPages.get(2).findViewById(R.id.listStops);
		assertEquals("板橋車站", ((TextView) row(back, 0).findViewById(R.id.stopName)).getText());
		assertEquals(View.VISIBLE, query.getView().findViewById(R.id.chkShowProvider).getVisibility());
		((CheckBox) query.getView().findViewById(R.id.chkShowProvider)).setChecked(true);
		// Ticking the provider box leaves the label at its refreshed text.
		assertEquals("到站時間已更新", ((TextView) query.getView().findViewById(R.id.txtUpdate)).getText());
	}

	@Test
	public void theCountdownRefreshesTheTimes() throws Exception {
		MainActivity activity = start();
		RouteQuery query = (RouteQuery) openRoute(activity, "307");
		TextView txtUpdate = (TextView) query.getView().findViewById(R.id.txtUpdate);
		// After five simulated seconds the label reads 25, which fits a countdown that starts at
		// 30 seconds.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("25秒後更新", txtUpdate.getText());
		menu(query, R.id.Refresh);
		// One second after Refresh, and before settle lets the answer in, the label shows 更新中.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("更新中", txtUpdate.getText());
		settle();
		assertEquals("到站時間已更新", txtUpdate.getText());
	}

	@Test
	public void aFailedQueryShowsTheErrorDialog() throws Exception {
		MainActivity activity = start();
		// The property is set after start has settled, so the startup loads have already finished
		// and only the route query meets it.
		System.setProperty("stub.bus.error", tw.valnolix.bus.api.BusServerTest.ALL_HOSTS);
		openRoute(activity, "307");
		assertEquals("無法連線，請檢查連線或稍後再嘗試", shadowOf(dialog()).getMessage());
	}

	@Test
	public void aStopsQuickActionOpensItsMapAndTheMenuTheRoutesMap() throws Exception {
		MainActivity activity = start();
		RouteQuery query = (RouteQuery) openRoute(activity, "307");
		// Row 2 of the outbound list is the stop that the map should then focus.
		tap((ListView) query.listPages.get(1).findViewById(R.id.listStops), 2);
		quickAction("查看地圖");
		RouteMap map = (RouteMap) shown(activity);
		assertEquals("捷運善導寺站", map.focusStop.stopName);
		// Back returns to RouteQuery, so the following menu call goes to that fragment; its
		// route-wide map has no focus stop.
		activity.onBackPressed();
		settle();
		menu(shown(activity), R.id.busStopMap);
		assertNull(((RouteMap) shown(activity)).focusStop);
		activity.onBackPressed();
		settle();
		menu(shown(activity), R.id.routeInfo);
		assertTrue(dialog().isShowing());
	}

	@Test
	public void theRouteMapShowsOneDirectionAtATime() throws Exception {
		MainActivity activity = start();
		openRoute(activity, "307");
		menu(shown(activity), R.id.busStopMap);
		RouteMap map = (RouteMap) shown(activity);
		// The map holds 14 markers, 6 of them forward stops and 6 backward stops, and one polyline
		// per direction.
		assertEquals(14, map.map.markers.size());
		assertEquals(2, map.map.polylines.size());
		assertEquals("往 板橋車站", ((TextView) map.getView().findViewById(R.id.txtDirection)).getText());
		assertEquals(6, visible(map.forwardStops));
		assertEquals(0, visible(map.backwardStops));
		// Opening the map moves the camera to bounds rather than to a single point.
		assertNotNull(map.map.camera.bounds);
		((RadioGroup) map.getView().findViewById(R.id.segDirection)).check(R.id.btnBackward);
		assertEquals("往 市政府", ((TextView) map.getView().findViewById(R.id.txtDirection)).getText());
		assertEquals(6, visible(map.backwardStops));
		// Switching direction hides the forward line and shows the 6 backward stops.
		assertFalse(map.forwardLine.isVisible());
		menu(map, R.id.noStops);
		// noStops hides the stops but leaves the one backward car showing; noCars then hides that
		// car too.
		assertEquals(0, visible(map.backwardStops));
		assertEquals(1, visible(map.backwardCars));
		menu(map, R.id.noCars);
		assertEquals(0, visible(map.backwardCars));
	}

	static int visible(java.util.List<Marker> markers) {
		// Hidden markers stay in the list, so list size alone would count them; only visible ones
		// are counted here.
		int n = 0;
		for (Marker m : markers) if (m.isVisible()) n++;
		return n;
	}

	@Test
	public void aHighwayRouteShowsItsPathsAndMap() throws Exception {
		MainActivity activity = start();
		// Section 5 lists highway routes, and the first one is expected to have two paths.
		openSection(activity, 5);
		ListView list = routes(activity);
		tap(list, 0);
		RouteQueryHW query = (RouteQueryHW) shown(activity);
		assertEquals(2, query.pathGroup.pathLinkedList.size());
		query.getView().findViewById(R.id.btnChangePath).performClick();
		// The path dialog needs a settle before the pick and another after it; picking index 1
		// makes that path the current one.
		settle();
		dialog().getListView().performItemClick(null, 1, 1);
		settle();
		assertEquals(1, query.currentPathIndex);
		ListView stops = (ListView) query.listPages.get(2).findViewById(R.id.listStops);
		tap(stops, 0);
		quickAction("查看地圖");
		RouteMapHW map = (RouteMapHW) shown(activity);
		// Only a lower bound is checked for the highway map's markers.
		assertTrue(map.map.markers.size() >= 4);
	}

	@Test
	public void aStopPausedDuringItsCountdownResumesWithOneCountdown() throws Exception {
		MainActivity activity = start();
		// One saved stop is stored, so row 0 of section 7 opens it.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("myStops", "1_,台北車站_|").commit();
		tap((ListView) openSection(activity, 7).getView().findViewById(R.id.listStops), 0);
		TextView txtUpdate = (TextView) shown(activity).getView().findViewById(R.id.txtUpdate);
		ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);
		// After 6.5 s the label reads 24, which fits a count down from 30 (30 − 6.5 = 23.5, shown
		// as 24).
		assertEquals("24秒後更新", txtUpdate.getText());
		// Pausing and resuming mid-countdown must leave exactly one countdown running.
		controller.pause().resume();
		settle();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		settle();
		ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
		// 30 − (1 + 7) = 22, the reading of one countdown restarted after the resume's reload has
		// settled.
		assertEquals("22秒後更新", txtUpdate.getText());
	}

	@Test
	public void aStopListsEveryRouteThatCallsThere() throws Exception {
		MainActivity activity = start();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("myStops", "1_,台北車站_|").commit();
		tap((ListView) openSection(activity, 7).getView().findViewById(R.id.listStops), 0);
		StopQuery stop = (StopQuery) shown(activity);
		ListView routes = (ListView) stop.listPages.get(1).findViewById(R.id.listStops);
		// The saved stop is expected to list 16 routes.
		assertEquals(16, routes.getAdapter().getCount());
		menu(stop, R.id.sortByTime);
		assertEquals("進站中", ((TextView) row(routes, 0).findViewById(R.id.time)).getText());
		menu(stop, R.id.sortByRoute);
		assertEquals("262", ((TextView) row(routes, 0).findViewById(R.id.routeName)).getText());
		assertEquals("到站時間已更新", ((TextView) stop.getView().findViewById(R.id.txtUpdate)).getText());
		// In route order, row 4 is route 307, which the 查詢路線 action confirms below.
		tap(routes, 4);
		quickAction("查看地圖");
		assertEquals("台北車站", ((RouteMap) shown(activity)).focusStop.stopName);
		activity.onBackPressed();
		settle();
		// The list is fetched again from the shown StopQuery after going back, before row 4 is
		// tapped.
		tap((ListView) ((StopQuery) shown(activity)).listPages.get(1).findViewById(R.id.listStops), 4);
		quickAction("查詢路線");
		assertEquals("307", ((RouteQuery) shown(activity)).queryRoute.nameZh);
	}
}
