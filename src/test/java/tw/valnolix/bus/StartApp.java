/*
 * A start command run through JUnit. Its one test keeps the console stream as report and sends the
 * app's stdout and stderr to target/start.log. It then starts StubServer, optionally places the
 * device, starts MainActivity and clicks a drawer section. After settle it prints the title, the
 * visible texts, visible map markers, showing dialogs and the latest toast, and optionally writes
 * a PNG. print writes through report, so report must be set before print runs.
 */
package tw.valnolix.bus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import tw.valnolix.bus.app.MainActivity;
import tw.valnolix.bus.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app with the stand-in server, opens the drawer section
 * given by -Dsection (default 0), lets the background work finish and prints the action bar's
 * title and the texts on screen; -Dscreenshot=FILE also writes a PNG of the screen, and
 * -Dlocation=LAT,LNG gives the device that location. Not a test:
 * run it by name, {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesAvailable.class, PlayServicesAvailable.AdvertisingId.class},
		instrumentedPackages = {PlayServicesAvailable.PACKAGE, PlayServicesAvailable.AdvertisingId.PACKAGE})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The report; what the app itself logs goes to target/start.log. */
	static PrintStream report;

	@Test
	public void start() throws Exception {
		// System.out is captured before it is replaced, so report still reaches the console while
		// the app's own output goes to the log.
		report = System.out;
		PrintStream log = new PrintStream(new FileOutputStream("target/start.log"), true, "UTF-8");
		System.setOut(log);
		System.setErr(log);
		StubServer.start();
		String location = System.getProperty("location", "");
		// -Dlocation is split at the comma into latitude and longitude, for example 25.04,121.51,
		// and set before MainActivity starts.
		if (!location.isEmpty())
			standAt(Double.parseDouble(location.split(",")[0]), Double.parseDouble(location.split(",")[1]));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// An empty -Dsection falls back to 0 like a missing one; a value that is not a number
		// throws NumberFormatException.
		int section = Integer.parseInt(System.getProperty("section", "0").isEmpty() ? "0" : System.getProperty("section"));
		ListView sections = (ListView) activity.findViewById(R.id.navigation_drawer);
		// getChildAt returns null for a row that isn't laid out, but performItemClick still hands
		// the position to the drawer's click listener.
		sections.performItemClick(sections.getChildAt(section), section, section);
		settle();

		report.println("== " + activity.getSupportActionBar().getTitle());
		View screen = activity.getWindow().getDecorView();
		print(screen.findViewById(R.id.container));
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// getFragments can return null when there are no child fragments, hence the empty-list
		// fallback.
		List<Fragment> children = shown.getChildFragmentManager().getFragments();
		for (Fragment child : children == null ? new ArrayList<Fragment>() : children)
			if (child instanceof SupportMapFragment)
				for (Marker marker : ((SupportMapFragment) child).getMap().markers)
					if (marker.isVisible())
						report.println("map marker: " + marker.getTitle() + " " + (marker.getSnippet() == null ? "" : marker.getSnippet()));
		// getShownDialogs also lists dialogs that were dismissed, so isShowing keeps only those
		// still on screen.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing()) {
				report.println("== dialog");
				print(dialog.getWindow().getDecorView());
			}
		if (ShadowToast.getTextOfLatestToast() != null)
			report.println("== toast: " + ShadowToast.getTextOfLatestToast());

		String png = System.getProperty("screenshot", "");
		if (!png.isEmpty()) {
			// The bitmap takes the decor view's laid-out size; drawing into it uses the native
			// graphics mode set on the class.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			report.println("== screenshot: " + png);
		}
	}

	/** Gives the device that location: the system LocationManager's GPS fix. */
	public static void standAt(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The location carries the current time, so it counts as recent to code that checks its
		// age.
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the location is simulated, so the manager reports it
		// as enabled with this as its last location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
	}

	/** Runs the main thread's work and gives the background threads time, a few seconds in all. */
	static void settle() throws InterruptedException {
		// Thirty rounds with a 100 ms pause each, about 3 s in all; the final idle runs whatever
		// was posted during the last sleep.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
	}

	static void print(View view) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			report.println(((TextView) view).getText().toString().replace('\n', ' '));
		// A ListView is walked through its adapter rather than its children, so rows that are not
		// laid out are printed too; each row is built fresh, with no convertView.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				print(list.getAdapter().getView(i, null, list));
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
