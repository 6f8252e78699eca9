/*
 * Shows the detail page of one record, chosen by the "type" and "id" arguments, as a list.
 * onCreateView queries the record's row into the kept cursor field and fills the header map with
 * names, pictures, coordinates, link and counts of related records. It then adds a row for each
 * filled column. headerClick, passed into the Header item, reads that cursor and map to resize
 * text, open related lists or the map, traffic or website fragments on the parent's child back
 * stack, or share the record. locateListener keeps myLocation current between onCreateView and
 * onDestroyView, and onActivityResult hands results to the Facebook session.
 */
package zenlero.tbroc.gov.tw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.FeedDialogBuilder;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import dramevik.tbroc.gov.tw.listitem.DetailAdapter;
import dramevik.tbroc.gov.tw.listitem.Header;
import dramevik.tbroc.gov.tw.listitem.Item;
import dramevik.tbroc.gov.tw.listitem.ListItem;
import dramevik.tbroc.gov.tw.listitem.ListItemStar;

import tw.evtalix.dbhandler.DBHelper;

public class DetailFragment extends Fragment {
	/**
	 * Values of the "type" argument. Besides picking the table and rows in onCreateView, the value
	 * indexes the twitter_text string array in the Twitter share. The click handlers also pass
	 * TYPE_SPOT, TYPE_GIFT and the others as the "type" of the lists they open.
	 */
	public static final int TYPE_ACTIVITY = 0;
	public static final int TYPE_TRIP = 1;
	public static final int TYPE_SPOT = 2;
	public static final int TYPE_GIFT = 3;
	public static final int TYPE_FOOD = 4;
	public static final int TYPE_LIVE = 5;
	/**
	 * Shared database taken once when the fragment object is built; every query in this class runs
	 * on it.
	 */
	SQLiteDatabase db = DBHelper.getInstance();
	View view;
	Bundle bundle;
	/**
	 * cursor holds the record's row and stays open on its first row after onCreateView, because
	 * headerClick reads Name, Id, Zipcode, Py, Px, Website and other columns from it on every tap.
	 * linkCursor only serves the related-record counts.
	 */
	Cursor cursor, linkCursor;
	/**
	 * Keys read by Header and by the share cases: name, pic1 to pic3 and web always, and, by type,
	 * cityName, video, longitude, latitude and counts under act, gift, food, live, spot or trip. A
	 * count key is absent when that count was not computed.
	 */
	HashMap<String, String> header;
	DetailAdapter adapter;
	/* LINE share target */
	public static final String PACKAGE_NAME = "jp.naver.line.android";
	/**
	 * PACKAGE_NAME and CLASS_NAME name the exact activity the plain-text share intent is sent to,
	 * so no chooser is shown.
	 */
	public static final String CLASS_NAME = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
	/**
	 * table and selections hold the last query's table and WHERE text; temp is reused for each
	 * column value before it becomes a row.
	 */
	String table, id, temp, selections;
	Button nav_back, nav_icon;
	TextView nav_title;
	ListView detailList;
	/**
	 * Rows shown by the adapter, in order: the Header first, then one row per filled column. The
	 * font-size buttons walk this list.
	 */
	List<Item> viewList;
	LocationManager userLocation;
	/**
	 * Last known or last reported position. It stays null until a provider has a fix, which the
	 * traffic tile checks.
	 */
	Location myLocation;
	String[] themeTypes;
	/**
	 * Row text size in three steps, 24, 28 and 32. It starts at the middle one and lives only in
	 * this object.
	 */
	int fontSize = 28;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics is set up on every start: a new tracker from the ga_trackingId resource with
		// exception, advertising-id and activity tracking on, and screen name "Detail". Then it
		// sends an event hit with no fields set.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());

		// Hits stored locally are sent every 1800 seconds.
		analytics.setLocalDispatchPeriod(1800);

