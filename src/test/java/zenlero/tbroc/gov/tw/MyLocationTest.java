/*
 * Robolectric tests of the my location tab, MyLocationFragment. They cover centring the map on a
 * fix, marking nearby places by search range, cancelling the wait for a fix, a fix that comes
 * before the map, searching again after moving, ticking place kinds, the marker info window, and
 * having no location provider. open() starts the main screen on tab 2, optionally on the full
 * database. The full flag makes the @After method put the lite database back. Markers are compared
 * as a sorted set of "id;;type" strings, so the order in which they were added does not matter.
 */
package zenlero.tbroc.gov.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The my location tab: the places near the device on the map. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {
	MainActivity main;
	MyLocationFragment tab;
	/**
	 * Remembers that this test switched to the full database, so liteAgain restores the lite one.
	 */
	boolean full;

	void open(boolean full) throws Exception {
		main = TestApp.startMain();
		this.full = full;
		if (full) {
			// Switched before the tab opens, so the tab's first load reads the full data.
			TestApp.fullDatabase();
		}
		main.tabHost.setCurrentTab(2);
		TestApp.settle(5);
		tab = (MyLocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
	}

	@After
	public void liteAgain() {
		if (full) {
			TestApp.restoreLiteDatabase();
		}
	}

	/** The markers as "id;;type", sorted. */
	Set<String> markers() {
		Set<String> ids = new TreeSet<String>();
		for (Marker marker : tab.map.getMarkers()) {
			// Keeps everything after the first ";;" of the title, which is the item id and its
			// type, such as "1001;;0".
			ids.add(marker.getTitle().substring(marker.getTitle().indexOf(";;") + 2));
		}
		return ids;
	}

	@Test
	public void openingCentresOnTheDeviceAndMarksPlacesWithinFiveKm() throws Exception {
		open(true);
		TestApp.gpsFix();
		TestApp.settle(20);
		// The camera centre is read by reflection from GoogleMap's cameraTarget field.
		Field camera = GoogleMap.class.getDeclaredField("cameraTarget");
		camera.setAccessible(true);
		LatLng centre = (LatLng) camera.get(tab.map);
		assertEquals(TestApp.LAT, centre.latitude, 1e-9);
		assertEquals(TestApp.LON, centre.longitude, 1e-9);
		// With the full database and the five km default, these fifteen items across types 0, 2,
		// 3, 4 and 5 are in range.
		assertEquals("[1001;;0, 1002;;0, 1003;;0, 3001;;2, 3002;;2, 3003;;2, 4001;;3, 4002;;3, "
				+ "5001;;4, 5002;;4, 5003;;4, 5004;;4, 6001;;5, 6002;;5, 6003;;5]", markers().toString());
	}

	@Test
	public void rangeBarAndSearchReloadForOneKm() throws Exception {
		// A locale that writes a decimal comma does not change the query.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			open(true);
			TestApp.gpsFix();
			TestApp.settle(20);
			((SeekBar) tab.getView().findViewById(R.id.search_range)).setProgress(0);
			tab.getView().findViewById(R.id.search).performClick();
			TestApp.settle(20);
		} finally {
			Locale.setDefault(locale);
		}
		// A subset of the five km result: only items within one km remain.
		assertEquals("[1002;;0, 3002;;2, 4001;;3, 5002;;4, 5003;;4, 6002;;5]", markers().toString());
	}

	@Test
	public void cancellingTheWaitForAFixLoadsNothing() throws Exception {
		open(false);
		// The latest dialog is the progress dialog waiting for a fix. Back cancels it, and a fix
		// that arrives afterwards must load nothing.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		wait.onBackPressed();
		TestApp.settle(5);
		assertFalse(wait.isShowing());
		TestApp.gpsFix();
		TestApp.settle(20);
		assertTrue(tab.map.getMarkers().isEmpty());
	}

	@Test
	public void aFixBeforeTheMapCentresItOnceReadyAndSearchWaitsForTheMap() throws Exception {
		main = TestApp.startMain();
		main.tabHost.setCurrentTab(2);
		// Runs only the pending transactions instead of settling, so the search click and the fix
		// below come before the map is ready.
		main.getSupportFragmentManager().executePendingTransactions();
		tab = (MyLocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
		tab.getView().findViewById(R.id.search).performClick();
		// The fix is delivered straight to the fragment's listener method.
		tab.onLocationChanged(fix(TestApp.LAT, TestApp.LON));
		TestApp.settle(20);
		Field camera = GoogleMap.class.getDeclaredField("cameraTarget");
		camera.setAccessible(true);
		assertEquals(TestApp.LAT, ((LatLng) camera.get(tab.map)).latitude, 1e-9);
		// On the lite database only the three type-0 items lie near the fix.
		assertEquals("[1001;;0, 1002;;0, 1003;;0]", markers().toString());
	}

	@Test
	public void afterLeavingTheTabASearchUsesTheNewPosition() throws Exception {
		open(false);
		TestApp.gpsFix();
		TestApp.settle(20);
		main.tabHost.setCurrentTab(0);
		TestApp.settle(5);
		main.tabHost.setCurrentTab(2);
		TestApp.settle(20);
		// Coming back to the tab reloads the same three markers for the same position.
		assertEquals("[1001;;0, 1002;;0, 1003;;0]", markers().toString());
		// Kaohsiung: no activity of the lite database is near.
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// A fix far from every lite item, so the next search must return no markers.
		shadowOf(lm).simulateLocation(fix(22.63, 120.30));
		TestApp.settle(2);
		tab.getView().findViewById(R.id.search).performClick();
		TestApp.settle(20);
		assertTrue(tab.map.getMarkers().isEmpty());
	}

	static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void settingTicksKindsOnAndOff() throws Exception {
		open(true);
		TestApp.gpsFix();
		TestApp.settle(20);
		tab.getView().findViewById(R.id.setting).performClick();
		TestApp.settle(5);
		Fragment kinds = tab.getChildFragmentManager().findFragmentById(R.id.realcontent);
		ListView list = (ListView) kinds.getView().findViewById(R.id.list);
		// The full database offers five kinds to tick.
		assertEquals(5, list.getAdapter().getCount());
		// After clicks on rows 0, 1, 3 and 4, only type-4 markers remain once the list is closed.
		for (int i : new int[] { 0, 1, 3, 4 }) {
			list.performItemClick(list.getChildAt(i), i, i);
		}
		// Going back closes the kinds list, and the tab reloads its markers.
		main.backClick(null);
		TestApp.settle(20);
		assertEquals("[5001;;4, 5002;;4, 5003;;4, 5004;;4]", markers().toString());
		// With DBisLite set to 1 in the dbVersion preferences, the list offers only one kind.
		main.getSharedPreferences("dbVersion", Context.MODE_PRIVATE).edit().putInt("DBisLite", 1).commit();
		tab.getView().findViewById(R.id.setting).performClick();
		TestApp.settle(5);
		kinds = tab.getChildFragmentManager().findFragmentById(R.id.realcontent);
		assertEquals(1, ((ListView) kinds.getView().findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void infoWindowShowsTheNameAndOpensTheDetail() throws Exception {
		open(false);
		TestApp.gpsFix();
		TestApp.settle(20);
		Marker marker = tab.map.getMarkers().get(0);
		assertEquals("1001", marker.getTitle().split(";;")[1]);
		// The info window shows the marked item's name in its title view.
		TextView title = (TextView) tab.map.getInfoWindowAdapter().getInfoContents(marker).findViewById(R.id.title);
		assertEquals("中正紀念堂藝文特展", title.getText());
		// Clicking the window opens DetailFragment with the marker's id and type as arguments.
		tab.map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
		TestApp.settle(20);
		Fragment detail = tab.getChildFragmentManager().findFragmentById(R.id.realcontent);
		assertEquals(DetailFragment.class, detail.getClass());
		assertEquals("1001", detail.getArguments().getString("id"));
		assertEquals(0, detail.getArguments().getInt("type"));
	}

	@Test
	public void noProviderSaysSoAndLoadsNothing() throws Exception {
		main = TestApp.startMain();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// Disabling every provider leads to the location_fail_message toast and no markers.
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		main.tabHost.setCurrentTab(2);
		TestApp.settle(20);
		tab = (MyLocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
		assertEquals(main.getString(R.string.location_fail_message), ShadowToast.getTextOfLatestToast());
		assertTrue(tab.map.getMarkers().isEmpty());
	}
}
