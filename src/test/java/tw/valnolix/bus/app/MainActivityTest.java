/*
 * Robolectric tests of MainActivity's start-up and navigation. They cover the first screen from
 * the bundled database, how a failed database copy is retried, the first-start theme choice and
 * restart, the drawer's sections, map screens when Play services is absent, and location from
 * LocationManager. No PlayServicesAvailable shadow is configured here, so the activity runs as if
 * Play services were missing.
 */
package tw.valnolix.bus.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.Route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.valnolix.bus.app.Screens.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnTheTaipeiRouteListFromTheBundledDatabase() throws Exception {
		// The first screen is the route list, with the app title and more than five routes from
		// the bundled database.
		MainActivity activity = start();
		assertTrue(shown(activity) instanceof RouteList);
		assertEquals("台灣公車通", activity.getSupportActionBar().getTitle());
		ListView routes = (ListView) activity.findViewById(R.id.listRoutes);
		assertTrue(routes.getAdapter().getCount() > 5);
	}

	@Test
	public void aDatabaseCopyThatFailsIsMadeAgainNextStart() throws Exception {
		// Deletes the copied database and resets currentRouteDB to 0. A symlink to /dev/full then
		// makes every write fail for lack of space. getDatabase must leave currentRouteDB at 0, so
		// that the next start copies again.
		MainActivity activity = start();
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		java.io.File db = activity.getDatabasePath(APP.dbFileName + ".db");
		db.delete();
		prefs.edit().putInt("currentRouteDB", 0).commit();
		java.nio.file.Files.createSymbolicLink(db.toPath(), java.nio.file.Paths.get("/dev/full"));
		activity.getDatabase(R.raw.routes);
		assertEquals("a full disk", 0, prefs.getInt("currentRouteDB", 0));
		// With a directory at the database path the file cannot be created at all. The version
		// must again stay 0.
		db.delete();
		db.mkdir();
		activity.getDatabase(R.raw.routes);
		assertEquals("a file that cannot be made", 0, prefs.getInt("currentRouteDB", 0));
	}

	@Test
	public void firstStartAsksForAThemeAndComesBackInIt() throws Exception {
		// The first start shows the ThemeChooser. Picking theme 0 stores it, finishes the activity
		// and starts MainActivity again.
		MainActivity activity = start();
		Dialog chooser = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ThemeChooser) chooser = d;
		assertTrue(chooser.isShowing());
		ListView themes = (ListView) chooser.findViewById(R.id.listThemes);
		themes.performItemClick(themes.getChildAt(0), 0, 0);

		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme", -1));
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		// The restarted activity resolves colorPrimary to red, and it shows no new chooser. Every
		// ThemeChooser seen must be the first one.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		TypedValue primary = new TypedValue();
		again.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		assertEquals(again.getResources().getColor(R.color.red), primary.data);
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue(!(d instanceof ThemeChooser) || d == chooser);
	}

	@Test
	public void theDrawerOpensEachSection() throws Exception {
		MainActivity activity = start();
		// Drawer positions 0 to 11 in order. The first six are route lists for regions 1, 3, 5, 7,
		// 8 and 10, which is why i < regions.length picks them out. Each screen opened must also
		// be activity.fragment.
		Class<?>[] screens = {RouteList.class, RouteList.class, RouteList.class, RouteList.class, RouteList.class,
				RouteList.class, NearbyStop.class, MyStop.class, CarQuery.class, PublicBike.class, KmrtTime.class,
				Directions.class};
		int[] regions = {1, 3, 5, 7, 8, 10};
		for (int i = 0; i < screens.length; i++) {
			Fragment screen = openSection(activity, i);
			assertEquals(screens[i], screen.getClass());
			assertTrue(screen == activity.fragment);
			if (i < regions.length)
				assertEquals(regions[i], ((RouteList) screen).region);
		}
		ListView sections = (ListView) activity.findViewById(R.id.navigation_drawer);
		// Position 12 opens a dialog instead of a screen. Its first app entry is this app.
		sections.performItemClick(null, 12, 12);
		ListView apps = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("台灣公車通", apps.getAdapter().getItem(0));
	}

	@Test
	public void withoutPlayServicesAMapShowsTheirErrorDialog() throws Exception {
		// Route 10307 is found in region 1. Its map shows the Play services error dialog and
		// leaves map null. Opening the bike section must add exactly one more dialog and also
		// leave its map null.
		MainActivity activity = start();
		Route route = new tw.valnolix.bus.api.BusDatabase(activity).getRoute(1, 10307);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, RouteMap.showRouteMap(route)).commit();
		settle();
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(null, ((RouteMap) shown(activity)).map);
		int dialogs = ShadowDialog.getShownDialogs().size();
		PublicBike bikes = (PublicBike) openSection(activity, 9);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(null, bikes.map);
	}

	@Test
	public void withoutPlayServicesTheLocationComesFromTheLocationManager() throws Exception {
		// The simulated GPS fix is set before start. The activity then takes its location from
		// LocationManager and does not use the fused API.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.63);
		here.setLongitude(120.30);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		MainActivity activity = start();
		assertFalse(activity.useFusedLocationApi);
		assertEquals(22.63, activity.getCurrentLocation().getLatitude(), 1e-9);
	}
}
