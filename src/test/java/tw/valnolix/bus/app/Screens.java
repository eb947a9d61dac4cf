/*
 * Helpers that act as a user on MainActivity under Robolectric. start brings up StubServer and the
 * activity, and every action helper ends in settle so the next assertion sees the outcome.
 * controller holds the activity last started by start, so a test can pause or resume it.
 */
package tw.valnolix.bus.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.valnolix.bus.R;
import tw.valnolix.bus.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the app's screens, for the tests. */
class Screens {
	/** The last started activity's lifecycle, for pausing or recreating it. */
	static ActivityController<MainActivity> controller;

	static MainActivity start() throws Exception {
		StubServer.start();
		// setup() takes the activity through create, start and resume; settle then lets its first
		// loads answer.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller.get();
	}

	/** Runs the main thread's work and gives the background threads time to answer. */
	static void settle() throws InterruptedException {
		// Twenty rounds of 80 ms give background threads about 1.6 s of real time; the final idle
		// runs whatever their last answers posted.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(80);
		}
		ShadowLooper.idleMainLooper();
	}

	static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static Fragment openSection(MainActivity activity, int position) throws Exception {
		ListView sections = (ListView) activity.findViewById(R.id.navigation_drawer);
		sections.performItemClick(sections.getChildAt(position), position, position);
		settle();
		return shown(activity);
	}

	static View row(ListView list, int position) {
		// The row view is built fresh from the adapter instead of read from a laid-out child, so
		// rows that are off screen can still be checked.
		return list.getAdapter().getView(position, null, list);
	}

	static void tap(ListView list, int position) throws Exception {
		list.performItemClick(row(list, position), position, position);
		settle();
	}

	static void menu(Fragment fragment, int id) throws Exception {
		fragment.onOptionsItemSelected(new RoboMenuItem(id));
		settle();
	}

	/** Taps the item of the open QuickAction that has the given title. */
	static void quickAction(String title) throws Exception {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		LinearLayout items = (LinearLayout) popup.getContentView();
		// Every item whose trimmed text matches is clicked; if none matches, nothing is clicked.
		for (int i = 0; i < items.getChildCount(); i++)
			if (((android.widget.TextView) items.getChildAt(i)).getText().toString().trim().equals(title))
				items.getChildAt(i).performClick();
		settle();
	}

	static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog or when the latest one is not an AlertDialog.
		return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
	}
}
