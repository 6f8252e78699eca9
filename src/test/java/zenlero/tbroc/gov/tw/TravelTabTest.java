/*
 * Each test starts MainActivity with the lite database, switches to the travel tab and keeps its
 * TravelsFragment. Category pages open inside that fragment's child fragment manager under
 * realcontent. The helpers open, tap and back each run the looper long enough for asynchronous
 * loads to finish, then return the page shown at that moment. text and rows flatten views into
 * strings that are compared with expected rows of "name address distance". Tests that need more
 * data call full(), and after() puts the lite database back once the test ends.
 */
package zenlero.tbroc.gov.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The travel tab: categories, lists, sub-categories, advanced search and public services. */
@RunWith(RobolectricTestRunner.class)
public class TravelTabTest {
	MainActivity main;
	TravelsFragment travels;
	/**
	 * Set only by full(), so after() restores the lite database only for tests that replaced it.
	 */
	boolean full;

	@Before
	public void openTab() throws Exception {
		main = TestApp.startMain();
		main.tabHost.setCurrentTab(1);
		TestApp.settle(5);
		// The cast holds only if tab 1 is the travel tab.
		travels = (TravelsFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
	}

	@After
	public void after() {
		// The spinner property applies to the whole process, so it is cleared after each test in
		// case that test set it.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		if (full) {
			TestApp.restoreLiteDatabase();
		}
	}

	void full() throws Exception {
		full = true;
		TestApp.fullDatabase();
	}

	Fragment page() {
		// Returns null when no category page is open; the first test relies on this after going
		// back.
		return travels.getChildFragmentManager().findFragmentById(R.id.realcontent);
	}

	/** Opens a category; the GPS reports the device's position while the page loads. */
	Fragment open(int button) {
		travels.getView().findViewById(button).performClick();
		// The first settle lets the page start waiting for a location. gpsFix then delivers the
		// fix to the listeners, and the longer settle lets the list load.
		TestApp.settle(4);
		TestApp.gpsFix();
		TestApp.settle(20);
		return page();
	}

	Fragment back() {
		main.backClick(null);
		TestApp.settle(20);
		return page();
	}

	/** Taps row pos of the page's list and returns the page shown then. */
	Fragment tap(Fragment page, int list, int pos) {
		ListView l = (ListView) page.getView().findViewById(list);
		// getChildAt(pos) only finds rows that are laid out, and pos is passed as both the
		// position and the id.
		l.performItemClick(l.getChildAt(pos), pos, pos);
		TestApp.settle(20);
		return page();
	}

	/** The texts shown in a view, rows of lists on their own lines. */
	static String text(View v) {
		// A TextView, which includes EditText and Button, yields its text followed by a space.
		// Other leaf views yield "".
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			// Every adapter row is built with getView(i, null, list), not only the rows on screen.
			// Each row is trimmed and ends in a newline, for example "國立臺灣博物館 臺北市中正區襄陽路2號
			// 0.64KM\n".
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				sb.append(text(list.getAdapter().getView(i, null, list)).trim()).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String rows(Fragment page) {
		return text(page.getView().findViewById(R.id.listview));
	}

	static String title(Fragment page) {
		return ((TextView) page.getView().findViewById(R.id.nav_title)).getText().toString();
	}

	static String noData() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : "";
	}

