/*
 * Tests BusServer against the fixed data that StubServer serves: route, update, stop, car, bike
 * and highway queries. The last test uses the stub.bus.down and stub.bus.error system properties
 * to make hosts fail. The @After step clears both properties, because system properties outlive a
 * test and would make later tests move between hosts or give up.
 */
package tw.valnolix.bus.api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.valnolix.bus.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BusServerTest {
	/**
	 * Every host name; set as stub.bus.error, it makes each host answer with an error.
	 */
	public static final String ALL_HOSTS = "node0.transit.example,node1.transit.example,node2.transit.example,node3.transit.example";

	BusServer server(int region) {
		return new BusServer(RuntimeEnvironment.getApplication(), region);
	}

	/**
	 * Only region and id are set, and the query fills in the stops and cars.
	 */
	static Route route(int region, int id) {
		Route r = new Route(region);
		r.id = id;
		return r;
	}

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@After
	public void hostsUp() {
		System.clearProperty("stub.bus.down");
		System.clearProperty("stub.bus.error");
	}

	@Test
	public void routeQueryGivesBothDirectionsWithTimesFromTheCars() {
		Route r = server(1).routeQuery(route(1, 10307));
		assertEquals(6, r.stopList1.size());
		assertEquals(6, r.stopList2.size());
		assertEquals("市政府", r.stopList1.get(0).stopName);
		// KKA-1201 stands at the second stop of the way out: none before it, two stops to the fourth.
		assertEquals(-1, r.stopList1.get(0).estTime);
		assertEquals(0, r.stopList1.get(1).estTime);
		assertEquals(240, r.stopList1.get(3).estTime);
		assertEquals(2, r.cars.size());
		assertEquals(25.0416, r.stopList1.get(1).latitude, 1e-6);
	}

	@Test
	public void timesOutsideTaipeiComeInMinutes() {
		// Region 5 answers in minutes, and the 4 minutes come back as 240 seconds, the same unit
		// Taipei uses.
		Route update = server(5).routeUpdate(route(5, 300));
		// TCA-3001 stands at the second stop: the fourth is two stops, 4 minutes, away.
		assertEquals(240, update.stopList1.get(3).estTime);
		Stop query = new Stop(5);
		query.routeId = 300;
		query.goBack = 1;
		query.stopId = update.stopList1.get(3).stopId;
		Stop[] answer = server(5).stopQuery(new Stop[]{query});
		assertEquals(240, answer[0].estTime);
		// schTime comes back as a clock time, two digits, a colon and two digits.
		assertTrue(answer[0].schTime.matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void carQueryFindsCarsByPlateAndMarksUnknownOnesOffline() {
		Car known = new Car(0);
		known.busId = "KHA-0101";
		Car offDuty = new Car(0);
		offDuty.busId = "KKA-0001";
		Car unknown = new Car(0);
		unknown.busId = "ZZZ-9999";
		// The known car is reported under region 8, not the region 0 it was queried with; the
		// off-duty plate and the unknown plate both come back with routeId -1.
		Car[] cars = server(0).carQuery(new Car[]{known, offDuty, unknown});
		assertEquals(101, cars[0].routeId);
		assertEquals(8, cars[0].region);
		assertTrue(cars[0].isOnline());
		assertEquals(-1, cars[1].routeId);
		assertEquals(-1, cars[2].routeId);
	}

	@Test
	public void bikeAndHighwayQueries() {
		BikeStation[] taipei = server(0).bikeQuery(1);
		assertEquals(5, taipei.length);
		assertEquals("台北車站", taipei[0].name);
		assertEquals(9, server(0).bikeQuery(0).length);

		PathGroup coach = server(10).highwayBusQuery(1610);
		assertEquals(2, coach.pathLinkedList.size());
		Path out = coach.pathLinkedList.getFirst();
		assertEquals("台北轉運站 - 高雄站", out.od);
		assertEquals(1, out.onlineCars.size());
		assertEquals(120, out.getStopByIndex(2).estTime);
	}

	@Test
	public void anErrorOrADownStateMovesOnToTheNextHostAndGivesUpAfterTheLast() {
		// With the first three hosts down, the query still succeeds on node3; adding an error on
		// node3 leaves no working host, so the result is null.
		System.setProperty("stub.bus.down", "node0.transit.example,node1.transit.example,node2.transit.example");
		assertEquals(6, server(1).routeQuery(route(1, 10307)).stopList1.size());
		System.setProperty("stub.bus.error", "node3.transit.example");
		assertNull(server(1).routeQuery(route(1, 10307)));
		// An empty down list with every host in error shows that errors alone also move the query
		// on and end in null.
		System.setProperty("stub.bus.down", "");
		System.setProperty("stub.bus.error", ALL_HOSTS);
		assertNull(server(1).routeUpdate(route(1, 10307)));
		System.clearProperty("stub.bus.error");
		// With every host working, an unknown route id also gives null.
		assertNull("an unknown route", server(1).routeQuery(route(1, 99999)));
	}
}
