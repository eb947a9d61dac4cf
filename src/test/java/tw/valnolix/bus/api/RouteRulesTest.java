/*
 * Robolectric tests of the stop and route rules: how a stop's time reads on screen, how the two
 * stop comparators order stops, which direction list a route files a stop under, how sticky routes
 * are read from the new and old preference keys, and how the bundled database lists routes.
 * initApp runs before each test so that APP holds the application. The preference seeding and the
 * database below both go through APP.context.
 */
package tw.valnolix.bus.api;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import tw.valnolix.bus.app.APP;
import tw.valnolix.bus.app.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

	@Before
	public void initApp() {
		// Runs before every test, because getStickyRoutes and the BusDatabase test read
		// preferences through APP.context.
		APP.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a region-1 stop with only its estimate, schedule and route name set. Every other
	 * field keeps what the Stop(1) constructor gives it.
	 */
	static Stop stop(int est, String sch, String route) {
		Stop s = new Stop(1);
		s.estTime = est;
		s.schTime = sch;
		s.routeName = route;
		return s;
	}

	/**
	 * Renders the stop's time through setStopTime into a new TextView and returns the text. The
	 * assertions therefore check exactly what a list row would display.
	 */
	static String shown(int est, String sch) {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		stop(est, sch, "").setStopTime(view);
		return view.getText().toString();
	}

	@Test
	public void stopTimesShowTheirCodesAndMinutes() {
		// Estimates are read as seconds. At 30 and 119 the two "arriving" texts appear. 150 s is
		// two and a half minutes, so it shows 2分半, and 300 s shows 5分. The negative codes each map
		// to a fixed text. For -99, a real schedule is shown as is, while the literal string
		// "null" gives 無資料.
		assertEquals("14:05", shown(-99, "14:05"));
		assertEquals("無資料", shown(-99, "null"));
		assertEquals("取得中", shown(-50, null));
		assertEquals("尚未發車", shown(-1, null));
		assertEquals("暫不停靠", shown(-2, null));
		assertEquals("末班駛離", shown(-3, null));
		assertEquals("今日停駛", shown(-4, null));
		assertEquals("進站中", shown(30, null));
		assertEquals("即將進站", shown(119, null));
		assertEquals("2分半", shown(150, null));
		assertEquals("5分", shown(300, null));
	}

	@Test
	public void sortingByTimePutsCodesLastAndScheduledOnesFirstAmongThem() {
		// Two positive estimates (60, 600), one plain code (-1) and one code with a schedule (-99
		// at 10:00). They start out of order so that the sort has work to do.
		List<Stop> stops = new ArrayList<>(Arrays.asList(stop(-1, null, "b"), stop(600, null, "c"), stop(-99, "10:00", "d"), stop(60, null, "a")));
		Collections.sort(stops, Stop.sortByTime);
		// After sortByTime the positive estimates come first in ascending order, then the
		// scheduled code, then the plain code -1.
		assertEquals(60, stops.get(0).estTime);
		assertEquals(600, stops.get(1).estTime);
		assertEquals("10:00", stops.get(2).schTime);
		// Two codes that both carry a schedule compare equal even though their codes and times
		// differ. Because Collections.sort is stable, such stops keep their incoming order.
		assertEquals(0, Stop.sortByTime.compare(stop(-99, "10:00", "e"), stop(-3, "10:30", "f")));
		// sortByRoute orders by route name alone, so route "a" leads whatever its time.
		Collections.sort(stops, Stop.sortByRoute);
		assertEquals("a", stops.get(0).routeName);
	}

	@Test
	public void aRoutesStopsGoToTheDirectionOfTheirRegion() {
		// In region 8, goBack 1 files a stop into stopList1 and goBack 2 into the other list. Both
		// stops share stopId 7, so getStopById(false, 7) must search by direction to find the back
		// stop. The == check demands that same instance and not an equal copy.
		Route kaohsiung = new Route(8);
		Stop out = new Stop(8), back = new Stop(8);
		out.goBack = 1;
		out.stopId = 7;
		back.goBack = 2;
		back.stopId = 7;
		kaohsiung.addStop(out);
		kaohsiung.addStop(back);
		assertEquals(Collections.singletonList(out), kaohsiung.stopList1);
		assertTrue(kaohsiung.getStopById(false, 7) == back);
		// A region-1 route puts a goBack 0 stop into stopList1.
		Route taipei = new Route(1);
		Stop first = new Stop(1);
		first.goBack = 0;
		taipei.addStop(first);
		assertEquals(1, taipei.stopList1.size());
	}

	@Test
	public void stickyRoutesMergeTheOldKeys() {
		// Seeds the combined key together with two old per-region keys. The expected sets show
		// every old entry rewritten as "region,id". Taipei's old key yields 10307 under region 1
		// and 981 under region 2. The combined entry 5,300 appears for both regions asked.
		PreferenceManager.getDefaultSharedPreferences(APP.context).edit()
				.putString("stickyRoutes", "5,300|")
				.putString("stickedRoutesRegion1", "10307_|981_|")
				.putString("stickedRoutesRegion8", "101_|")
				.commit();
		assertEquals(new HashSet<>(Arrays.asList("5,300", "1,10307", "2,981")), APP.getStickyRoutes(1));
		assertEquals(new HashSet<>(Arrays.asList("5,300", "8,101")), APP.getStickyRoutes(8));
		// An old Taipei key that is no number drops everything.
		PreferenceManager.getDefaultSharedPreferences(APP.context).edit().putString("stickedRoutesRegion1", "x_|").commit();
		assertEquals(0, APP.getStickyRoutes(1).size());
	}

	@Test
	public void routesComeStickyFirstAndByRegionRules() {
		// The activity installs the bundled database.
		Robolectric.buildActivity(MainActivity.class).create();
		// MainActivity's creation above has put the bundled database in place, so this instance
		// reads real route rows.
		BusDatabase db = new BusDatabase(APP.context);
		List<Route> taipei = db.getRoutes(1, null);
		// The bundled data holds 15 routes for region 1, and region 1's list also takes in region
		// 2 routes.
		assertEquals(15, taipei.size());
		for (Route r : taipei) assertTrue(r.region == 1 || r.region == 2);
		// Stores 981 (region 2) before 10101 (region 1). The next query must put them first, in
		// that stored order, and flag them as sticky.
		PreferenceManager.getDefaultSharedPreferences(APP.context).edit().putString("stickyRoutes", "2,981|1,10101|").commit();
		List<Route> sticky = db.getRoutes(1, null);
		assertEquals("981", sticky.get(0).nameZh);
		assertEquals("藍1", sticky.get(1).nameZh);
		assertTrue(sticky.get(0).isSticked);
		// Route 307 carries two providers, 100 and 200. indexOf returns -1 when the name is
		// absent, which would make get throw.
		assertArrayEquals(new int[]{100, 200}, taipei.get(indexOf(taipei, "307")).provider);
		// A name search for "16" finds one route in region 10 and none in region 3. Route 10307
		// belongs to region 1, so asking region 3 for it gives null.
		List<Route> highway = db.getRoutes(10, "16");
		assertEquals(1, highway.size());
		assertEquals(0, db.getRoutes(3, "16").size());
		assertNull(db.getRoute(3, 10307));
		db.close();
	}

	/**
	 * Linear search on nameZh. It returns the first match, or -1 when no route has the name.
	 */
	static int indexOf(List<Route> routes, String name) {
		for (int i = 0; i < routes.size(); i++) if (routes.get(i).nameZh.equals(name)) return i;
		return -1;
	}
}
