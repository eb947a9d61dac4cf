/*
 * Robolectric tests for the mall as it is opened from the bus app. Each test starts StubServer and
 * reaches MallIndexActivity through the route list's options menu or through an Intent with action
 * 0. It then lets the looper and background work run via settle and inspects the top fragment, the
 * web page's last loaded URL, dialogs, toasts and the clipboard. The Play services shadows give
 * the device an advertising id. The @After step restores that static id because one test sets it
 * to null, and the value would otherwise carry into later tests.
 */
package com.alteto.lib.mall;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alteto.lib.frontcover.FrontCoverView;
import com.alteto.lib.mall.goods.GoodsIconView;
import com.alteto.lib.mall.goods.GoodsListFragment;
import com.alteto.lib.mall.httpRequest.GetData;
import com.alteto.lib.mall.prepare.HodoMallInit;
import com.alteto.lib.mall.staggered.StaggeredGridView;
import com.alteto.lib.mall.webview.AAGWebViewControlBar;
import com.alteto.lib.mall.webview.GoodsWebviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tw.valnolix.bus.PlayServicesAvailable;
import tw.valnolix.bus.R;
import tw.valnolix.bus.app.MainActivity;
import tw.valnolix.bus.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric replaces the shadowed classes only inside instrumented packages, so each shadow is
 * listed together with its PACKAGE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesAvailable.class, PlayServicesAvailable.AdvertisingId.class},
		instrumentedPackages = {PlayServicesAvailable.PACKAGE, PlayServicesAvailable.AdvertisingId.PACKAGE})
public class MallTest {
	@Before
	public void serverUp() throws Exception {
		// Runs before every test, because each test's first step already makes the app or the init
		// send requests.
		StubServer.start();
	}

	@After
	public void deviceId() {
		// theParsersTellSuccessFromTheirErrorCodes sets the id to null; without this reset, later
		// tests in the same JVM would see a device with no advertising id.
		PlayServicesAvailable.AdvertisingId.id = PlayServicesAvailable.AdvertisingId.DEVICE_ID;
	}

