/*
 * Builds detail headers from field/value pairs through Header.getView and reads back three things:
 * the tiles in detail_squares, the digits a count tile shows, and which of the three thumbnails
 * are visible. Each tile's view id is its drawable id, so tiles are named and found by drawable.
 * One test installs weather data on Screen, and the @After step clears it so no other test sees
 * weather.
 */
package dramevik.tbroc.gov.tw.listitem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenlero.tbroc.gov.tw.City;
import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

/** Which tiles and thumbnails the detail header shows for the record's fields. */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Takes alternating keys and values, so an odd number of strings fails on the missing value.
	 */
	View header(String... fields) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2)
			data.put(fields[i], fields[i + 1]);
		return new Header(data, activity, null).getView(LayoutInflater.from(activity), null);
	}

	/** The tiles by drawable name, the weather tile as its temperature. */
	String tiles(View header) {
		// The weather tile has no id and is written as its temperature text; every other tile is
		// written as its id's entry name, each followed by a comma.
		ViewGroup squares = (ViewGroup) header.findViewById(R.id.detail_squares);
		String s = "";
		for (int i = 0; i < squares.getChildCount(); i++) {
			View tile = squares.getChildAt(i);
			s += (tile.getId() == View.NO_ID ? ((TextView) tile.findViewById(R.id.temp_text)).getText()
					: activity.getResources().getResourceEntryName(tile.getId())) + ",";
		}
		return s;
	}

	/**
	 * Returns "-" for each hidden digit, else the drawable's entry name: an act count of "1" gives
	 * "-n1", and a trip count of "150" gives "n9n9".
	 */
	String digits(View header, int tile) {
		View square = header.findViewById(tile);
		String s = "";
		for (int id : new int[] { R.id.number_l, R.id.number_r }) {
			ImageView digit = (ImageView) square.findViewById(id);
			s += digit.getVisibility() != View.VISIBLE ? "-"
					: activity.getResources().getResourceEntryName(shadowOf(digit.getDrawable()).getCreatedFromResId());
		}
		return s;
	}

	@After
	public void noWeather() {
		Screen.setWeatherData(null);
	}

	@Test
	public void tilesForPresentFields() {
		City taipei = new City();
		taipei.setWeatherResource("sun");
		taipei.setTemperature("20");
		HashMap<String, City> weather = new HashMap<String, City>();
		// The weather map is keyed by the record's cityName, which is how the "20" tile comes to
		// sit between traffic and web.
		weather.put("臺北市", taipei);
		Screen.setWeatherData(weather);
		View header = header("video", "http://v", "latitude", "25.03", "cityName", "臺北市", "web", "http://w", "act", "1",
				"spot", "12", "gift", "3", "food", "4", "live", "5", "trip", "150");
		// The live field shows up as the hotel tile, and trip comes last.
		assertEquals("video,map,traffic,20,web,fb,tw,act,spot,gift,food,hotel,trip,", tiles(header));
		assertEquals("-n1", digits(header, R.drawable.act));
		assertEquals("n1n2", digits(header, R.drawable.spot));
		assertEquals("n9n9", digits(header, R.drawable.trip));
		assertEquals("--", digits(header, R.drawable.map));
	}

	@Test
	public void tilesForAbsentFields() {
		// Empty links and zero counts add no tile, and this city has no weather entry, so only fb
		// and tw remain.
		String[] fields = { "video", "", "latitude", "", "cityName", "花蓮縣", "web", "", "act", "0", "spot", "0", "gift", "0",
				"food", "0", "live", "0" };
		assertEquals("fb,tw,", tiles(header(fields)));
		// Once a package with this name is installed, the header adds a line_icon tile after tw.
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		line.applicationInfo = new ApplicationInfo();
		line.applicationInfo.packageName = line.packageName;
		shadowOf(activity.getPackageManager()).installPackage(line);
		assertEquals("fb,tw,line_icon,", tiles(header(fields)));
	}

	String thumbnails(View header) {
		String s = "";
		for (int id : new int[] { R.id.detail_icon1, R.id.detail_icon2, R.id.detail_icon3 })
			s += header.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
		return s;
	}

	@Test
	public void thumbnailsByExtension() {
		// "a.PNG" and "b.jpg?x=1" show a thumbnail, while "a.Jpg" and "b.flv" below do not; a
		// missing pic3 stays hidden.
		assertEquals("++-", thumbnails(header("pic1", "a.PNG", "pic2", "b.jpg?x=1")));
		assertEquals("--+", thumbnails(header("pic1", "a.Jpg", "pic2", "b.flv", "pic3", "c.png")));
		// With no active network every thumbnail stays hidden, even for names that showed above,
		// so this step has to come last.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("---", thumbnails(header("pic1", "a.jpg", "pic2", "b.JPG", "pic3", "c.png")));
	}
}