		Tracker tracker = analytics
				.newTracker(getString(R.string.ga_trackingId));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		tracker.setScreenName("Detail");
		tracker.send(new HitBuilders.EventBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loaded on every call, though only the first build reads it, where theme codes are turned
		// into names.
		themeTypes = getResources().getStringArray(R.array.types);

		// The view is built once and then kept. On later calls it is only detached from its old
		// parent so it can be added again, and the location updates are asked for again. This
		// means the queries below run once per fragment instance.
		if (view == null) {
			viewList = new ArrayList<Item>();

			ViewGroup.LayoutParams params;

			// Inflated with no parent, so the same view object can be handed back on later calls
			// after being detached.
			view = inflater.inflate(R.layout.detail_fragment, null);

			bundle = getArguments();
			// Precondition: the arguments bundle is set and holds "id" and "type"; a missing
			// bundle throws here.
			id = bundle.getString("id");
			/* 取得位置訊息 */
			userLocation = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);
			// Network location is used when that provider is enabled, otherwise GPS. Updates come
			// at most every 100 ms and after 1 m of movement, on the main looper, so the listener
			// runs on the UI thread. The last known fix seeds myLocation and can be null.
			if (userLocation
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				userLocation.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 100, 1,
						locateListener, Looper.getMainLooper());
				myLocation = userLocation
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} else {
				userLocation.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 100, 1, locateListener,
						Looper.getMainLooper());
				myLocation = userLocation
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			/* NAV */
			nav_back = (Button) view.findViewById(R.id.nav_back);
			// Back and icon buttons and the title are sized in pixels through Screen.scaled, with
			// the title text set in COMPLEX_UNIT_PX to match.
			params = nav_back.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);

			nav_title = (TextView) view.findViewById(R.id.nav_title);
			nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Screen.scaled(45));
			nav_title.setPadding(Screen.scaled(32), 0, 0, 0);

			nav_icon = (Button) view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);

			/* LIST */
			detailList = (ListView) view.findViewById(R.id.detail_list);
			// Each case fills table, cursor, linkCursor and header for one kind of record. A type
			// outside 0 to 5 matches no case.
			switch (bundle.getInt("type")) {
			case TYPE_ACTIVITY:// 活動
				nav_title.setText(R.string.nav_activity);
				/* header */
				table = "cal_activity";
				// The language resource narrows the row to the UI language; trips below are looked
				// up by id alone.
				selections = "Id='" + id + "' and Language="+getString(R.string.language);
				cursor = db.query(table, null, selections, null, null, null,
						null);
				// Precondition: the query found a row. Without one the cursor is not on a row and
				// the reads below throw.
				cursor.moveToPosition(0);
				/* relationData */
				linkCursor = db.query("dataRelation",
						new String[] { "otherType", "count(*) as count" },
						"selfObjectId=" + id, null, "otherType", null, null);
				header = new HashMap<String, String>();

				// linkCursor has one row per otherType with its count of relations from this
				// activity. For example, rows (2, 3) and (5, 1) give header gift="3" and spot="1".
				while (linkCursor.moveToNext()) {
					String key = "";
					// otherType codes used by dataRelation
					switch (linkCursor.getInt(linkCursor
							.getColumnIndex("otherType"))) {
					// Codes outside 2 to 6 leave key empty, so their count is stored under the
					// empty-string key.
					case 2:
						key = "gift";
						break;
					case 3:
						key = "food";

						break;
					case 4:
						key = "live";

						break;
					case 5:
						key = "spot";

						break;
					case 6:
						key = "trip";

						break;
					}
					header.put(key, String.valueOf(linkCursor.getInt(linkCursor
							.getColumnIndex("count"))));
				}

				// Activity rows name their picture columns pic1Url to pic3Url and carry a video
				// URL. They go under the same header keys the other types fill from Picture1 to
				// Picture3.
				header.put("name", cursor.getString(cursor
						.getColumnIndex("Name")));
				header.put("pic1", cursor.getString(cursor
						.getColumnIndex("pic1Url")));
				header.put("pic2", cursor.getString(cursor
						.getColumnIndex("pic2Url")));
				header.put("pic3", cursor.getString(cursor
						.getColumnIndex("pic3Url")));
				header.put("cityName", cursor.getString(cursor
						.getColumnIndex("CityName")));
				header.put("video", cursor.getString(cursor
						.getColumnIndex("youtubeUrl")));
				header.put("longitude", cursor.getString(cursor
						.getColumnIndex("Px")));
				header.put("latitude", cursor.getString(cursor
						.getColumnIndex("Py")));
				header.put("web", cursor.getString(cursor.getColumnIndex("Website")));
				// The header goes first. headerClick is passed in so its tiles call back into this
				// fragment.
				viewList.add(new Header(header, getActivity(), headerClick));

				// From here on each column becomes a row only when checkNotNull passes, so an
				// empty or null column adds nothing.
				temp = cursor.getString(cursor.getColumnIndex("Location"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.activity_location, temp));

				temp = cursor.getString(cursor.getColumnIndex("Add"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.address, temp));

				temp = cursor.getString(cursor.getColumnIndex("DateRange"));
				// A filled DateRange is shown as stored. When it is empty, the range is built from
				// Start and End, each passed through exchangeDate. For example, Start "2015/03/01"
				// and End "2015/03/05" become two formatted dates joined by "~".
				if (!checkNotNull(temp)) {
					
					String dateS = exchangeDate(cursor.getString(cursor
							.getColumnIndex("Start")));
					
					String dateE = exchangeDate(cursor.getString(cursor
							.getColumnIndex("End")));
					temp = dateS + "~" + dateE;
					viewList.add(new ListItem(R.string.activity_date_range,
							temp));
				}else{
					viewList.add(new ListItem(R.string.activity_date_range,
							temp));
				}

				temp = cursor.getString(cursor.getColumnIndex("theme"));
				if (checkNotNull(temp)) {

					// theme holds code numbers separated by "、", each an index into themeTypes.
					// For "1、3" the builder gets themeTypes[1] + "、" + themeTypes[3] + "、". A
					// piece that is not a number throws NumberFormatException, and an index past
					// the array throws as well.
					String[] tempArray = temp.split("、");
					StringBuilder sb = new StringBuilder();
					for (String str : tempArray)
						sb.append(themeTypes[Integer.parseInt(str)] + "、");
					// Drops the one trailing separator left by the loop.
					sb.deleteCharAt(sb.length() - 1);

					viewList
							.add(new ListItem(R.string.activity_theme, sb.toString()));
				}

				temp = cursor.getString(cursor.getColumnIndex("Org"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.activity_org, temp));

				temp = cursor.getString(cursor.getColumnIndex("Tel"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.tel, temp));

				temp = cursor.getString(cursor.getColumnIndex("Description"));
				if (checkNotNull(temp))
					viewList
							.add(new ListItem(R.string.activity_description, temp));

				temp = cursor.getString(cursor.getColumnIndex("Travellinginfo"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.activity_travellinginfo,
							temp));

				temp = cursor.getString(cursor.getColumnIndex("Parkinginfo"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.parkinginfo, temp));

				temp = cursor.getString(cursor.getColumnIndex("Charge"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.activity_charge, temp));

				temp = cursor.getString(cursor.getColumnIndex("Remarks"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.remarks, temp));
				break;

			case TYPE_TRIP:// 套裝行程
				nav_title.setText(R.string.nav_trip);
				/* header */
				table = "tripAll";
				selections = "Id='" + id + "'";
				cursor = db.query(table, null, selections, null, null, null,
						null);
				cursor.moveToPosition(0);
				header = new HashMap<String, String>();
				// Counts activities linked to this record: dataRelation rows whose otherObjectId
				// is this id, joined to cal_activity and grouped by selfObjectId, so getCount is
				// the number of distinct linked activities. The same query repeats in the spot,
				// gift, food and lodging cases. "act" is set only when the count is above zero.
				linkCursor = db.query("dataRelation dr, cal_activity ca",
						new String[] { "dr.*" },
						"dr.otherObjectId = '" + id
								+ "' and dr.selfObjectId = ca.Id", null,
						"selfObjectId", null, null);
				if (linkCursor.getCount() > 0) {
					linkCursor.moveToPosition(0);
					header.put("act",
							String.valueOf(linkCursor.getCount()));
				}
				// The name, introduction and route column names come from string resources, so the
				// column read can differ by language.
				header.put("name", cursor.getString(cursor
						.getColumnIndex(getString(R.string.trip_db_name))));
				header.put("pic1", cursor.getString(cursor
						.getColumnIndex("Picture1")));
				header.put("pic2", cursor.getString(cursor
						.getColumnIndex("Picture2")));
				header.put("pic3", cursor.getString(cursor
						.getColumnIndex("Picture3")));
				// Trips have no website: a blank one makes the share tiles use the default link.
				header.put("web", "");
				viewList.add(new Header(header, getActivity(), headerClick));

				temp = cursor.getString(cursor
						.getColumnIndex(getString(R.string.trip_db_introduction)));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.trip_description, temp));

				temp = cursor.getString(cursor
						.getColumnIndex(getString(R.string.trip_db_route)));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.trip_route, temp));

				break;
			case TYPE_SPOT:// 景點
				nav_title.setText(R.string.nav_spot);
				table = "siteAll";
				selections = "Id='" + id + "' and Language=" + getString(R.string.language);
				cursor = db.query(table, null, selections, null, null, null,
						null);
				cursor.moveToPosition(0);

				header = new HashMap<String, String>();
				// All spaces are removed from the zip code and null becomes an empty string, so
				// "100 " becomes "100". The count queries compare it with rtrim(Zipcode), which
				// drops trailing spaces on the database side.
				String siteZip = cursor.getString(cursor.getColumnIndex("Zipcode"));
				if(siteZip != null)
					siteZip = siteZip.replace(" ", "");
				else
					siteZip = "";
							
				linkCursor = db.query("dataRelation dr, cal_activity ca",
						new String[] { "dr.*" },
						"dr.otherObjectId = '" + id
								+ "' and dr.selfObjectId = ca.Id", null,
						"selfObjectId", null, null);
				if (linkCursor.getCount() > 0) {
					linkCursor.moveToPosition(0);
					header.put("act",
							String.valueOf(linkCursor.getCount()));
				}

				// With no zip code, the gift, live and food counts are not computed and their keys
				// stay absent from the header.
				if (!siteZip.equals("")) {
					Cursor bcursor = db.query("presentAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + siteZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					// count(*) returns one row, so column 0 is the number of gift rows with the
					// same zip code and language.
					header.put("gift", String.valueOf(bcursor.getInt(0)));
					bcursor.close();

					bcursor = db.query("hotelAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + siteZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("live", String.valueOf(bcursor.getInt(0)));
					bcursor.close();

					bcursor = db.query("foodAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + siteZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("food", String.valueOf(bcursor.getInt(0)));
					bcursor.close();
				}

				// Spot, gift, food and lodging rows share these column names, so their header
				// blocks match.
				header.put("name", cursor.getString(cursor
						.getColumnIndex("Name")));
				header.put("pic1", cursor.getString(cursor
						.getColumnIndex("Picture1")));
				header.put("pic2", cursor.getString(cursor
						.getColumnIndex("Picture2")));
				header.put("pic3", cursor.getString(cursor
						.getColumnIndex("Picture3")));
				header.put("cityName", cursor.getString(cursor
						.getColumnIndex("CityName")));
				header.put("longitude", cursor.getString(cursor
						.getColumnIndex("Px")));
				header.put("latitude", cursor.getString(cursor
						.getColumnIndex("Py")));
				header.put("web", cursor.getString(cursor.getColumnIndex("Website")));
				viewList.add(new Header(header, getActivity(), headerClick));

				temp = cursor.getString(cursor.getColumnIndex("Add"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.address, temp));

				temp = cursor.getString(cursor.getColumnIndex("Tel"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.spot_tel, temp));

				// Spots keep their description in Toldescribe rather than Description.
				temp = cursor.getString(cursor.getColumnIndex("Toldescribe"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.spot_description, temp));

				temp = cursor.getString(cursor.getColumnIndex("Opentime"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.spot_opentime, temp));

				temp = cursor.getString(cursor.getColumnIndex("Travellinginfo"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.spot_travellinginfo,
							temp));

				temp = cursor.getString(cursor.getColumnIndex("Ticketinfo"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.spot_ticketinfo, temp));

				temp = cursor.getString(cursor.getColumnIndex("Remarks"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.spot_remarks, temp));

				break;
			case TYPE_GIFT:// 特產
				nav_title.setText(R.string.nav_gift);
				table = "presentAll";
				selections = "Id='" + id + "' and Language=" + getString(R.string.language);
				cursor = db.query(table, null, selections, null, null, null,
						null);
				cursor.moveToPosition(0);

				header = new HashMap<String, String>();
				// Same zip handling as the spot case; here the neighbours counted are spots,
				// lodging and food.
				String giftZip = cursor.getString(cursor.getColumnIndex("Zipcode"));
				if(giftZip != null)
					giftZip = giftZip.replace(" ", "");
				else
					giftZip = "";
				linkCursor = db.query("dataRelation dr, cal_activity ca",
						new String[] { "dr.*" },
						"dr.otherObjectId = '" + id
								+ "' and dr.selfObjectId = ca.Id", null,
						"selfObjectId", null, null);
				if (linkCursor.getCount() > 0) {
					linkCursor.moveToPosition(0);
					header.put("act",
							String.valueOf(linkCursor.getCount()));
				}

				if (!giftZip.equals("")) {
					Cursor bcursor = db.query("siteAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + giftZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("spot", String.valueOf(bcursor.getInt(0)));
					bcursor.close();

					bcursor = db.query("hotelAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + giftZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("live", String.valueOf(bcursor.getInt(0)));
					bcursor.close();

					bcursor = db.query("foodAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + giftZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("food", String.valueOf(bcursor.getInt(0)));
					bcursor.close();
				}

				header.put("name", cursor.getString(cursor
						.getColumnIndex("Name")));
				header.put("pic1", cursor.getString(cursor
						.getColumnIndex("Picture1")));
				header.put("pic2", cursor.getString(cursor
						.getColumnIndex("Picture2")));
				header.put("pic3", cursor.getString(cursor
						.getColumnIndex("Picture3")));
				header.put("cityName", cursor.getString(cursor
						.getColumnIndex("CityName")));
				header.put("longitude", cursor.getString(cursor
						.getColumnIndex("Px")));
				header.put("latitude", cursor.getString(cursor
						.getColumnIndex("Py")));
				header.put("web", cursor.getString(cursor.getColumnIndex("Website")));
				viewList.add(new Header(header, getActivity(), headerClick));

				temp = cursor.getString(cursor.getColumnIndex("Add"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.address, temp));

				temp = cursor.getString(cursor.getColumnIndex("Tel"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.spot_tel, temp));

				temp = cursor.getString(cursor.getColumnIndex("Description"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.gift_description, temp));

				temp = cursor.getString(cursor.getColumnIndex("Opentime"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.food_opentime, temp));

				temp = cursor.getString(cursor.getColumnIndex("Parkinginfo"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.parkinginfo, temp));
				break;
			case TYPE_FOOD:// 餐飲
				nav_title.setText(R.string.nav_food);
				table = "foodAll";
				selections = "Id='" + id + "' and Language=" + getString(R.string.language);
				cursor = db.query(table, null, selections, null, null, null,
						null);
				cursor.moveToPosition(0);

				header = new HashMap<String, String>();
				// Counts spots, lodging and gifts with the same zip code.
				String foodZip = cursor.getString(cursor.getColumnIndex("Zipcode"));
				if(foodZip != null)
					foodZip = foodZip.replace(" ", "");
				else
					foodZip = "";
				linkCursor = db.query("dataRelation dr, cal_activity ca",
						new String[] { "dr.*" },
						"dr.otherObjectId = '" + id
								+ "' and dr.selfObjectId = ca.Id", null,
						"selfObjectId", null, null);
				if (linkCursor.getCount() > 0) {
					linkCursor.moveToPosition(0);
					header.put("act",
							String.valueOf(linkCursor.getCount()));
				}

				if (!foodZip.equals("")) {
					Cursor bcursor = db.query("siteAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + foodZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("spot", String.valueOf(bcursor.getInt(0)));
					bcursor.close();

					bcursor = db.query("hotelAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + foodZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("live", String.valueOf(bcursor.getInt(0)));
					bcursor.close();

					bcursor = db.query("presentAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + foodZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("gift", String.valueOf(bcursor.getInt(0)));
					bcursor.close();
				}

				header.put("name", cursor.getString(cursor
						.getColumnIndex("Name")));
				header.put("pic1", cursor.getString(cursor
						.getColumnIndex("Picture1")));
				header.put("pic2", cursor.getString(cursor
						.getColumnIndex("Picture2")));
				header.put("pic3", cursor.getString(cursor
						.getColumnIndex("Picture3")));
				header.put("cityName", cursor.getString(cursor
						.getColumnIndex("CityName")));
				header.put("longitude", cursor.getString(cursor
						.getColumnIndex("Px")));
				header.put("latitude", cursor.getString(cursor
						.getColumnIndex("Py")));
				header.put("web", cursor.getString(cursor.getColumnIndex("Website")));
				viewList.add(new Header(header, getActivity(), headerClick));

				temp = cursor.getString(cursor.getColumnIndex("Add"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.address, temp));

				temp = cursor.getString(cursor.getColumnIndex("Tel"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.food_tel, temp));

				temp = cursor.getString(cursor.getColumnIndex("Description"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.food_description, temp));

				temp = cursor.getString(cursor.getColumnIndex("Opentime"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.food_opentime, temp));

				temp = cursor.getString(cursor.getColumnIndex("Parkinginfo"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.parkinginfo, temp));
				break;
			case TYPE_LIVE:
				nav_title.setText(R.string.nav_live);
				table = "hotelAll";
				selections = "Id='" + id + "' and Language="+getString(R.string.language);
				cursor = db.query(table, null, selections, null, null, null,
						null);
				cursor.moveToPosition(0);

				header = new HashMap<String, String>();
				// Counts spots, food and gifts with the same zip code.
				String hotelZip = cursor.getString(cursor.getColumnIndex("Zipcode"));
				if(hotelZip != null)
					hotelZip = hotelZip.replace(" ", "");
				else
					hotelZip = "";
				linkCursor = db.query("dataRelation dr, cal_activity ca",
						new String[] { "dr.*" },
						"dr.otherObjectId = '" + id
								+ "' and dr.selfObjectId = ca.Id", null,
						"selfObjectId", null, null);
				if (linkCursor.getCount() > 0) {
					linkCursor.moveToPosition(0);
					header.put("act",
							String.valueOf(linkCursor.getCount()));
				}

				if (!hotelZip.equals("")) {
					Cursor bcursor = db.query("siteAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + hotelZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("spot", String.valueOf(bcursor.getInt(0)));
					bcursor.close();

					bcursor = db.query("foodAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + hotelZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("food", String.valueOf(bcursor.getInt(0)));
					bcursor.close();

					bcursor = db.query("presentAll",
							new String[] { "count(*) as count" },
							"rtrim(Zipcode)='" + hotelZip + "' and Language=" + getString(R.string.language),
							null, null, null, null);
					bcursor.moveToPosition(0);
					header.put("gift", String.valueOf(bcursor.getInt(0)));
					bcursor.close();
				}

				header.put("name", cursor.getString(cursor
						.getColumnIndex("Name")));
				header.put("pic1", cursor.getString(cursor
						.getColumnIndex("Picture1")));
				header.put("pic2", cursor.getString(cursor
						.getColumnIndex("Picture2")));
				header.put("pic3", cursor.getString(cursor
						.getColumnIndex("Picture3")));
				header.put("cityName", cursor.getString(cursor
						.getColumnIndex("CityName")));
				header.put("longitude", cursor.getString(cursor
						.getColumnIndex("Px")));
				header.put("latitude", cursor.getString(cursor
						.getColumnIndex("Py")));
				header.put("web", cursor.getString(cursor.getColumnIndex("Website")));
				viewList.add(new Header(header, getActivity(), headerClick));

				temp = cursor.getString(cursor.getColumnIndex("Add"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.address, temp));

				temp = cursor.getString(cursor.getColumnIndex("Tel"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.spot_tel, temp));

				temp = cursor.getString(cursor.getColumnIndex("Fax"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.hotel_fax, temp));

				temp = cursor.getString(cursor.getColumnIndex("HlType"));
				if (checkNotNull(temp)) {
					// Spaces are removed before parsing, so " 2" reads as 2. Codes 1 to 4 are
					// replaced by their label, and any other number is shown as its digits. A
					// value that is not a number throws NumberFormatException.
					switch (Integer.parseInt(temp.replace(" ", ""))) {
					case 1:
						temp = getString(R.string.hotel_type_1);
						break;
					case 2:
						temp = getString(R.string.hotel_type_2);
						break;
					case 3:
						temp = getString(R.string.hotel_type_3);
						break;
					case 4:
						temp = getString(R.string.hotel_type_4);
						break;
					}
					viewList.add(new ListItem(R.string.hotel_type, temp));
				}
				// Screen density scales the star row: the item gets density / 2, so a density of
				// 3.0 passes 1.5.
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				temp = cursor.getString(cursor.getColumnIndex("Grade"));
				// A grade of "0" adds no star row; any other value is parsed as the number of
				// stars.
				if (checkNotNull(temp) && !temp.equals("0")) {
					Log.i("@@@", "DPI:" + dm.densityDpi + "*" + dm.density);
					viewList
							.add(new ListItemStar(R.string.hotel_star, Integer
									.parseInt(temp), dm.density / 2));
				}

				temp = cursor.getString(cursor.getColumnIndex("Description"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.hotel_description, temp));

				temp = cursor.getString(cursor.getColumnIndex("Spec"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.hotel_spec, temp));

				temp = cursor.getString(cursor.getColumnIndex("Serviceinfo"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.hotel_serviceinfo, temp));

				temp = cursor.getString(cursor.getColumnIndex("Parkinginfo"));
				if (checkNotNull(temp))
					viewList.add(new ListItem(R.string.parkinginfo, temp));
				break;
			}
			// The relation counts are in the header now.
			linkCursor.close();
			// Built once per fragment instance. The font buttons later change these same items and
			// call notifyDataSetChanged on this adapter.
			adapter = new DetailAdapter(getActivity(), viewList);
			detailList.setAdapter(adapter);
		} else {
			// The kept view may still be attached to the previous container. It has to be removed
			// before being returned, because a view can have only one parent.
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
			// onDestroyView stopped the updates.
			userLocation.requestLocationUpdates(userLocation
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
					: LocationManager.GPS_PROVIDER, 100, 1, locateListener, Looper.getMainLooper());
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops location updates while the view is gone. onCreateView asks for them again on
		// return, so registration follows the view's lifetime.
		userLocation.removeUpdates(locateListener);
	}

	/**
	 * One listener for all Header controls. It reads the open cursor and the header map, so it
	 * works only after onCreateView built them. Each navigation replaces R.id.realcontent in the
	 * parent fragment's child manager, with a back-stack entry and the same slide animations, so
	 * this fragment must sit inside a parent fragment.
	 */
	OnClickListener headerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();

			// The font buttons match by layout id, while the tiles match drawable resource ids, so
			// each tile view must carry its drawable id as its view id.
			switch (v.getId()) {
			case R.id.detail_font_small_text:
				// Steps down one size: 32 to 28, 28 to 24, and 24 stays. Every ListItem and
				// ListItemStar gets the new size; the exact-class checks skip the Header and any
				// subclass.
				if (fontSize == 28)
					fontSize = 24;
				else if (fontSize == 32)
					fontSize = 28;

				for (int i = 0; i < viewList.size(); i++) {
					if (viewList.get(i).getClass().equals(ListItem.class))
						((ListItem) viewList.get(i)).setTextSize(fontSize);
					else if (viewList.get(i).getClass()
							.equals(ListItemStar.class))
						((ListItemStar) viewList.get(i)).setTextSize(fontSize);
				}

				adapter.notifyDataSetChanged();
				break;
			case R.id.detail_font_big_text:
				// Steps up one size: 24 to 28, 28 to 32, and 32 stays.
				if (fontSize == 28)
					fontSize = 32;
				else if (fontSize == 24)
					fontSize = 28;

				for (int i = 0; i < viewList.size(); i++) {
					if (viewList.get(i).getClass().equals(ListItem.class))
						((ListItem) viewList.get(i)).setTextSize(fontSize);
					else if (viewList.get(i).getClass()
							.equals(ListItemStar.class))
						((ListItemStar) viewList.get(i)).setTextSize(fontSize);
				}

				adapter.notifyDataSetChanged();
				break;
			// Opens the map list with this record's id, name, type and coordinates. Py is the
			// latitude and Px the longitude, as in the header.
			case R.drawable.map:
				SelectionListFragment slf = new SelectionListFragment();
				bundle.putInt("navText", R.string.nav_map);
				bundle.putString("id", id);
				bundle.putString("name", cursor.getString(cursor
						.getColumnIndex("Name")));
				bundle.putBoolean("map", true);
				bundle.putInt("type", getArguments().getInt("type"));
				bundle.putFloat("latitude", cursor.getFloat(cursor
						.getColumnIndex("Py")));
				bundle.putFloat("longitude", cursor.getFloat(cursor
						.getColumnIndex("Px")));
				slf.setArguments(bundle);
				getParentFragment().getChildFragmentManager()
						.beginTransaction().addToBackStack("DetailToMap")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out).replace(
								R.id.realcontent, slf, "DetailToMap").commit();
				break;
			case R.drawable.spot:
				TopicEventListFragment tfel = new TopicEventListFragment();
				bundle.putInt("navText", R.string.nav_spot);
				bundle.putInt("type", TYPE_SPOT);

				// From an activity, spots are those related with otherType 5, the code the
				// activity header counts as "spot". From any other record they are the spots
				// sharing its zip code, with spaces removed as in onCreateView.
				switch (getArguments().getInt("type")) {
				case TYPE_ACTIVITY:
					bundle.putString("table", "siteAll pa, dataRelation dr");
					bundle.putString(
							"selections",
							String
									.format(
											"dr.otherObjectId = pa.id AND dr.otherType = 5 AND pa.Language = %s  AND dr.selfObjectId = %s",
											getString(R.string.language), cursor
													.getString(cursor
															.getColumnIndex("Id"))));
					break;
				default:
					bundle.putString("table", "siteAll pa");
					bundle
							.putString("selections", String.format(
									"rtrim(Zipcode)='%s' and pa.Language = %s",
									cursor.getString(cursor
											.getColumnIndex("Zipcode"))
											.replace(" ", ""), getString(R.string.language)));
					break;
				}
				// Columns are aliased to name, IconUrl and id for the list fragment.
				bundle.putStringArray("columns", new String[] {
						"pa.Name as name", "pa.Pic1IconUrl as IconUrl",
						"pa.Id as id" });
				tfel.setArguments(bundle);
				getParentFragment().getChildFragmentManager()
						.beginTransaction().addToBackStack("DetailCSpot")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out).replace(
								R.id.realcontent, tfel, "DetailCSpot").commit();
				break;
			case R.drawable.gift:
				TopicEventListFragment tfel2 = new TopicEventListFragment();
				bundle.putInt("navText", R.string.nav_gift);
				bundle.putInt("type", TYPE_GIFT);

				// Same choice for gifts, with otherType 2.
				switch (getArguments().getInt("type")) {
				case TYPE_ACTIVITY:
					bundle.putString("table",
							"presentAll pa, dataRelation dr");
					bundle.putString(
							"selections",
							String
									.format(
											"dr.otherObjectId = pa.id AND dr.otherType = 2 AND pa.Language = %s  AND dr.selfObjectId = %s",
											getString(R.string.language), cursor
													.getString(cursor
															.getColumnIndex("Id"))));
					break;
				default:
					bundle.putString("table", "presentAll pa");
					bundle.putString("selections", String.format(
							"rtrim(Zipcode)='%s' and pa.Language=%s",
							cursor.getString(cursor.getColumnIndex("Zipcode"))
									.replace(" ", ""), getString(R.string.language)));
					break;
				}

				bundle.putStringArray("columns", new String[] {
						"pa.Name as name", "pa.Pic1IconUrl as IconUrl",
						"pa.Id as id" });
				tfel2.setArguments(bundle);
				getParentFragment().getChildFragmentManager()
						.beginTransaction().addToBackStack("DetailCGift")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out).replace(
								R.id.realcontent, tfel2, "DetailCGift")
						.commit();
				break;
			case R.drawable.food:
				TopicEventListFragment tfel3 = new TopicEventListFragment();
				bundle.putInt("navText", R.string.nav_food);
				bundle.putInt("type", TYPE_FOOD);

				// Food uses otherType 3.
				switch (getArguments().getInt("type")) {
				case TYPE_ACTIVITY:
					bundle.putString("table", "foodAll pa, dataRelation dr");
					bundle.putString(
							"selections",
							String
									.format(
											"dr.otherObjectId = pa.id AND dr.otherType = 3 AND pa.Language = %s  AND dr.selfObjectId = %s",
											getString(R.string.language), cursor
													.getString(cursor
															.getColumnIndex("Id"))));
					break;
				default:
					bundle.putString("table", "foodAll pa");
					bundle.putString("selections", String.format(
							"rtrim(Zipcode)='%s' and pa.Language = %s",
							cursor.getString(cursor.getColumnIndex("Zipcode"))
									.replace(" ", ""), getString(R.string.language)));
					break;
				}
				bundle.putStringArray("columns", new String[] {
						"pa.Name as name", "pa.Pic1IconUrl as IconUrl",
						"pa.Id as id" });
				tfel3.setArguments(bundle);
				getParentFragment().getChildFragmentManager()
						.beginTransaction().addToBackStack("DetailCFood")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out).replace(
								R.id.realcontent, tfel3, "DetailCFood")
						.commit();
				break;
			case R.drawable.hotel:
				// Hotels open a SelectionListFragment rather than a topic list, titled with the
				// lodging label. Activity-linked hotels use otherType 4.
				SelectionListFragment toh = new SelectionListFragment();
				bundle.putInt("navText", R.string.nav_live);
				bundle.putInt("type", TYPE_LIVE);

				// Lodging uses otherType 4. The default branch is last, so it needs no break.
				switch (getArguments().getInt("type")) {
				case TYPE_ACTIVITY:
					bundle.putString("table", "hotelAll pa, dataRelation dr");
					bundle.putString(
							"selections",
							String
									.format(
											"dr.otherObjectId = pa.id AND dr.otherType = 4 AND pa.Language = %s  AND dr.selfObjectId = %s",
											getString(R.string.language), cursor
													.getString(cursor
															.getColumnIndex("Id"))));
					break;
				default:
					bundle.putString("table", "hotelAll pa");
					bundle.putString("selections", String.format(
							"rtrim(Zipcode)='%s' and pa.Language=%s",
							cursor.getString(cursor.getColumnIndex("Zipcode"))
									.replace(" ", ""), getString(R.string.language)));
				}
				bundle.putStringArray("columns", new String[] {
						"pa.Name as name", "pa.Pic1IconUrl as IconUrl",
						"pa.Id as id" });
				toh.setArguments(bundle);
				getParentFragment().getChildFragmentManager()
						.beginTransaction().addToBackStack("DetailToHotel")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out).replace(
								R.id.realcontent, toh, "DetailToHotel")
						.commit();
				break;
			case R.drawable.act:
				TopicEventListFragment tfel5 = new TopicEventListFragment();
				bundle.putInt("navText", R.string.nav_activity);
				bundle.putInt("type", TYPE_ACTIVITY);
				// The activities that list this record as their other object, as the tile counts
				// them.
				bundle.putString("table", "cal_activity pa, dataRelation dr");
				// Unlike the other tiles, this one passes the id and language as selectionArgs for
				// the ? placeholders.
				bundle.putString("selections",
						"dr.selfObjectId = pa.Id AND dr.otherObjectId = ? AND pa.Language = ?");
				bundle.putStringArray("selectionArgs", new String[] { id,
						getString(R.string.language) });
				bundle.putStringArray("columns", new String[] {
						"pa.Name as name", "pa.pic1IconUrl as IconUrl",
						"pa.Id as id" });
				tfel5.setArguments(bundle);
				getParentFragment().getChildFragmentManager()
						.beginTransaction().addToBackStack("DetailCAct")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out).replace(
								R.id.realcontent, tfel5, "DetailCAct").commit();
				break;
			case R.drawable.trip:
				TopicEventListFragment tfel4 = new TopicEventListFragment();
				bundle.putInt("navText", R.string.nav_link_trip);
				bundle.putInt("type", TYPE_TRIP);

				// Only an activity opens linked trips, through otherType 6; from other records
				// this tile does nothing. The name and URL columns come from string resources.
				if (getArguments().getInt("type") == TYPE_ACTIVITY) {
					bundle.putString("table", "tripAll pa, dataRelation dr");
					bundle.putStringArray("columns", new String[] {
							getString(R.string.event_name) + " as name",
							"pa.IconUrl", "pa.Id as id",
							getString(R.string.toururl) });
					bundle
							.putString("selections",
									String
											.format(
													"dr.otherObjectId = pa.id AND dr.otherType = 6 AND dr.selfObjectId = %s",
													cursor
															.getString(cursor
																	.getColumnIndex("Id"))));
					tfel4.setArguments(bundle);
					getParentFragment().getChildFragmentManager()
							.beginTransaction().addToBackStack("DetailCTrip")
							.setCustomAnimations(R.anim.right_in,
									R.anim.left_out, R.anim.left_in,
									R.anim.right_out).replace(
									R.id.realcontent, tfel4, "DetailCTrip")
							.commit();
				}
				break;
			case R.drawable.web:
				
				// Web, video, traffic, Twitter and Facebook all check Screen.haveInternet first
				// and show the same no-internet dialog when it fails.
				if (Screen.haveInternet(getActivity())) {
					WebSiteFragment wsf = new WebSiteFragment();
					// The URL is the row's Website column as stored. Unlike the share cases, no
					// default link is put in when it is blank.
					bundle.putString("url", cursor.getString(cursor
							.getColumnIndex("Website")));
					wsf.setArguments(bundle);
					getParentFragment().getChildFragmentManager()
							.beginTransaction().addToBackStack("OfficialWeb")
							.setCustomAnimations(R.anim.right_in,
									R.anim.left_out, R.anim.left_in,
									R.anim.right_out).replace(
									R.id.realcontent, wsf, "OfficialWeb")
							.commit();
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.hint))
							.setMessage(getString(R.string.no_internet))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setNeutralButton(R.string.confirm, null).show();
				}

				break;
			case R.drawable.video:
				
				if(Screen.haveInternet(getActivity())){
								// The youtubeUrl column is handed to whatever app handles
								// ACTION_VIEW for it.
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse(cursor.getString(cursor
												.getColumnIndex("youtubeUrl"))));
								getActivity().startActivity(i);
				}else {
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.hint))
							.setMessage(getString(R.string.no_internet))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setNeutralButton(R.string.confirm, null).show();
				}
				
				
				break;
			case R.drawable.traffic:
				
				if (myLocation == null) {
					// No fix yet: the query needs the user's position to start from.
					Toast.makeText(getActivity(), getString(R.string.location_fail_message),
							Toast.LENGTH_SHORT).show();
				} else if (Screen.haveInternet(getActivity())) {
					TrafficInfoFragment tif = new TrafficInfoFragment();
					bundle.putDouble("myLat", myLocation.getLatitude());
					bundle.putDouble("myLon", myLocation.getLongitude());
					// Destination coordinates are parsed from the Py and Px text, and myLocation
					// gives the start point.
					bundle.putDouble("tLat", Double.parseDouble(cursor
							.getString(cursor.getColumnIndex("Py"))));
					bundle.putDouble("tLon", Double.parseDouble(cursor
							.getString(cursor.getColumnIndex("Px"))));
					tif.setArguments(bundle);
					getParentFragment().getChildFragmentManager()
							.beginTransaction().addToBackStack("HighWay")
							.setCustomAnimations(R.anim.right_in,
									R.anim.left_out, R.anim.left_in,
									R.anim.right_out)
							.replace(R.id.realcontent, tif, "HighWay").commit();
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.hint))
							.setMessage(getString(R.string.no_internet))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setNeutralButton(R.string.confirm, null).show();
					
				}

				break;
				
			case R.drawable.line_icon://LINE
				// Sends plain text straight to the named share activity: the record name, a
				// newline, then the link.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setClassName(PACKAGE_NAME, CLASS_NAME);
				intent.setType("text/plain");
				// The link is header "web" unless it is blank after removing spaces, in which case
				// default_link is used. Trips always take the default, since their web is empty.
				intent.putExtra(Intent.EXTRA_TEXT, cursor.getString(cursor.getColumnIndex("Name")) + "\n" + 
					(header.get("web").replace(" ", "").equals("")?getString(R.string.default_link):header.get("web")));

				getActivity().startActivity(intent);
				
				break;
				
			case R.drawable.tw://TWITTER
				
				if (Screen.haveInternet(getActivity())) {
					
					Intent shareIntent = new Intent(getActivity(), TwitterLoginActivity.class);
					// The template is picked from twitter_text by record type, so type 2 takes the
					// third entry. It is filled with the link, chosen as in the share above, and
					// then the record name.
					shareIntent.putExtra("text", String.format(getResources().getStringArray(R.array.twitter_text)[DetailFragment.this.bundle.getInt("type")], 
														header.get("web").replace(" ", "").equals("")? getString(R.string.default_link):header.get("web")
														, header.get("name")));
					// Request code 10; the result comes back through onActivityResult.
					startActivityForResult(shareIntent, 10);
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.hint))
							.setMessage(getString(R.string.no_internet))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setNeutralButton(R.string.confirm, null).show();
					
				}

				break;
				
			case R.drawable.fb:
				if (Screen.haveInternet(getActivity())) {
					// The description falls back to Toldescribe when the cursor has no Description
					// column, as with spot rows, and to the introduction for trips. When pic1 ends
					// in ".flv", pic2 is used as the picture.
					FeedDialogBuilder fdb = new WebDialog.FeedDialogBuilder(
							getActivity()).setName(
							cursor.getString(cursor.getColumnIndex("Name")))
							.setDescription(
									cursor
											.getString(cursor
													.getColumnIndex("Description") == -1 ? cursor
															.getColumnIndex(getArguments().getInt("type") == TYPE_TRIP ? getString(R.string.trip_db_introduction) : "Toldescribe")
															: cursor
																	.getColumnIndex("Description")))
							.setLink(header.get("web").replace(" ", "").equals("")?getString(R.string.default_link):header.get("web"))
							.setPicture(
									(header.get("pic1").endsWith(".flv") ? header
											.get("pic2") : header.get("pic1")))
							.setOnCompleteListener(new OnCompleteListener() {

								@Override
								public void onComplete(Bundle values,
										FacebookException error) {

									// A non-null values bundle is taken as a finished post and
									// confirmed with a toast. A cancel or an error shows nothing.
									if (values != null)
										Toast.makeText(getActivity(),
												R.string.saved,
												Toast.LENGTH_SHORT).show();

								}
							});
					fdb.build().show();
				
				}else {
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.hint))
							.setMessage(getString(R.string.no_internet))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setNeutralButton(R.string.confirm, null).show();
				}
				
				break;
			}
		}
	};

	/**
	 * Only onLocationChanged does work: it keeps myLocation current for the traffic tile. The
	 * listener is registered in onCreateView and removed in onDestroyView.
	 */
	LocationListener locateListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i("location", "ProviderEnabled");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i("location", "ProviderDisabled");
		}

		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			Log.i("location", location.toString());
		}
	};

	/**
	 * True for any non-null, non-empty text, including text made only of spaces such as " ".
	 */
	private boolean checkNotNull(String string) {
		if (string != null && !string.equals(""))
			return true;
		else
			return false;
	}
	
	/**
	 * Turns a stored date such as "2015/03/01" into yyyy/MM/dd text. Slashes become dashes so
	 * java.sql.Date.valueOf can parse it; a null or badly formed date throws. When the language
	 * resource is "1", the year is lowered by 1911, so 2015 becomes 104 before formatting.
	 */
	private String exchangeDate(String dateString){
		Calendar c = Calendar.getInstance();
		c.setTime(Date.valueOf(dateString.replace("/", "-")));
		if(getString(R.string.language).equals("1"))
			c.add(Calendar.YEAR, -1911);
		return DateFormat.format("yyyy/MM/dd", c).toString();
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{super.onActivityResult(requestCode, resultCode, data);
	Log.i("FBTest", "" + requestCode);
	// Every result, including the Twitter request code 10, is passed to the active Facebook
	// session, so a session must be active when any result arrives.
	Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
}
}