	// Twenty rounds of running pending main-thread tasks, each followed by an 80 ms pause, about
	// 1.6 s in all, give background threads time to finish and post their results back to the main
	// looper.
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(80);
		}
	}

	/** Starts the app, picks a shop item in the route list's menu and opens what it starts. */
	static MallIndexActivity openFromMenu(int item) throws Exception {
		// setup takes the activity through create, start and resume, so the route list fragment is
		// in R.id.container before its menu handler is called.
		MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// The fragment's handler is called directly with a fake item carrying the given id; the
		// activity it starts is then read back from the shadow with getNextStartedActivity.
		app.getSupportFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(item));
		Intent intent = shadowOf(app).getNextStartedActivity();
		return open(intent);
	}

	static MallIndexActivity open(Intent intent) throws Exception {
		// The intent from the menu is passed on as it is, so its extras reach MallIndexActivity
		// unchanged.
		MallIndexActivity mall = Robolectric.buildActivity(MallIndexActivity.class, intent).setup().get();
		settle();
		return mall;
	}

	static <T> T top(MallIndexActivity mall, Class<T> type) {
		// A fragment of another type makes the cast throw ClassCastException, which fails the test
		// at this point.
		return type.cast(mall.getTopFragment());
	}

	static String loaded(MallIndexActivity mall) {
		// The shadow WebView records loadUrl calls, so getLastLoadedUrl is the page the fragment
		// asked for.
		GoodsWebviewFragment page = (GoodsWebviewFragment) mall.getSupportFragmentManager().findFragmentById(MallIndexActivity.FragmentDisplayViewId);
		return shadowOf(page.getWebLayout().getWebView()).getLastLoadedUrl();
	}

	// Depth-first walk that adds the view itself before its children in child order, so get(0) on
	// the result is the first match in layout order.
	static List<View> all(View view, Class<?> type) {
		List<View> found = new ArrayList<>();
		if (type.isInstance(view)) found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	@Test
	public void theGoodsListShowsTheStoresGoodsUnderItsFrontCover() throws Exception {
		// The permission grant and the device id let the shop's init read an IMEI, which is
		// checked below through loadSetting(HodoMAll.IMEI).
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		android.location.LocationManager locations = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled so a cached location can be read; the loop below checks
		// that no GetLocation listener was registered for updates.
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		MallIndexActivity mall = openFromMenu(R.id.openHodoMall);
		// The route list's prepare ran the shop's init on the device's advertising id, then its start.
		HodoMAll settings = new HodoMAll(mall);
		assertEquals("http://sdk.shop.example/ec_master/app_start.php", settings.get_prefix_url());
		assertEquals(PlayServicesAvailable.AdvertisingId.DEVICE_ID, settings.getAd_uid());
		assertEquals("356938035643809", settings.loadSetting(HodoMAll.IMEI));
		// The start request reads the cached fix and asks for no more.
		for (android.location.LocationListener heard : shadowOf(locations).getRequestLocationUpdateListeners())
			assertTrue(!(heard instanceof com.alteto.lib.mall.util.GetLocation));
		GoodsListFragment list = top(mall, GoodsListFragment.class);
		assertEquals("公車通好康商城", ((android.widget.TextView) all(list.titleView, android.widget.TextView.class).get(0)).getText());
		StaggeredGridView grid = (StaggeredGridView) all(list.getView(), StaggeredGridView.class).get(0);
		// Position 0 is the front cover, so goods cells start at position 1, and position 3 is one
		// of them.
		assertEquals(6, grid.getAdapter().getCount());
		assertTrue(grid.getAdapter().getView(0, null, grid) instanceof FrontCoverView);
		// rightButton is the same button the cart test clicks; its TextView shows 2.
		assertEquals("2", ((android.widget.TextView) all(list.titleView.rightButton, android.widget.TextView.class).get(0)).getText());
		GoodsIconView cell = (GoodsIconView) grid.getAdapter().getView(3, null, grid);
		assertTrue(all(cell, android.widget.TextView.class).size() > 0);
		// A cell that showed goods without a price shows the next goods' price again.
		cell.setGoodsData(new com.alteto.lib.mall.goods.GoodsData());
		grid.getAdapter().getView(4, cell, grid);
		for (View text : all(cell, android.widget.TextView.class))
			assertEquals(View.VISIBLE, text.getVisibility());

		// Coming back to the list reloads it, and it still holds one grid.
		list.onResume();
		settle();
		assertEquals(1, all(list.getView(), StaggeredGridView.class).size());
	}

	@Test
	public void aCellOpensItsProductPageWithTheControlBar() throws Exception {
		MallIndexActivity mall = openFromMenu(R.id.openHodoMall);
		StaggeredGridView grid = (StaggeredGridView) all(top(mall, GoodsListFragment.class).getView(), StaggeredGridView.class).get(0);
		// Clicking adapter position 3, the same cell checked in the list test, opens that item's
		// product page in the display fragment.
		grid.performItemClick(null, 3, 0);
		settle();
		assertEquals("http://www.shop.example/product.php?store_id=S100&mdse_id=G1003", loaded(mall));
		View page = mall.getSupportFragmentManager().findFragmentById(MallIndexActivity.FragmentDisplayViewId).getView();
		// Reload is clicked first and must leave the URL in place. More then copies the page URL
		// to the clipboard and shows a toast.
		page.findViewById(AAGWebViewControlBar.ID_BAR_ICON_RELOAD).performClick();
		page.findViewById(AAGWebViewControlBar.ID_BAR_ICON_MORE).performClick();
		ClipboardManager clipboard = (ClipboardManager) mall.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.shop.example/product.php?store_id=S100&mdse_id=G1003", clipboard.getPrimaryClip().getItemAt(0).getText());
		assertEquals("已複製商品網址...", ShadowToast.getTextOfLatestToast());
		// Close pops the page, so after settle the goods list is on top again.
		page.findViewById(AAGWebViewControlBar.ID_BAR_ICON_CLOSE).performClick();
		settle();
		assertTrue(mall.getTopFragment() instanceof GoodsListFragment);
	}

	@Test
	public void theCartIconOpensTheCartAndBackOnTheRootAsksToLeave() throws Exception {
		MallIndexActivity mall = openFromMenu(R.id.openHodoMall);
		// The list title's rightButton opens the cart page, whose URL carries the advertising id
		// and the store id.
		top(mall, GoodsListFragment.class).titleView.rightButton.performClick();
		settle();
		assertEquals("http://www.shop.example/cart.php?aduid=" + PlayServicesAvailable.AdvertisingId.DEVICE_ID + "&store_id=S100", loaded(mall));
		// Back is sent from the cart page; popToRootFragment then leaves the list as the root
		// whatever Back did.
		mall.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		mall.popToRootFragment();
		settle();
		// The latest dialog is kept before a non-Back key, so the identity check shows that this
		// key opened no new dialog.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		mall.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue("only Back asks to leave", before == ShadowDialog.getLatestDialog());
		// On the root fragment, Back shows the exit AlertDialog instead of leaving at once; its
		// positive button finishes the activity once the main looper runs.
		mall.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("確定退出嗎?", shadowOf(exit).getMessage());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(mall.isFinishing());
	}

	@Test
	public void theOrderPageOpensFromTheMenuAndFromTheTitle() throws Exception {
		// The order menu item opens the mall directly on the order page.
		MallIndexActivity orders = openFromMenu(R.id.openHodoMallOrder);
		assertEquals("http://www.shop.example/order.php?store_id=S100", loaded(orders));
		MallIndexActivity mall = open(new Intent(RuntimeEnvironment.getApplication(), MallIndexActivity.class).putExtra("action", 0));
		// The second ImageButton in the goods list's title opens the same order page and sets
		// Params.isIconOrder.
		all(top(mall, GoodsListFragment.class).titleView, android.widget.ImageButton.class).get(1).performClick();
		settle();
		assertEquals("http://www.shop.example/order.php?store_id=S100", loaded(mall));
		assertTrue(Params.isIconOrder);
	}

	@Test
	public void aStoreWithoutGoodsShowsTheNoProductImage() throws Exception {
		// heard records callbacks in order, so the assert shows that prepare reported only
		// onNoProduct and neither onPrepare nor onPrepareFailed.
		final List<String> heard = new ArrayList<>();
		HodoMAll empty = new HodoMAll(RuntimeEnvironment.getApplication());
		empty.setListener(new HodoMallListener() {
			public void onPrepare() { heard.add("prepare"); }
			public void onPrepareFailed(String error) { heard.add("failed " + error); }
			public void onNoProduct(String error) { heard.add("none " + error); }
		});
		empty.prepare("empty-mall");
		// The fixed sleep gives prepare's work time to call the listener before heard is read.
		Thread.sleep(1500);
		assertEquals("[none no product when Start]", heard.toString());
		assertEquals("S200", empty.getMarket_id());
		MallIndexActivity mall = open(new Intent(RuntimeEnvironment.getApplication(), MallIndexActivity.class).putExtra("action", 0));
		LinearLayout page = (LinearLayout) top(mall, GoodsListFragment.class).getView();
		// With no goods the list has no grid; after the title's ImageViews are subtracted, exactly
		// one ImageView is left, the no-product image.
		assertEquals(0, all(page, StaggeredGridView.class).size());
		assertEquals(1, all(page, ImageView.class).size() - all(top(mall, GoodsListFragment.class).titleView, ImageView.class).size());
	}

	@Test
	public void theParsersTellSuccessFromTheirErrorCodes() throws Exception {
		final List<String> heard = new ArrayList<>();
		com.alteto.lib.mall.httpRequest.GetDataListener listener = new com.alteto.lib.mall.httpRequest.GetDataListener() {
			public void onGetData(GetData data) { heard.add("ok " + data.error_code); }
			public void onFailed(GetData data) { heard.add("failed " + data.error_code); }
		};
		HodoMallInit init = new HodoMallInit(RuntimeEnvironment.getApplication());
		init.setParams("twbus-mall");
		init.setListener(listener);
		// A null id makes the shadow throw GooglePlayServicesNotAvailableException, so init fails
		// with error_code still null.
		PlayServicesAvailable.AdvertisingId.id = null;
		// heard is checked right after run returns, so run calls the listener on the test thread.
		init.run();
		assertEquals("without an advertising id there is no init", "[failed null]", heard.toString());
		assertEquals("can't get ID,please install/update google play service.", init.error_msg);
		heard.clear();
		// With aduid supplied, xmlParser is fed response bodies directly, and each call reports to
		// the listener once.
		init.addParams("aduid", "a-device");
		// error_code 101 is reported as failed; 000 with init_info counts as success and sets
		// prefix_url to p.
		init.xmlParser(new java.io.ByteArrayInputStream("<app_init error_code=\"101\" error_msg=\"x\"/>".getBytes()));
		init.xmlParser(new java.io.ByteArrayInputStream("<app_init error_code=\"000\"><init_info prefix_url=\"p\"/></app_init>".getBytes()));
		// A null stream and a malformed body both fail, and error_code stays 000 from the earlier
		// parse, as the expected list shows.
		init.xmlParser(null);
		init.xmlParser(new java.io.ByteArrayInputStream("<broken".getBytes()));
		assertEquals("[failed 101, ok 000, failed 000, failed 000]", heard.toString());
		assertEquals("p", init.prefix_url);
	}
}
