/*
 * Exercises the first tab, TopicEventFragment, on the bundled database file at DB. Tests insert
 * rows into cal_activity directly through add, which records each row id. @After deletes those
 * rows, or puts the whole lite database back when full is set, either because the full database
 * was swapped in or because every row was changed. @Before resets the static reminder flag by
 * reflection and calls DBHelper.newInstance, so each test begins like a new process. open starts
 * MainActivity and keeps the tab; page settles the looper and returns what the tab's child manager
 * shows over it.
 */
package zenlero.tbroc.gov.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dramevik.tbroc.gov.tw.listitem.ListAdView;
import dramevik.tbroc.gov.tw.listitem.TimeLinePagerAdapter;

import tw.evtalix.dbhandler.DBHelper;

/** The events tab as a user meets it, on the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class EventsTabTest {
	/**
	 * The app's own database path, written to directly so that the pages see the inserted rows.
	 */
	static final String DB = "/data/data/zenlero.tbroc.gov.tw/databases/tour_mobile.db";
	MainActivity main;
	TopicEventFragment tab;
	List<Long> rows = new ArrayList<Long>();
	boolean full;

	@Before
	public void newProcess() throws Exception {
		// A new process starts with the reminder not yet shown.
		Field hint = TopicEventFragment.class.getDeclaredField("activityHint");
		hint.setAccessible(true);
		// The field is static, so the target object is null; true means the reminder may be shown
		// again.
		hint.set(null, true);
		DBHelper.newInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void restoreDatabase() {
		// A whole restore also drops any inserted rows, so it is checked first.
		if (full) {
			TestApp.restoreLiteDatabase();
		} else if (!rows.isEmpty()) {
			// Rows are removed by the ids that insertOrThrow returned in add.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
			for (Long id : rows)
				db.delete("cal_activity", "Id = ?", new String[] { String.valueOf(id) });
			db.close();
		}
	}

	/** The full database in place of the bundled one, as after its download. */
	void useFullDatabase() throws Exception {
		full = true;
		TestApp.fullDatabase();
	}

	void open() throws Exception {
		main = TestApp.startMain();
		tab = (TopicEventFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
	}

	/** The page shown over the tab, after letting it settle. */
	Fragment page() {
		TestApp.settle(4);
		return tab.getChildFragmentManager().findFragmentById(R.id.realcontent);
	}

	void assertDetail(String id, int type) {
		Fragment detail = page();
		assertTrue(detail instanceof DetailFragment);
		assertEquals(id, detail.getArguments().getString("id"));
		assertEquals(type, detail.getArguments().getInt("type"));
	}

	static String day(int offset) {
		return date(Calendar.DATE, offset, false);
	}

	/** Today, or the first of this month, moved by offset days or months. */
	static String date(int field, int offset, boolean firstOfMonth) {
		Calendar c = Calendar.getInstance();
		// The day is set before adding, so date(Calendar.MONTH, 1, true) is the first of next
		// month whatever today is.
		if (firstOfMonth)
			c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(field, offset);
		return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
	}

	/** An activity of the app's language, starting and ending on start, listed under its month. */
	static ContentValues event(String name, String start) {
		ContentValues v = new ContentValues();
		v.put("Language", 1);
		v.put("Name", name);
		v.put("Description", name);
		v.put("Start", start);
		v.put("End", start);
		v.put("CityName", "臺北市");
		v.put("sortType", 2);
		v.put("area", 1);
		v.put("theme", "2");
		// The month flag column is named from the two month digits: a start whose month part is 03
		// sets month3 to 1, and parseInt drops the leading zero.
		v.put("month" + Integer.parseInt(start.substring(5, 7)), 1);
		return v;
	}

	String add(ContentValues v) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
		// The new row id is kept for cleanup and also returned as the id that pages carry in their
		// arguments and tags.
		rows.add(db.insertOrThrow("cal_activity", null, v));
		db.close();
		return String.valueOf(rows.get(rows.size() - 1));
	}

	@Test
	public void todaysEventShowsNameDistanceAndOpensDetail() throws Exception {
		open();
		assertEquals("中正紀念堂藝文特展", tab.event_title.getText().toString());
		// Degrees times 100 from (121.51, 25.04) to (121.5218, 25.0346); the cursor reads REAL
		// coordinates as text of six digits.
		assertEquals(1.30, Double.parseDouble(tab.distance.getText().toString()), 0.03);
		assertNotEquals(R.drawable.no_data, shadowOf(tab.event_image.getDrawable()).getCreatedFromResId());
		tab.event_layout.performClick();
		assertDetail("1001", 0);
	}

	@Test
	public void withNoRunningOrComingEventTheCardIsEmptyAndOpensNothing() throws Exception {
		// The update below changes every row's dates, which deleting by id cannot undo, so the
		// bundled database is restored whole.
		full = true; // the bundled database is put back afterwards
		ContentValues ended = new ContentValues();
		ended.put("Start", "2000/01/01");
		ended.put("End", "2000/01/02");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
		// A null where clause updates every row.
		db.update("cal_activity", ended, null, null);
		db.close();
		open();
		assertEquals("", tab.event_title.getText().toString());
		assertEquals(View.INVISIBLE, tab.spot_plus.getVisibility());
		tab.event_layout.performClick();
		assertNull(page());
	}

	@Test
	public void locationUpdatesStopWithTheTabAndComeBackWithIt() throws Exception {
		open();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		main.tabHost.setCurrentTab(1);
		TestApp.settle(5);
		// While another tab is current, this tab is no longer a location listener; going back
		// registers it again.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(tab));
		main.tabHost.setCurrentTab(0);
		TestApp.settle(5);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(tab));
	}

	static int picture(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void relatedTilesWithLiteDatabaseOfferTheFullOne() throws Exception {
		open();
		assertEquals(View.INVISIBLE, tab.trip_plus.getVisibility());
		// The lite database has no trips, so the tile shows no count and the no_data picture.
		assertEquals(R.drawable.no_data, picture(tab.trip_image));
		tab.gift_layout.performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Instead of opening a list, the tile offers to download the full database.
		assertEquals(main.getString(R.string.download_db_alert_message), shadowOf(offer).getMessage().toString());
		assertNull(page());
	}

	@Test
	public void relatedTilesWithFullDatabaseOpenTheirLists() throws Exception {
		useFullDatabase();
		open();
		TextView[] plus = { tab.trip_plus, tab.spot_plus, tab.gift_plus, tab.food_plus, tab.live_plus };
		// Expected counts in the same order as plus: trip, spot, gift, food, live.
		String[] counts = { "+2", "+2", "+1", "+2", "+3" };
		for (int i = 0; i < plus.length; i++)
			assertEquals(counts[i], plus[i].getText().toString());
		assertNotEquals(R.drawable.no_data, picture(tab.spot_image));
		tab.trip_layout.performClick();
		TopicEventListFragment trips = (TopicEventListFragment) page();
		assertEquals(2, trips.adapter.getCount());
		// Row 1 is the second trip, record 2002, which opens with type 1.
		trips.list.performItemClick(trips.adapter.getView(1, null, trips.list), 1, 1);
		assertDetail("2002", 1);
		main.backClick(null);
		// The first back leaves the detail page and the second leaves the trip list.
		main.backClick(null);
		assertNull(page());
		tab.live_layout.performClick();
		assertTrue(page() instanceof SelectionListFragment);
	}

	@Test
	public void funCalendarSavesNameAndDays() throws Exception {
		open();
		assertTrue(tab.bear_image.isShown());
		assertFalse(tab.name.isShown());
		tab.bear_image.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		tab.usname.setText("Amy");
		tab.bear_submit.performClick();
		// A name alone does not submit; the days are needed as well.
		assertTrue(dialog.isShowing());
		tab.play_days.setText("20");
		tab.bear_submit.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.bear3, picture(tab.bear_image));
		SharedPreferences bear = main.getSharedPreferences("PopBear", 0);
		assertEquals("Amy", bear.getString("usname", null));
		// The days are stored as the starting date, today minus 20 days, written with dashes.
		assertEquals(day(-20).replace('/', '-'), bear.getString("days", null));
		assertTrue(tab.name.isShown());
		assertEquals("Amy20", tab.name.getText().toString() + tab.days.getText());
		tab.bear_image.performClick();
		assertTrue(dialog.isShowing());
		assertEquals("Amy20", tab.usname.getText().toString() + tab.play_days.getText());
		tab.bear_skip.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void bearPictureFollowsTheDays() throws Exception {
		open();
		// Each pair gives days and the expected picture, on both sides of each step: under 7, 7 to
		// 14, 15 to 29, 30 to 59, and 60 or more.
		int[][] cases = { { 6, R.drawable.bear1 }, { 7, R.drawable.bear2 }, { 14, R.drawable.bear2 },
				{ 15, R.drawable.bear3 }, { 29, R.drawable.bear3 }, { 30, R.drawable.bear4 },
				{ 59, R.drawable.bear4 }, { 60, R.drawable.bear5 } };
		for (int[] c : cases) {
			tab.bear_image.performClick();
			tab.usname.setText("A");
			tab.play_days.setText(String.valueOf(c[0]));
			tab.bear_submit.performClick();
			assertEquals("days " + c[0], c[1], picture(tab.bear_image));
		}
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String text(int length) {
		StringBuilder text = new StringBuilder();
		// Repeats the letters a to z, so text(3) is "abc" and text(28) ends with "ab".
		while (text.length() < length)
			text.append((char) ('a' + text.length() % 26));
		return text.toString();
	}

	@Test
	public void reminderShowsAComingEventOnceAndOpensIt() throws Exception {
		ContentValues soon = event("提醒", day(0));
		soon.put("Description", text(150));
		String id = add(soon);
		add(event("另一個", day(1)));
		open();
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		// Today's event is shown first, and its 150 letters are cut to the first 100 with "..."
		// added.
		assertEquals(text(100) + "...", message());
		reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertDetail(id, 0);
		// The opened event's id is saved under UsedPK.
		assertEquals(id, main.getSharedPreferences("UsedPK", 0).getString("usedPK", ""));
		main.backClick(null);
		main.tabHost.setCurrentTab(1);
		main.tabHost.setCurrentTab(0);
		TestApp.settle(4);
		// Returning to the tab shows no new reminder; the latest dialog is still the first one.
		assertEquals(reminder, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reminderCutsTextsLongerThan100AndSkipsShownOnes() throws Exception {
		ContentValues first = event("一", day(0));
		first.put("Description", text(100));
		add(first);
		ContentValues second = event("二", day(1));
		second.put("Description", text(101));
		add(second);
		open();
		// A text of exactly 100 letters is shown whole.
		assertEquals(text(100), message());
		// After a new process the reminder skips the event already shown and offers the next one,
		// whose 101 letters are cut.
		newProcess();
		open();
		assertEquals(text(100) + "...", message());
	}

	TimeLIneFragment openTimeline() throws Exception {
		open();
		tab.timeLine.performClick();
		return (TimeLIneFragment) page();
	}

	/** The block of the event, swiping through each month's row to find it. */
	static View block(TimeLIneFragment timeline, String id) {
		for (int i = 0; i < timeline.scrollLayout.getChildCount(); i++) {
			// Each month is a row holding a ViewPager of event pages.
			ViewPager row = (ViewPager) timeline.scrollLayout.getChildAt(i).findViewById(R.id.act_pager);
			// Rows without a TimeLinePagerAdapter hold no events and are skipped.
			for (int page = 0; row.getAdapter() instanceof TimeLinePagerAdapter && page < row.getAdapter().getCount(); page++) {
				// Moving to each page makes its blocks exist so that findViewWithTag, keyed by
				// event id, can reach them.
				row.setCurrentItem(page, false);
				if (row.findViewWithTag(id) != null)
					return row.findViewWithTag(id);
			}
		}
		return null;
	}

	@Test
	public void timelineShowsTwelveMonthsOfEventsAndOpensThem() throws Exception {
		String now = add(event("本月活動", day(0)));
		// Eleven months ahead is the last month shown, counting this month as the first; twelve
		// months ahead is past the range.
		String last = add(event("第十二個月", date(Calendar.MONTH, 11, false)));
		String beyond = add(event("第十三個月", date(Calendar.MONTH, 12, false)));
		TimeLIneFragment timeline = openTimeline();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		// The tutorial shows on the first visit; after leaving and coming back, no newer dialog
		// appears.
		assertTrue(tutorial.isShowing());
		tutorial.findViewById(R.id.tutorial_image).performClick();
		assertFalse(tutorial.isShowing());
		assertEquals("[全部等級 + 全部主題 + 全部地區]", timeline.navTitle.getText().toString());
		assertEquals("本月活動", ((TextView) block(timeline, now).findViewById(R.id.timeline_event_name)).getText().toString());
		assertNotNull(block(timeline, last));
		assertNull(block(timeline, beyond));
		block(timeline, now).performClick();
		assertDetail(now, 0);
		main.backClick(null);
		main.backClick(null);
		tab.timeLine.performClick();
		page();
		assertEquals(tutorial, ShadowDialog.getLatestDialog());
	}

	@Test
	public void conditionsNarrowTheTimeline() throws Exception {
		String national = add(event("全國", day(0)));
		ContentValues v = event("國際", day(0));
		v.put("sortType", 1);
		String international = add(v);
		TimeLIneFragment timeline = openTimeline();
		timeline.timeline_title_layout.performClick();
		ConditionFragment condition = (ConditionFragment) page();
		// Nature 0, type page 2 and area 0 appear as 國際級, 藝術人文 and 北部 in the titles checked below.
		condition.natureBar.setProgress(0);
		condition.typePager.setCurrentItem(2);
		condition.areaBar.setProgress(0);
		TestApp.settle(4);
		assertEquals("[ 國際級 + 藝術人文 + 北部 ]", condition.navTitle.getText().toString());
		// The condition page puts spaces inside the brackets; the timeline does not.
		assertEquals("[國際級 + 藝術人文 + 北部]", timeline.navTitle.getText().toString());
		main.backClick(null);
		assertEquals(timeline, page());
		assertNotNull(block(timeline, international));
		// The national row has sortType 2, which nature 0 leaves out.
		assertNull(block(timeline, national));
	}

	@Test
	public void conditionClauseMatchesNatureTypeAndArea() throws Exception {
		ContentValues a = event("A", day(0));
		a.put("sortType", 1);
		a.put("theme", "2、6");
		String[] ids = { add(a), null, null };
		ContentValues b = event("B", date(Calendar.MONTH, 1, false));
		b.put("area", 4);
		ids[1] = add(b);
		ContentValues c = event("C", date(Calendar.MONTH, 2, false));
		c.put("sortType", 1);
		c.put("theme", "1");
		c.put("area", 4);
		ids[2] = add(c);
		TimeLIneFragment timeline = openTimeline();
		// nature, type, area and the rows shown
		int[][] cases = { { 0, 0, 5, 1, 0, 1 }, { 2, 2, 5, 1, 1, 0 }, { 2, 0, 3, 0, 1, 1 },
				{ 0, 1, 3, 0, 0, 1 }, { 2, 0, 5, 1, 1, 1 } };
		for (int[] k : cases) {
			timeline.handler.handleMessage(timeline.handler.obtainMessage(k[0], k[1], k[2]));
			// The page is built again, as on the way back from the conditions.
			tab.getChildFragmentManager().beginTransaction().detach(timeline).attach(timeline).commitNow();
			TestApp.settle(2);
			for (int i = 0; i < 3; i++)
				assertEquals(k[0] + "," + k[1] + "," + k[2] + " row " + i, k[3 + i] == 1, block(timeline, ids[i]) != null);
		}
	}

	/** The ids of the rows of the traditional list after the ad row. */
	static List<String> ids(TraditionalFragment list) {
		List<String> ids = new ArrayList<String>();
		// While online, index 0 is the ad row, so the ids start at 1.
		for (int i = 1; i < list.array.size(); i++)
			ids.add((String) list.array.get(i).getView(list.getLayoutInflater(null), null).getTag());
		return ids;
	}

	TraditionalFragment openTraditional() throws Exception {
		open();
		tab.tradition.performClick();
		return (TraditionalFragment) page();
	}

	@Test
	public void traditionalListNarrowsByCityAndKeywordAndOpensRows() throws Exception {
		TraditionalFragment list = openTraditional();
		assertTrue(list.array.get(0) instanceof ListAdView);
		assertTrue(ids(list).contains("1004"));
		list.selectCity.setSelection(1, false);
		TestApp.settle(2);
		// City 1 keeps 1001 and drops 1004.
		assertTrue(ids(list).contains("1001"));
		assertFalse(ids(list).contains("1004"));
		list.keywordText.setText("燈節");
		// The keyword is applied on Enter, and only 1002 matches it.
		list.keywordText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(Arrays.asList("1002"), ids(list));
		// Index 1 is the first record after the ad row.
		list.list.performItemClick(list.array.get(1).getView(list.getLayoutInflater(null), null), 1, 1);
		assertDetail("1002", 0);
	}

	@Test
	public void traditionalListOfflineHasNoAdRowAndItsFirstRowOpens() throws Exception {
		open();
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a network there is no ad row, so position 0 is already a record.
		shadowOf(network).setActiveNetworkInfo(null);
		tab.tradition.performClick();
		TraditionalFragment list = (TraditionalFragment) page();
		View first = list.array.get(0).getView(list.getLayoutInflater(null), null);
		list.list.performItemClick(first, 0, 0);
		assertDetail((String) first.getTag(), 0);
	}

	@Test
	public void traditionalListGroupsThisMonthRunningComingEnded() throws Exception {
		ContentValues ended = event("結束", day(-40));
		ended.put("End", day(-1));
		// Going back one day from the first of this month gives the last day of last month, so
		// this row began before this month and still runs today.
		ContentValues running = event("進行", date(Calendar.DATE, -1, true));
		running.put("End", day(0));
		// Expected order: starting this month, running since before it, next month, the same month
		// next year, then ended.
		String[] order = { add(event("本月", day(0))), add(running), add(event("將來", date(Calendar.MONTH, 1, true))),
				add(event("明年本月", date(Calendar.YEAR, 1, false))), add(ended) };
		List<String> ids = ids(openTraditional());
		for (int i = 1; i < order.length; i++)
			assertTrue(order[i - 1] + " before " + order[i], ids.indexOf(order[i - 1]) < ids.indexOf(order[i]));
	}
}