	@Test
	public void categoriesOpenTheirPagesAlsoFromTheShortcutMessage() {
		// The three arrays are read in step: button i opens a page of class pages[i] whose title
		// is titles[i].
		int[] buttons = { R.id.travel_event, R.id.travel_spot, R.id.travel_food, R.id.travel_gift,
				R.id.travel_live, R.id.travel_public };
		int[] titles = { R.string.nav_activity, R.string.nav_spot, R.string.nav_food, R.string.nav_gift,
				R.string.nav_live, R.string.nav_service };
		Class<?>[] pages = { TravelListFragment.class, TravelListFragment.class, TravelSelectionListFragment.class,
				TravelListFragment.class, TravelSelectionListFragment.class, TravelSelectionListFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			Fragment page = open(buttons[i]);
			assertEquals(pages[i], page.getClass());
			assertEquals(main.getString(titles[i]), title(page));
			// Going back from a first-level page leaves no page open, and the category menu is
			// shown again.
			assertEquals(null, back());
			assertEquals(View.VISIBLE, travels.getView().findViewById(R.id.travel_menu_layout).getVisibility());
		}
		open(R.id.travel_spot);
		// Message 5 switches straight to the public-services page. The back stack still holds one
		// entry after both pages were opened.
		TravelsFragment.pageHandler.obtainMessage(5).sendToTarget();
		TestApp.settle(5);
		assertEquals(main.getString(R.string.nav_service), title(page()));
		assertEquals(1, travels.getChildFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void pageLeftOpenIsShownAgainWithItsTab() throws Exception {
		full();
		Fragment spots = open(R.id.travel_spot);
		String shown = rows(spots);
		// Rows are sorted by distance from (LAT, LON), so the nearest place comes first.
		assertTrue(shown.startsWith("國立臺灣博物館 "));
		main.tabHost.setCurrentTab(3);
		TestApp.settle(5);
		main.tabHost.setCurrentTab(1);
		TestApp.settle(5);
		// Switching to tab 3 and back must show the same fragment instance with unchanged rows.
		assertEquals(spots, page());
		assertTrue(spots.getView().isShown());
		assertEquals(shown, rows(spots));
	}

	@Test
	public void listsLoadFromTheGpsWithNetworkLocationOff() throws Exception {
		full();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With the network provider off and no last-known fix, only the GPS fix sent by open() can
		// place the device.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		assertEquals("臺北伴手禮館 臺北市中正區忠孝西路一段49號 0.94KM\n大稻埕茶行 臺北市大同區迪化街一段67號 1.83KM\n",
				rows(open(R.id.travel_gift)));
	}

	@Test
	public void theWaitForAFixCanBeCancelled() throws Exception {
		full();
		travels.getView().findViewById(R.id.travel_spot).performClick();
		TestApp.settle(4);
		// At this point the latest dialog is the wait for a fix. Pressing back cancels it, and the
		// fix that arrives afterwards loads nothing.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		wait.onBackPressed();
		TestApp.settle(4);
		assertFalse(wait.isShowing());
		TestApp.gpsFix();
		TestApp.settle(20);
		assertEquals("", rows(page()));
	}

	@Test
	public void listShowsNearestPlacesNarrowsByCityAndKeywordAndOpensDetail() throws Exception {
		full();
		Fragment spots = open(R.id.travel_spot);
		assertEquals("國立臺灣博物館 臺北市中正區襄陽路2號 0.64KM\n艋舺龍山寺 臺北市萬華區廣州街211號 1.15KM\n"
				+ "中正紀念堂 臺北市中正區中山南路21號 1.46KM\n臺北101觀景台 臺北市信義區信義路五段7號89樓 6.03KM\n", rows(spots));
		// Robolectric's spinner reports a pick with no view unless it selects as Android does.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Spinner city = (Spinner) spots.getView().findViewById(R.id.city_spinner);
		// Position 5 leaves only the Tainan row, which is 269 km away.
		city.setSelection(5);
		TestApp.settle(20);
		assertEquals("赤崁樓 臺南市中西區民族路二段212號 269KM\n", rows(spots));
		city.setSelection(1);
		EditText keyword = (EditText) spots.getView().findViewById(R.id.keyword_text);
		// Space-separated words each match on their own: each of the two rows holds one of the two
		// words.
		keyword.setText("龍山 101");
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestApp.settle(20);
		assertEquals("艋舺龍山寺 臺北市萬華區廣州街211號 1.15KM\n臺北101觀景台 臺北市信義區信義路五段7號89樓 6.03KM\n", rows(spots));
		keyword.setText("無此景點");
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestApp.settle(20);
		// When nothing matches, the list is empty and the found_no_data alert is shown.
		assertEquals("", rows(spots));
		assertEquals(main.getString(R.string.found_no_data), noData());
		keyword.setText("龍山");
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestApp.settle(20);
		Fragment detail = tap(spots, R.id.listview, 0);
		assertEquals(DetailFragment.class, detail.getClass());
		assertEquals("3003", detail.getArguments().getString("id"));
		assertEquals(2, detail.getArguments().getInt("type"));
	}

	@Test
	public void subCategoriesOpenTheirLists() throws Exception {
		full();
		Fragment food = open(R.id.travel_food);
		assertEquals("中式料理\n咖啡簡餐\n小吃\n日式料理\n未分類\n", text(food.getView().findViewById(R.id.list)));
		ListView types = (ListView) food.getView().findViewById(R.id.list);
		// A recycled convertView, here row 0, must be rebound to row 4's text rather than keeping
		// its old label.
		assertEquals("未分類 ", text(types.getAdapter().getView(4, types.getChildAt(0), types)));
		assertEquals("信義私房料理 臺北市信義區松壽路12號 6.23KM\n", rows(tap(food, R.id.list, 4)));
		back();
		open(R.id.travel_live);
		String[] lodging = { "臺北國賓觀光大飯店", "城中商務旅館", "大稻埕老屋民宿" };
		for (int i = 0; i < 3; i++) {
			// Each lodging sub-category i lists exactly one row whose name is lodging[i]. The
			// regex allows a single line only.
			assertTrue(rows(tap(page(), R.id.list, i)).matches(lodging[i] + " [^\n]*\n"));
			back();
		}
		Fragment services = open(R.id.travel_public);
		assertEquals("旅遊服務中心\n停車場\n公共廁所\n加油站\n", text(services.getView().findViewById(R.id.list)));
		assertTrue(rows(tap(services, R.id.list, 1)).startsWith("府前廣場地下停車場 臺北市信義區市府路1號地下 "));
	}

	@Test
	public void advancedSearchReloadsTheListWithItsConditions() throws Exception {
		full();
		Fragment spots = open(R.id.travel_spot);
		spots.getView().findViewById(R.id.advanced_search).performClick();
		TestApp.settle(20);
		Fragment search = page();
		// Row 0 of the advanced-search menu opens city selection.
		Fragment cities = tap(search, R.id.list, 0);
		assertEquals(AdvancedCitySelectFragment.class, cities.getClass());
		tap(cities, R.id.list, 0);
		tap(cities, R.id.list, 4);
		// Row 6 is tapped twice, so it ends up unselected and only two cities stay chosen.
		tap(cities, R.id.list, 6);
		tap(cities, R.id.list, 6);
		assertEquals(search, back());
		ListView menu = (ListView) search.getView().findViewById(R.id.list);
		// The chosen cities are shown each followed by a comma.
		assertEquals("縣市 臺北市,臺南市, ", text(menu.getChildAt(0)));
		answer(search, 1, R.id.dialog_keyword, "寺 樓");
		// A blank distance is shown as 0.
		answer(search, 2, R.id.dialog_distance, " ");
		assertEquals("距離 0 ", text(menu.getChildAt(2)));
		answer(search, 2, R.id.dialog_distance, "300");
		assertEquals("關鍵字 寺 樓 距離 300 ", text(menu.getChildAt(1)) + text(menu.getChildAt(2)));
		assertEquals(spots, back());
		// City, keyword and distance all apply together. 臺北101觀景台 has 樓 in its address but not in
		// its name, and it is left out.
		assertEquals("艋舺龍山寺 臺北市萬華區廣州街211號 1.15KM\n赤崁樓 臺南市中西區民族路二段212號 269KM\n", rows(spots));
	}

	/**
	 * Opens the menu row's dialog, types value into the given field and confirms with the positive
	 * button.
	 */
	void answer(Fragment search, int row, int field, String value) {
		tap(search, R.id.list, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(field)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.settle(2);
	}

	@Test
	public void publicServicePageShowsThePlaceOnTheMapAndGoesBack() {
		Fragment list = tap(open(R.id.travel_public), R.id.list, 0);
		assertEquals("臺北車站旅遊服務中心 臺北市中正區北平西路3號一樓大廳 1.16KM\n", rows(list));
		PublicDetailFragment detail = (PublicDetailFragment) tap(list, R.id.listview, 0);
		String shown = text(detail.getView());
		assertTrue(shown, shown.contains(" 臺北車站旅遊服務中心 "));
		assertTrue(shown, shown.contains("臺北市中正區北平西路3號一樓大廳\n"));
		assertTrue(shown, shown.contains(" 02-23126380\n"));
		// The detail page's map places a single marker titled with the service's name.
		assertEquals("臺北車站旅遊服務中心", detail.map.getMarkers().get(0).getTitle());
		assertEquals(list, back());
		// After going back, the stack holds the service list and its category page.
		assertEquals(2, travels.getChildFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void selectionCodesAndDistance() throws Exception {
		TravelListFragment list = (TravelListFragment) open(R.id.travel_event);
		// getSelection is private, so it is called by reflection. Each comma-separated condition
		// becomes one clause joined by " and ". For example, "FoodType:未分類" becomes "typeName is
		// null" and "Grade:>0" becomes "cast(Grade as int)>0".
		Method selection = TravelListFragment.class.getDeclaredMethod("getSelection", String.class);
		selection.setAccessible(true);
		assertEquals("language=1 and typeName is null and typeName='小吃' and publicType=3"
				+ " and cast(Grade as int)>0 and cast(HlType as int)=4",
				selection.invoke(list, "Language,FoodType:未分類,FoodType:小吃,PublicType:3,Grade:>0,HlType:=4"));
		String distance = (String) selection.invoke(list, "Distance");
		assertTrue(distance.startsWith("dist<"));
		// "Distance" compares a squared degree distance against 10 km at 0.009009 degrees per km:
		// 0.09009² ≈ 0.0081162.
		assertEquals(Math.pow(10 * 0.009009, 2), Double.parseDouble(distance.substring(5)), 1e-7);
		Method getDistance = TravelListFragment.class.getDeclaredMethod("getDistance", String.class, String.class);
		getDistance.setAccessible(true);
		// At the same latitude, 0.09009 degrees of longitude gives 10 km. The second call has
		// 0.027027 degrees of latitude (3 km) and 0.036036 degrees of longitude (4 km), which
		// gives 5 km.
		assertEquals(10f, (Float) getDistance.invoke(list, "25.04", "121.60009"), 0.01f);
		assertEquals(5f, (Float) getDistance.invoke(list, "25.012973", "121.546036"), 0.01f);
	}

	@Test
	public void cityAndKeywordClauses() {
		TravelListFragment list = (TravelListFragment) open(R.id.travel_event);
		HashMap<String, String> conditions = new HashMap<String, String>();
		conditions.put("city", "臺東縣,臺北市,");
		conditions.put("keyword", "燈節 煙火");
		conditions.put("distance", "1000");
		// Message 0 reloads the list with a map of conditions. city is a comma-terminated list,
		// and distance is in km.
		list.handler.obtainMessage(0, conditions).sendToTarget();
		TestApp.settle(20);
		assertEquals("臺北燈節 2027/02/14 - 2027/02/28\n大稻埕煙火節 每週六晚間 19:30\n", rows(list));
		// A keyword containing a quote must still run the query and end in the no-data alert.
		conditions.put("keyword", "O'Neil");
		list.handler.obtainMessage(0, conditions).sendToTarget();
		TestApp.settle(20);
		assertEquals(main.getString(R.string.found_no_data), noData());
	}
}
