/*
 * Robolectric tests of the bike station texts, marker styles and distance label, of when a car
 * counts as online and how its type reads, and of grouping nearby stops from the bundled database.
 * The grouping is also checked under a German default locale.
 */
package tw.valnolix.bus.api;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;

import tw.valnolix.bus.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StationAndCarRulesTest {

	/**
	 * Every station made here sits at the same point and has the same address, so only the counts
	 * and the service flag differ between cases.
	 */
	static BikeStation station(int onService, int bikes, int free) {
		BikeStation s = new BikeStation(1);
		s.onService = onService;
		s.availableCars = bikes;
		s.availableSpace = free;
		s.location = "忠孝西路";
		s.latitude = 25.0476;
		s.longitude = 121.5170;
		return s;
	}

	@Test
	public void bikeMarkersShowCountsStylesAndDistance() {
		// true asks for the rent view, which shows the bike count, and false asks for the return
		// view, which shows free spaces. A station out of service shows 停用. Style 5 is the rent
		// view and 7 the return view. Both no bikes and out of service fall to style 3.
		assertEquals("12", station(1, 12, 3).getMarkerText(true));
		assertEquals("3", station(1, 12, 3).getMarkerText(false));
		assertEquals("停用", station(0, 12, 3).getMarkerText(true));
		assertEquals(5, station(1, 12, 3).getMarkerStyle(true));
		assertEquals(7, station(1, 12, 3).getMarkerStyle(false));
		assertEquals(3, station(1, 0, 3).getMarkerStyle(true));
		assertEquals(3, station(0, 12, 3).getMarkerStyle(true));
		assertEquals("車輛：12　空位：3", station(1, 12, 3).getAvailableInfo());
		Location here = new Location("");
		here.setLatitude(25.0566);
		here.setLongitude(121.5170);
		// Worked distance: here is 0.009° of latitude north of the station at the same longitude.
		// 0.009 × about 111.2 km per degree gives about 1.00 km, printed with two decimals. A null
		// location drops the distance part.
		assertEquals("忠孝西路(距離：1.00 公里)", station(1, 1, 1).getLocation(here));
		assertEquals("忠孝西路", station(1, 1, 1).getLocation(null));
	}

	@Test
	public void carsAreOnlineOnDutyAndKnowTheirType() {
		Car car = new Car(1);
		// A new car is online. busStatus 3 keeps it online, busStatus 1 takes it offline, and so
		// does dutyStatus 2 with busStatus 0. carType 16 reads as 雙節 and an unknown 99 reads as
		// empty. forward starts at 1 in region 8 and 0 in region 1.
		assertTrue(car.isOnline());
		car.busStatus = 3;
		assertTrue(car.isOnline());
		car.busStatus = 1;
		assertFalse(car.isOnline());
		car.busStatus = 0;
		car.dutyStatus = 2;
		assertFalse(car.isOnline());
		car.carType = 16;
		assertEquals("雙節", car.getBusType());
		car.carType = 99;
		assertEquals("", car.getBusType());
		assertTrue(new Car(8).forward == 1 && new Car(1).forward == 0);
	}

	@Test
	public void nearbyStopsAreGroupedByNameWithin500Metres() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		Location here = new Location("");
		here.setLatitude(25.0465);
		here.setLongitude(121.5200);
		ArrayList<LinkedList<Stop>> groups = new BusDatabase(activity).getNearbyStopGroups(here);
		// Three groups, each holding only stops of one name, all within 500 m.
		assertEquals(3, groups.size());
		for (LinkedList<Stop> group : groups)
			for (Stop s : group) {
				assertEquals(group.getFirst().stopName, s.stopName);
				assertTrue(s.distance < 500);
			}
		// Under the German locale numbers are written with a decimal comma. The query must still
		// find the same three groups. The finally block restores the locale for later tests.
		java.util.Locale given = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			assertEquals("a device that writes 121,52", 3, new BusDatabase(activity).getNearbyStopGroups(here).size());
		} finally {
			java.util.Locale.setDefault(given);
		}
		// Latitude 23.5 is far from every stop, so the result is empty rather than null.
		here.setLatitude(23.5);
		assertEquals(0, new BusDatabase(activity).getNearbyStopGroups(here).size());
	}
}
