/*
 * Exercises DetailFragment on the full database, which is swapped in before each test and replaced
 * by the lite one after it. Each test starts MainActivity and pushes a detail page into the
 * current tab's child fragment manager. It then taps header views, picks list rows and presses
 * back, advancing the looper with TestApp.settle after each step. Pages are read back as text:
 * texts walks a row's visible TextViews, rows joins them for every row of whichever list the top
 * page holds, and count reads a tile's number from its digit drawable.
 */
package zenlero.tbroc.gov.tw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** The detail page and what its tiles open, on the full database. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/**
	 * Reassigned whenever the activity is recreated, since top and every helper look fragments up
	 * through it.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestApp.fullDatabase();
		main = TestApp.startMain();
	}

	/** Puts the lite database back. */
	@After
	public void tearDown() {
		TestApp.restoreLiteDatabase();
	}

	/**
	 * Pages live in the tab fragment's own child manager, in its realcontent container, not in the
	 * activity's manager.
	 */
	Fragment top() {
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
		return tab.getChildFragmentManager().findFragmentById(R.id.realcontent);
	}

	/** Opens a record's page as the list pages do. */
	void open(int type, String id) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("id", id);
		DetailFragment fragment = new DetailFragment();
		fragment.setArguments(args);
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
		// The back stack entry lets back() return to the page shown before.
		tab.getChildFragmentManager().beginTransaction().addToBackStack("ListToDetail")
				.replace(R.id.realcontent, fragment, "ListToDetail").commit();
		TestApp.settle(4);
	}

	/**
	 * Walks depth first and writes each visible TextView's text followed by "|"; a label and value
	 * row yields "電話|02-23431100|" as in the expected strings.
	 */
	static String texts(View view) {
		String s = "";
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			s += ((TextView) view).getText() + "|";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			s += texts(((ViewGroup) view).getChildAt(i));
		return s;
	}

	/** The texts of the current page's list (R.id.list, or the detail list), a line a row. */
	String rows() {
		// The list id depends on the page's class: detail pages use detail_list, route pages
		// info_list, and list pages list.
		int id = top() instanceof DetailFragment ? R.id.detail_list : top() instanceof TrafficWayFragment ? R.id.info_list : R.id.list;
		ListView list = (ListView) top().getView().findViewById(id);
		String s = "";
		// Each row is built fresh with no convertView, so rows off screen are read too and nothing
		// depends on scrolling.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s += texts(list.getAdapter().getView(i, null, list)) + "\n";
		return s;
	}

	View header() {
		ListView list = (ListView) top().getView().findViewById(R.id.detail_list);
		// Position 0 of the detail list is the header holding the title, images, font buttons and
		// tiles.
		return list.getAdapter().getView(0, null, list);
	}

	void tap(int id) {
		// Tiles carry their drawable resource id as their view id, so callers pass R.drawable
		// values here.
		header().findViewById(id).performClick();
		TestApp.settle(6);
	}

	/** The count a tile shows (below 10). */
	int count(int tile) {
		ImageView digit = (ImageView) header().findViewById(tile).findViewById(R.id.number_r);
		// The digit image's resource entry name, minus its first character, is parsed as the
		// number, so only one digit can be read.
		return Integer.parseInt(main.getResources().getResourceEntryName(shadowOf(digit.getDrawable()).getCreatedFromResId()).substring(1));
	}

	void pick(int position) {
		ListView list = (ListView) top().getView().findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestApp.settle(6);
	}

	void back() {
		main.onBackPressed();
		TestApp.settle(6);
	}

	@Test
	public void pageOfEveryType() {
		main.findViewById(R.id.tpe_event_layout).performClick();
		TestApp.settle(10);
		// The regex drops the long description row and everything after it; the tail is checked
		// separately with endsWith.
		assertEquals("中正紀念堂藝文特展|放大|縮小|\n活動地點|中正紀念堂展覽廳|\n地址|臺北市中正區中山南路21號|\n"
				+ "活動日期|114/06/01~119/12/31|\n活動主題|藝術人文、宗教民俗|\n主辦單位|中正紀念堂管理處|\n電話|02-23431100|\n",
				rows().replaceAll("(?s)活動簡介.*", ""));
		assertTrue(rows().endsWith("\n交通資訊|捷運中正紀念堂站5號出口步行3分鐘。|\n停車資訊|鄰近設有中正紀念堂地下停車場。|\n費用|免費入場|\n備註|週一休館|\n"));
		ImageView image = (ImageView) header().findViewById(R.id.detail_image);
		ImageView icon3 = (ImageView) header().findViewById(R.id.detail_icon3);
		// Tapping a thumbnail puts its bitmap into the main image; assertSame checks that it is
		// the very same Bitmap object.
		icon3.performClick();
		TestApp.settle(1);
		assertSame(((BitmapDrawable) icon3.getDrawable()).getBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());

		String[] ids = { "2001", "3001", "4001", "5001", "6001" };
		// For types 1 to 5 in order, each entry gives the row labels after the header, each
		// followed by a comma, as the loop below builds them.
		String[] labels = { "行程簡介,行程路線,", "地址,電話,景點簡介,開放時間,交通資訊,門票資訊,", "地址,電話,商品簡介,營業時間,停車資訊,",
				"地址,電話,餐廳簡介,營業時間,", "地址,電話,傳真,旅宿類型,星級,旅宿簡介,房型資訊,服務資訊,停車資訊," };
		for (int type = 1; type <= 5; type++) {
			open(type, ids[type - 1]);
			// rows[0] is the header, so the label loop starts at 1.
			String[] rows = rows().split("\n");
			String got = "";
			for (int i = 1; i < rows.length; i++)
				got += rows[i].split("\\|")[0] + ",";
			assertEquals(labels[type - 1], got);
		}
		// After the loop, the last page opened is type 5, record 6001.
		assertTrue(rows().startsWith("臺北國賓觀光大飯店|"));
		assertTrue(rows().contains("\n旅宿類型|國際觀光旅館|\n"));
		assertEquals(View.GONE, header().findViewById(R.id.detail_icon3).getVisibility());
	}

	@Test
	public void fontSizeSteps() {
		open(DetailFragment.TYPE_SPOT, "3001");
		int[] clicks = { R.id.detail_font_big_text, R.id.detail_font_big_text, R.id.detail_font_small_text,
				R.id.detail_font_small_text, R.id.detail_font_small_text };
		// The bigger button stops at 32 and the smaller one at 24, moving in steps of 4; each size
		// goes through Screen.scaled before it is compared with the pixel text size.
		int[] sizes = { 32, 32, 28, 24, 24 };
		for (int i = 0; i < clicks.length; i++) {
			tap(clicks[i]);
			ListView list = (ListView) top().getView().findViewById(R.id.detail_list);
			// Row 1 is the first body row under the header.
			TextView text = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.detail_cell_description);
			assertEquals(Screen.scaled(sizes[i]), (int) text.getTextSize());
		}
	}

	@Test
	public void relatedTiles() {
		open(DetailFragment.TYPE_ACTIVITY, "1001");
		// Related-record counts in tile order spot, gift, food, hotel, trip, joined into one
		// string so that a failure shows them all.
		assertEquals("2 1 2 3 2", count(R.drawable.spot) + " " + count(R.drawable.gift) + " " + count(R.drawable.food) + " "
				+ count(R.drawable.hotel) + " " + count(R.drawable.trip));
		tap(R.drawable.spot);
		assertEquals("中正紀念堂|\n國立臺灣博物館|\n", rows());
		pick(0);
		assertEquals("中正紀念堂", ((TextView) header().findViewById(R.id.detail_title)).getText());
		// On a spot's page the activity tile takes the place of the spot tile.
		assertEquals("1 1 2 2", count(R.drawable.act) + " " + count(R.drawable.gift) + " " + count(R.drawable.food) + " "
				+ count(R.drawable.hotel));
		tap(R.drawable.gift);
		assertEquals("臺北伴手禮館|\n", rows());
		back();
		tap(R.drawable.hotel);
		assertEquals("住宿", ((TextView) top().getView().findViewById(R.id.nav_title)).getText().toString());
		// The hotel tile opens a list of grades rather than hotels; picking a grade lists its
		// hotels.
		assertEquals("星級旅館|\n一般旅館|\n民宿|\n", rows());
		pick(1);
		assertEquals("城中商務旅館|\n", rows());
		back();
		pick(2);
		// The third grade has no hotels, so a dialog titled with the no-data text appears, and its
		// neutral button leaves the grade list in place.
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("查無資料", shadowOf(empty).getTitle());
		empty.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestApp.settle(4);
		assertTrue(top() instanceof SelectionListFragment);
		// Going back from the grade list, the spot page and the spot list lands on the activity
		// page that was opened first.
		back();
		back();
		back();
		tap(R.drawable.trip);
		assertEquals("臺北古城巡禮一日遊|\n大稻埕老街慢遊|\n", rows());
	}

	@Test
	public void activityTileListsTheLinkedActivities() {
		open(DetailFragment.TYPE_SPOT, "3001");
		tap(R.drawable.act);
		assertEquals("中正紀念堂藝文特展|\n", rows());
		pick(0);
		assertEquals("中正紀念堂藝文特展", ((TextView) header().findViewById(R.id.detail_title)).getText());
	}

	/** Recreates MainActivity as a turn of the device does: the tab keeps the map choices. */
	void turn(ActivityController<MainActivity> controller) {
		// recreate destroys the activity and restores its fragments from saved state, so the list
		// of map choices must be on top again.
		controller.recreate();
		main = controller.get();
		TestApp.settle(6);
		assertTrue(top() instanceof SelectionListFragment);
	}

	@Test
	public void mapTile() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		open(DetailFragment.TYPE_SPOT, "3001");
		tap(R.drawable.map);
		assertEquals("周邊地圖|\n開車路線|\n步行路線|\n", rows());
		pick(0);
		GoogleMap map = ((NearbyMapFragment) top()).map;
		String titles = "";
		for (Marker marker : map.getMarkers())
			titles += marker.getTitle() + ",";
		// Each title joins a name, the record id and a number with ";;", in the order the map
		// holds the markers.
		assertEquals("中正紀念堂藝文特展;;1001;;0,臺北伴手禮館;;4001;;3,臺北國賓觀光大飯店;;6001;;5,城中商務旅館;;6002;;5,"
				+ "南門市場小吃;;5001;;4,城中老牌牛肉麵;;5002;;4,中正紀念堂;;3001;;2,", titles);
		Marker gift = map.getMarkers().get(1);
		// The info window shows only the name part of the title.
		assertEquals("臺北伴手禮館|", texts(map.getInfoWindowAdapter().getInfoContents(gift)));
		map.getOnInfoWindowClickListener().onInfoWindowClick(gift);
		TestApp.settle(4);
		assertTrue(rows().startsWith("臺北伴手禮館|"));
		back();
		assertTrue(top() instanceof NearbyMapFragment);
		back();
		// Turning the device before each route check shows that the choices list still opens
		// routes after a restore.
		turn(controller);
		pick(1);
		assertEquals("中正紀念堂", ((TrafficWayFragment) top()).map.getMarkers().get(0).getTitle());
		// The route page writes its steps into one multi-line text view, hence the single "|" at
		// the end; rows() serves as the failure message.
		assertTrue(rows(), rows().matches("Start at .*\nDrive .*\nArrive at .*\nTotal .* by car\\|\n"));
		back();
		turn(controller);
		pick(2);
		assertTrue(rows(), rows().matches("Start at .*\nWalk .*\nArrive at .*\nTotal .* on foot\\|\n"));
	}

	@Test
	public void webAndVideoTiles() {
		open(DetailFragment.TYPE_ACTIVITY, "1001");
		tap(R.drawable.web);
		WebView web = (WebView) top().getView().findViewById(R.id.web_view);
		assertEquals("http://tourism-portal.example/event/1001", shadowOf(web).getLastLoadedUrl());
		back();
		tap(R.drawable.video);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://tourism-portal.example/video/cks_expo", video.getDataString());

		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int tile : new int[] { R.drawable.web, R.drawable.video }) {
			tap(tile);
			assertEquals("目前沒有網路連線", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		assertTrue(top() instanceof DetailFragment);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void routesThatComeAfterThePageWasMadeAnewAreLeftAndItsUpdatesStop() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		open(DetailFragment.TYPE_SPOT, "3001");
		tap(R.drawable.map);
		// A proxy that takes the route request and never answers, until it closes.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		String port = System.getProperty("http.proxyPort");
		// Routing HTTP through this socket keeps the route request hanging while the activity is
		// recreated.
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		TrafficWayFragment page;
		try {
			pick(1);
			page = (TrafficWayFragment) top();
			controller.recreate();
			main = controller.get();
			TestApp.settle(6);
		} finally {
			System.setProperty("http.proxyPort", port);
			silent.close();
		}
		// Closing the socket ends the stalled request, which now returns to a page that no longer
		// belongs to the activity.
		TestApp.settle(20);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The old page must have stopped its location updates.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(page));
	}

	@Test
	public void trafficTile() {
		// A locale that writes a decimal comma does not change the query.
		Locale locale = Locale.getDefault();
		// German formatting writes a decimal comma; the expected query below must still use
		// points.
		Locale.setDefault(Locale.GERMANY);
		try {
			// Before the first fix the query has no start: it says so and stays.
			LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
			// With no last known fix, the traffic tile can only show the failure toast and stay on
			// the detail page.
			shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
			open(DetailFragment.TYPE_ACTIVITY, "1001");
			tap(R.drawable.traffic);
			assertEquals(main.getString(R.string.location_fail_message), ShadowToast.getTextOfLatestToast());
			assertTrue(top() instanceof DetailFragment);
			TestApp.locate();
			// Delivers the fix placed by TestApp.locate to the listeners, so the next tap has a
			// start point.
			shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			TestApp.settle(2);
			tap(R.drawable.traffic);
		} finally {
			Locale.setDefault(locale);
		}
		WebView web = (WebView) top().getView().findViewById(R.id.web_view);
		// from is the fix and to is the activity's position, each written as latitude_longitude
		// with six decimals.
		assertEquals("http://events.example/tw/thsrc/thsrcAction.do?method=doQueryClass&from=25.040000_121.510000&to=25.034600_121.522000",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void sharing() throws Exception {
		open(DetailFragment.TYPE_SPOT, "3002");
		// The share icon is missing until the package named by PACKAGE_NAME is installed, so the
		// page is opened again after installing it.
		assertNull(header().findViewById(R.drawable.line_icon));
		PackageInfo line = new PackageInfo();
		line.packageName = DetailFragment.PACKAGE_NAME;
		line.applicationInfo = new ApplicationInfo();
		line.applicationInfo.packageName = line.packageName;
		shadowOf(main.getPackageManager()).installPackage(line);
		open(DetailFragment.TYPE_SPOT, "3002");
		tap(R.drawable.line_icon);
		Intent sent = shadowOf(main).getNextStartedActivity();
		// The share intent goes straight to CLASS_NAME and carries the name and a link as its
		// text.
		assertEquals(DetailFragment.CLASS_NAME, sent.getComponent().getClassName());
		assertEquals("國立臺灣博物館\nhttp://tourism-portal.example/", sent.getStringExtra(Intent.EXTRA_TEXT));

		open(DetailFragment.TYPE_TRIP, "2001");
		tap(R.drawable.fb);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Clears the server's recorded tweets so that the list checked below holds only this post.
		ReplacementServer.reset();
		open(DetailFragment.TYPE_ACTIVITY, "1001");
		tap(R.drawable.tw);
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		// The login screen is built from the intent that main started for a result; the loop waits
		// for its request token.
		TwitterLoginActivity twitter = Robolectric.buildActivity(TwitterLoginActivity.class, login.intent).setup().get();
		for (int i = 0; i < 100 && twitter.requestToken == null; i++)
			TestApp.settle(1);
		// Hands the web view client the callback URL as if the sign-in page had redirected, which
		// finishes the login activity with result 1.
		shadowOf(twitter.webView).getWebViewClient().shouldOverrideUrlLoading(twitter.webView,
				"tbroc://twitter_callback?oauth_token=T&oauth_verifier=V");
		for (int i = 0; i < 100 && !twitter.isFinishing(); i++)
			TestApp.settle(1);
		assertEquals(1, shadowOf(twitter).getResultCode());
		// Delivering that result to main makes it post the tweet, and the loop waits for the toast
		// that follows.
		shadowOf(main).receiveResult(login.intent, 1, shadowOf(twitter).getResultIntent());
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
			TestApp.settle(1);
		assertEquals("[推薦活動：中正紀念堂藝文特展 http://tourism-portal.example/event/1001]", ReplacementServer.tweets.toString());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// A post that fails is not reported as shared.
		ShadowToast.reset();
		String port = System.getProperty("http.proxyPort");
		// Sends traffic to port 1 so that the same post cannot reach the server; the original port
		// is put back in finally.
		System.setProperty("http.proxyPort", "1");
		try {
			// The same login result again starts a second post, which must report failure.
			shadowOf(main).receiveResult(login.intent, 1, shadowOf(twitter).getResultIntent());
			for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
				TestApp.settle(1);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("分享失敗", ShadowToast.getTextOfLatestToast());
	}
}
