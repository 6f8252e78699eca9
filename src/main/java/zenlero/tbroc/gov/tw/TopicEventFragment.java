/*
 * Shows a home page built from a local SQLite database: one activity running today, or else one
 * still to come, with its picture and distance from the device, plus five cubes counting rows
 * linked to that activity through dataRelation, and a name-and-days block filled from a dialog.
 * onCreate takes the shared database and sets the static handler, onCreateView inflates the page
 * once and starts location updates, and onResume refills the card and cubes, then may show a
 * one-time reminder of an activity starting soon. eventCursor, eventId and location are shared by
 * onResume, onClick and onLocationChanged. Taps open child fragments inside realcontent through
 * the child fragment manager, and each one adds a back stack entry.
 */
package zenlero.tbroc.gov.tw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.evtalix.dbhandler.DBHelper;
import tw.evtalix.imageloader.ImageLoader;

/**
 * Acts as its own LocationListener for the updates requested in onCreateView, and as the click
 * listener for the two menu buttons, the six cards, the bear image and the two dialog buttons, so
 * onClick tells them apart by view id.
 */
public class TopicEventFragment extends Fragment implements View.OnClickListener,
		LocationListener {
	/**
	 * Inflated once and kept after the view is destroyed, so later onCreateView calls return the
	 * same tree and findviews runs only the first time.
	 */
	View view;
	FrameLayout realcontent, tpe_title_layout, event_layout, trip_layout,
			spot_layout, gift_layout, food_layout, live_layout;
	LinearLayout menu_layout, tpe_layout, bear_layout, bear_btn_layout;
	ScrollView tpe_scrollview;
	ImageView event_image, trip_image, spot_image, gift_image, food_image,
			live_image, title_image, bear_image, event_text, trip_text,
			spot_text, gift_text, food_text, live_text, bear_dialog_bg;
	Button timeLine, tradition, bear_submit, bear_skip;
	TextView event_title, trip_plus, spot_plus, gift_plus, food_plus,
			live_plus, distance, km, name, already, days, play_txt;
	/**
	 * Edit fields that belong to the bear dialog, not to the page; submit reads them and
	 * showBearDialog fills them from the page.
	 */
	EditText usname, play_days;
	/**
	 * padding and cube_size are pixel sizes set in onCreateView before findviews reads them.
	 */
	int padding, cube_size, openTimes = -1;
	Dialog bearDialog;
	SQLiteDatabase db;
	/**
	 * eventCursor stays open between resumes because onClick and onLocationChanged read the row it
	 * was moved to; the other five are opened and closed inside one onResume.
	 */
	Cursor eventCursor, tripCursor, spotCursor, giftCursor, foodCursor,
			liveCursor;
	LocationManager userLocation;
	Location location;
	/**
	 * dialogId holds the Id of the last reminder shown, read later when that reminder's Detail
	 * button is tapped.
	 */
	String locationProvider, dialogId;
	/**
	 * Id of the chosen activity, or 0 when none was found; every cube query and list filter is
	 * keyed on it.
	 */
	int eventId;
	/**
	 * Static, so all instances share it: showRecentActivity queries only while it is true and sets
	 * it false after one run, and onDestroy sets it back.
	 */
	private static boolean activityHint = true;
	/**
	 * Static and reassigned by each onCreate, so it points at the newest instance's callback;
	 * onClick also uses it for the delayed re-enable.
	 */
	public static Handler handler;

	/**
	 * Whatever the message, clears the child back stack and opens TraditionalFragment in
	 * realcontent; returning false lets the Handler's own handleMessage run afterwards.
	 */
	Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// popBackStack only queues the pop, so the count read in the condition does not drop
			// during the loop and one pop is queued per entry.
			for (int idx = 0; idx < getChildFragmentManager()
					.getBackStackEntryCount(); idx++)
				getChildFragmentManager().popBackStack();
			TraditionalFragment traditional = new TraditionalFragment();
			getChildFragmentManager()
					.beginTransaction()
					.addToBackStack("Traditional")
					.setCustomAnimations(R.anim.right_in, R.anim.left_out,
							R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, traditional, "Traditional")
					.commit();
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every query in this class runs on this shared database from lifecycle and click
		// callbacks, that is on the main thread.
		db = DBHelper.getInstance();
		handler = new Handler(callback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A reused view may still sit in its old container; it is detached first because a view
		// that has a parent cannot be added to another one.
		if (view == null) {
			view = inflater.inflate(R.layout.tab1_topic_events, null);
			padding = Screen.scaled(12);
			// Three square cubes share the width with four gaps: if Screen.getWidth() is 720 and
			// padding is 12, cube_size is (720 - 48) / 3 = 224.
			cube_size = (Screen.getWidth() - padding * 4) / 3;
			findviews(view);
		} else {
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
		}
		userLocation = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		// The network provider is used when enabled; otherwise GPS is chosen without checking
		// whether it is enabled.
		if (userLocation.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			locationProvider = LocationManager.NETWORK_PROVIDER;
		else
			locationProvider = LocationManager.GPS_PROVIDER;

		// Asks for fixes at most every 100 ms and after a move of at least 1 m, delivered to
		// onLocationChanged; onDestroyView removes them.
		userLocation.requestLocationUpdates(locationProvider, 100, 1, this);
		// Seeds location with the network provider's last fix whichever provider was chosen; it
		// may be null, and onResume shows a toast in that case.
		location = userLocation
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return view;
	}

	/**
	 * Looks up and sizes every view of the page and builds the bear dialog; it needs padding and
	 * cube_size set first.
	 */
	void findviews(View view) {

		realcontent = (FrameLayout) view.findViewById(R.id.realcontent);
		realcontent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swallow touches while a child page is shown on top
				int pageCount = getChildFragmentManager()
						.getBackStackEntryCount();
				return pageCount != 0;
			}
		});
		tpe_layout = (LinearLayout) view.findViewById(R.id.tpe_layout);
		tpe_title_layout = (FrameLayout) view
				.findViewById(R.id.tpe_title_layout);
		tpe_title_layout.setPadding(padding, padding, padding, padding);
		title_image = (ImageView) view.findViewById(R.id.tpe_title_image);
		FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) title_image
				.getLayoutParams();
		// These params are changed in place before the first layout, so the new sizes apply
		// without calling setLayoutParams.
		fParams.width = Screen.scaled(615);
		fParams.height = Screen.scaled(200);

		menu_layout = (LinearLayout) view.findViewById(R.id.tpe_menu_layout);
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) menu_layout
				.getLayoutParams();
		lParams.width = Screen.scaled(400);
		lParams.topMargin = Screen.scaled(80);
		menu_layout.setLayoutParams(lParams);
		timeLine = (Button) view.findViewById(R.id.menu_timeline);
		lParams = (LinearLayout.LayoutParams) timeLine.getLayoutParams();
		lParams.width = Screen.scaled(168);
		lParams.height = Screen.scaled(68);
		timeLine.setLayoutParams(lParams);
		timeLine.setOnClickListener(this);
		tradition = (Button) view.findViewById(R.id.menu_trad);
		lParams = (LinearLayout.LayoutParams) tradition.getLayoutParams();
		lParams.width = Screen.scaled(168);
		lParams.height = Screen.scaled(68);
		tradition.setLayoutParams(lParams);
		tradition.setOnClickListener(this);

		distance = (TextView) view.findViewById(R.id.tpe_event_distance);
		lParams = (LinearLayout.LayoutParams) distance.getLayoutParams();
		lParams.topMargin = Screen.scaled(23);
		distance.setPadding(Screen.scaled(365), 0, 0, 0);
		distance.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(20));
		km = (TextView) view.findViewById(R.id.tpe_event_km);
		lParams = (LinearLayout.LayoutParams) km.getLayoutParams();
		lParams.topMargin = Screen.scaled(18);
		km.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(28));

		tpe_scrollview = (ScrollView) view.findViewById(R.id.tpe_scrollview);

		event_layout = (FrameLayout) view.findViewById(R.id.tpe_event_layout);
		event_layout.setPadding(padding, 0, padding, padding);
		event_layout.setOnClickListener(this);
		event_image = (ImageView) view.findViewById(R.id.tpe_event_image);
		fParams = (FrameLayout.LayoutParams) event_image.getLayoutParams();
		// The event card spans two cubes plus the gap between them: with cube_size 224 and padding
		// 12 it is 2 * 224 + 12 = 460 pixels square.
		fParams.width = cube_size * 2 + padding;
		fParams.height = cube_size * 2 + padding;
		event_text = (ImageView) view.findViewById(R.id.tpe_event_text);
		event_text.setPadding(padding, padding, 0, 0);
		fParams = (FrameLayout.LayoutParams) event_text.getLayoutParams();
		fParams.width = Screen.scaled(146);
		fParams.height = Screen.scaled(77);
		event_title = (TextView) view.findViewById(R.id.tpe_event_title);
		fParams = (FrameLayout.LayoutParams) event_title.getLayoutParams();
		// Two paddings narrower than the image (436 against 460 in the example), leaving room for
		// the title's left padding.
		fParams.width = cube_size * 2 - padding;
		event_title.setPadding(padding, 0, 0, padding);
		event_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(34));

		trip_layout = (FrameLayout) view.findViewById(R.id.tpe_trip_layout);
		trip_layout.setPadding(0, 0, padding, padding);
		lParams = (LinearLayout.LayoutParams) trip_layout.getLayoutParams();
		// The trip frame is one padding larger than its cube to hold its own right and bottom
		// padding, so the image inside stays cube_size.
		lParams.width = cube_size + padding;
		lParams.height = cube_size + padding;
		trip_layout.setOnClickListener(this);
		trip_image = (ImageView) view.findViewById(R.id.tpe_trip_image);
		fParams = (FrameLayout.LayoutParams) trip_image.getLayoutParams();
		fParams.width = cube_size;
		fParams.height = cube_size;
		trip_text = (ImageView) view.findViewById(R.id.tpe_trip_text);
		trip_text.setPadding(padding, padding, 0, 0);
		fParams = (FrameLayout.LayoutParams) trip_text.getLayoutParams();
		fParams.width = Screen.scaled(111);
		fParams.height = Screen.scaled(60);

		trip_plus = (TextView) view.findViewById(R.id.tpe_trip_plus);
		fParams = (FrameLayout.LayoutParams) trip_plus.getLayoutParams();
		// The count text is cube_size - 2 * padding wide and padded 2 * padding from right and
		// bottom, so the '+N' badge sits inside the cube image.
		fParams.width = cube_size - padding * 2;
		trip_plus.setPadding(0, 0, padding * 2, padding * 2);
		trip_plus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(30));
		// Empty until onResume writes the count of linked rows.
		trip_plus.setText("");

		spot_layout = (FrameLayout) view.findViewById(R.id.tpe_spot_layout);
		spot_layout.setPadding(0, 0, padding, padding);
		spot_layout.setOnClickListener(this);
		spot_image = (ImageView) view.findViewById(R.id.tpe_spot_image);
		fParams = (FrameLayout.LayoutParams) spot_image.getLayoutParams();
		fParams.width = cube_size;
		fParams.height = cube_size;
		spot_text = (ImageView) view.findViewById(R.id.tpe_spot_text);
		spot_text.setPadding(padding, padding, 0, 0);
		fParams = (FrameLayout.LayoutParams) spot_text.getLayoutParams();
		fParams.width = Screen.scaled(111);
		fParams.height = Screen.scaled(60);

		spot_plus = (TextView) view.findViewById(R.id.tpe_spot_plus);
		fParams = (FrameLayout.LayoutParams) spot_plus.getLayoutParams();
		fParams.width = cube_size - padding * 2;
		spot_plus.setPadding(0, 0, padding * 2, padding * 2);
		spot_plus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(30));
		spot_plus.setText("");

		gift_layout = (FrameLayout) view.findViewById(R.id.tpe_gift_layout);
		gift_layout.setPadding(padding, 0, padding, padding);
		gift_layout.setOnClickListener(this);
		gift_image = (ImageView) view.findViewById(R.id.tpe_gift_image);
		fParams = (FrameLayout.LayoutParams) gift_image.getLayoutParams();
		fParams.width = cube_size;
		fParams.height = cube_size;
		gift_text = (ImageView) view.findViewById(R.id.tpe_gift_text);
		gift_text.setPadding(padding, padding, 0, 0);
		fParams = (FrameLayout.LayoutParams) gift_text.getLayoutParams();
		fParams.width = Screen.scaled(111);
		fParams.height = Screen.scaled(60);

		gift_plus = (TextView) view.findViewById(R.id.tpe_gift_plus);
		fParams = (FrameLayout.LayoutParams) gift_plus.getLayoutParams();
		fParams.width = cube_size - padding * 2;
		gift_plus.setPadding(0, 0, padding * 2, padding * 2);
		gift_plus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(30));
		gift_plus.setText("");

		food_layout = (FrameLayout) view.findViewById(R.id.tpe_food_layout);
		food_layout.setPadding(0, 0, padding, padding);
		food_layout.setOnClickListener(this);
		food_image = (ImageView) view.findViewById(R.id.tpe_food_image);
		fParams = (FrameLayout.LayoutParams) food_image.getLayoutParams();
		fParams.width = cube_size;
		fParams.height = cube_size;
		food_text = (ImageView) view.findViewById(R.id.tpe_food_text);
		food_text.setPadding(padding, padding, 0, 0);
		fParams = (FrameLayout.LayoutParams) food_text.getLayoutParams();
		fParams.width = Screen.scaled(111);
		fParams.height = Screen.scaled(60);

		food_plus = (TextView) view.findViewById(R.id.tpe_food_plus);
		fParams = (FrameLayout.LayoutParams) food_plus.getLayoutParams();
		fParams.width = cube_size - padding * 2;
		food_plus.setPadding(0, 0, padding * 2, padding * 2);
		food_plus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(30));
		food_plus.setText("");

		live_layout = (FrameLayout) view.findViewById(R.id.tpe_live_layout);
		live_layout.setPadding(0, 0, padding, padding);
		live_layout.setOnClickListener(this);
		live_image = (ImageView) view.findViewById(R.id.tpe_live_image);
		fParams = (FrameLayout.LayoutParams) live_image.getLayoutParams();
		fParams.width = cube_size;
		fParams.height = cube_size;
		live_text = (ImageView) view.findViewById(R.id.tpe_live_text);
		live_text.setPadding(padding, padding, 0, 0);
		fParams = (FrameLayout.LayoutParams) live_text.getLayoutParams();
		fParams.width = Screen.scaled(111);
		fParams.height = Screen.scaled(60);

		live_plus = (TextView) view.findViewById(R.id.tpe_live_plus);
		fParams = (FrameLayout.LayoutParams) live_plus.getLayoutParams();
		fParams.width = cube_size - padding * 2;
		live_plus.setPadding(0, 0, padding * 2, padding * 2);
		live_plus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(30));
		live_plus.setText("");

		bear_layout = (LinearLayout) view.findViewById(R.id.bear_layout);
		// Hidden until the bear dialog is submitted with both fields filled.
		bear_layout.setVisibility(View.GONE);
		bear_image = (ImageView) view.findViewById(R.id.bear_image);
		LinearLayout.LayoutParams lLayoutParams = (LinearLayout.LayoutParams) bear_image
				.getLayoutParams();
		lLayoutParams.width = Screen.getWidth() - padding * 2;
		// Keeps a 640:400 ratio across the padded width; a width of 696 pixels gives a height of
		// 696 * 400 / 640 = 435.
		lLayoutParams.height = (Screen.getWidth() - padding * 2) * 400 / 640;
		bear_image.setOnClickListener(this);
		name = (TextView) view.findViewById(R.id.tpe_usname);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(36));
		name.setPadding(padding, 0, 0, 0);
		already = (TextView) view.findViewById(R.id.tpe_already);
		already.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(36));
		days = (TextView) view.findViewById(R.id.tpe_day);
		days.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(36));
		play_txt = (TextView) view.findViewById(R.id.tpe_play_text);
		play_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(36));

		// The dialog's views come from their own inflated layout, so their lookups go through
		// bearView rather than the page view.
		View bearView = getActivity().getLayoutInflater().inflate(
				R.layout.fun_cal_alert, null);
		RelativeLayout.LayoutParams rLayoutParams;
		usname = (EditText) bearView.findViewById(R.id.dialog_usname);
		rLayoutParams = (RelativeLayout.LayoutParams) usname.getLayoutParams();
		rLayoutParams.width = Screen.scaled(245);
		rLayoutParams.height = Screen.scaled(60);
		rLayoutParams.topMargin = Screen.scaled(104);
		rLayoutParams.rightMargin = Screen.scaled(110);
		usname.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(36));

		play_days = (EditText) bearView.findViewById(R.id.dialog_days);
		rLayoutParams = (RelativeLayout.LayoutParams) play_days
				.getLayoutParams();
		rLayoutParams.width = Screen.scaled(245);
		rLayoutParams.height = Screen.scaled(60);
		rLayoutParams.topMargin = Screen.scaled(240);
		rLayoutParams.rightMargin = Screen.scaled(110);
		play_days.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(36));

		bear_dialog_bg = (ImageView) bearView.findViewById(R.id.dialog_image);
		fParams = (FrameLayout.LayoutParams) bear_dialog_bg.getLayoutParams();
		fParams.width = Screen.scaled(624);
		fParams.height = Screen.scaled(452);
		bear_btn_layout = (LinearLayout) bearView
				.findViewById(R.id.bear_btn_layout);
		rLayoutParams = (RelativeLayout.LayoutParams) bear_btn_layout
				.getLayoutParams();
		rLayoutParams.width = Screen.scaled(265);
		rLayoutParams.height = Screen.scaled(60);
		rLayoutParams.topMargin = Screen.scaled(325);
		rLayoutParams.rightMargin = Screen.scaled(100);
		bear_submit = (Button) bearView.findViewById(R.id.dialog_submit);
		lParams = (LinearLayout.LayoutParams) bear_submit.getLayoutParams();
		lParams.width = Screen.scaled(120);
		lParams.height = Screen.scaled(60);
		bear_submit.setOnClickListener(this);
		bear_skip = (Button) bearView.findViewById(R.id.dialog_skip);
		lParams = (LinearLayout.LayoutParams) bear_skip.getLayoutParams();
		lParams.width = Screen.scaled(120);
		lParams.height = Screen.scaled(60);
		bear_skip.setOnClickListener(this);

		// Built once here and reused by showBearDialog; its window is made as wide as the screen.
		bearDialog = new Dialog(getActivity(), R.style.DialogNoWindowBG);
		bearDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		bearDialog.setContentView(bearView);
		WindowManager.LayoutParams lp = bearDialog.getWindow().getAttributes();
		lp.width = Screen.getWidth();
		bearDialog.getWindow().setAttributes(lp);

		// Back and outside touches do not close it; only Skip, or Submit with both fields filled,
		// cancels it.
		bearDialog.setCancelable(false);
	}

	/**
	 * Sends one analytics hit per start under the screen name TopicEvent; the hit is an event
	 * built with no fields set.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
		// Hits queued on the device are dispatched every 1800 seconds.
		analytics.setLocalDispatchPeriod(1800);

		Tracker tracker = analytics.newTracker(getString(R.string.ga_trackingId));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		tracker.setScreenName("TopicEvent");
		tracker.send(new HitBuilders.EventBuilder().build());
	}

	/**
	 * Refills the card and the five cubes on each resume, then offers the reminder; the event step
	 * comes first because the cube queries use the eventId it sets.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Dates are compared as 'YYYY/MM/DD' text, so text order matches date order only while
		// Start and End keep this zero-padded form. This query keeps activities that have started
		// by today and end after today, in the app's language.
		// The cursor of the last resume is done with.
		if (eventCursor != null)
			eventCursor.close();
		eventCursor = db
				.query("cal_activity",
						new String[] { "Name", "pic1Url", "pic1IconUrl",
								"Start", "End", "Id", "DateRange", "Px", "Py" },
						"Start <= strftime('%Y/%m/%d', 'now','localtime','start of day') "
								+ "and End > strftime('%Y/%m/%d', 'now','localtime','start of day') "
								+ "and Language = '"
								+ getString(R.string.language) + "' ",
						null, null, null, "Start desc");
		// Falls back to activities starting after today, ordered by Start ascending and, for equal
		// starts, by Id descending.
		if (eventCursor.getCount() == 0) {
			eventCursor.close();
			eventCursor = db
					.query("cal_activity",
							new String[] { "Name", "pic1Url", "pic1IconUrl",
									"Start", "End", "Id", "DateRange", "Px",
									"Py" },
							"Start > strftime('%Y/%m/%d', 'now','localtime','start of day') "
									+ "and Language = '"
									+ getString(R.string.language) + "' ", null,
							null, null, "Start,Id desc");

		}
		// With no activity running today or still to come, the card is left empty, and with no
		// event id the cubes find nothing related.
		if (eventCursor.getCount() == 0) {
			event_title.setText("");
			event_image.setImageResource(R.drawable.no_data);
			distance.setText("");
			eventId = 0;
		} else {
			// Picks a random row: with 3 rows, Math.random() of 0.7 gives (int) 2.1 = 2, so any
			// index from 0 to 2 can come up; the cursor stays on this row for onClick and
			// onLocationChanged.
			eventCursor.moveToPosition((int) (Math.random() * eventCursor
					.getCount()));
			event_title.setText(eventCursor.getString(eventCursor
					.getColumnIndex("Name")));

			ImageLoader eventLoader = new ImageLoader(getActivity(),
					R.drawable.no_data, event_image);
			eventLoader.execute(eventCursor.getString(eventCursor
					.getColumnIndex("pic1Url")));

			// A null Px or Py makes this throw NullPointerException. The catch then clears the
			// distance text, which may belong to an earlier event.
			try {
				float x1 = Float.parseFloat(eventCursor.getString(eventCursor
						.getColumnIndex("Px")));
				float y1 = Float.parseFloat(eventCursor.getString(eventCursor
						.getColumnIndex("Py")));
				double distanceValue = 0;
				if (location == null) {
					Toast.makeText(getActivity(),
							getString(R.string.location_fail_message),
							Toast.LENGTH_SHORT).show();
				} else {
					// Straight-line distance in degrees, with Px taken as longitude and Py as
					// latitude: differences of 0.03 and 0.04 give 0.05, shown as 5.00 after
					// scaling by 100. With no location the value stays 0 and 0.00 is shown.
					distanceValue = Math.sqrt(Math.pow(
							x1 - location.getLongitude(), 2)
							+ Math.pow(y1 - location.getLatitude(), 2));
				}
				distance.setText(String.format("%.2f", distanceValue * 100));
			} catch (NullPointerException e) {
				distance.setText("");
			}

			// Read after the distance step, so eventId is set even when the coordinates were
			// missing.
			eventId = Integer.parseInt(eventCursor.getString(eventCursor
					.getColumnIndex("Id")));
		}

		// Each cube joins its table with dataRelation on otherObjectId and the fixed otherType
		// written in its query, keeping rows linked to eventId; the trip query has no language
		// filter, the other four do.
		tripCursor = db
				.query("tripAll pa, dataRelation dr",
						new String[] { "pa.IconUrl" },
						"dr.otherObjectId = pa.id AND dr.otherType = 6 AND dr.selfObjectId = ?",
						new String[] { String.valueOf(eventId) }, null, null,
						null);

		// With rows, the badge shows the count (4 rows give '+4') and the first row's icon is
		// loaded; with none, the badge is hidden and no_data shown.
		if (tripCursor.getCount() != 0) {
			tripCursor.moveToPosition(0);
			trip_plus.setText("+" + tripCursor.getCount());
			ImageLoader tripLoader = new ImageLoader(getActivity(),
					R.drawable.no_data, trip_image);
			tripLoader.execute(tripCursor.getString(tripCursor
					.getColumnIndex("IconUrl")));
			trip_plus.setVisibility(View.VISIBLE);
		} else {
			trip_plus.setVisibility(View.INVISIBLE);
			trip_image.setImageResource(R.drawable.no_data);
		}
		// Only the count and first icon are needed, so the cursor is closed at once; onClick
		// builds its own filter instead of reusing it.
		tripCursor.close();

		spotCursor = db
				.query("siteAll pa, dataRelation dr",
						new String[] { "pa.Pic1IconUrl as IconUrl" },
						"dr.otherObjectId = pa.id AND dr.otherType = 5 AND pa.language = ?"
								+ " AND dr.selfObjectId = ?",
						new String[] { getString(R.string.language),
								String.valueOf(eventId) }, null, null, null);

		if (spotCursor.getCount() != 0) {
			spotCursor.moveToPosition(0);
			spot_plus.setText("+" + spotCursor.getCount());
			ImageLoader spotLoader = new ImageLoader(getActivity(),
					R.drawable.no_data, spot_image);
			spotLoader.execute(spotCursor.getString(spotCursor
					.getColumnIndex("IconUrl")));
			spot_plus.setVisibility(View.VISIBLE);
		} else {
			spot_plus.setVisibility(View.INVISIBLE);
			spot_image.setImageResource(R.drawable.no_data);
		}
		spotCursor.close();

		giftCursor = db
				.query("presentAll pa, dataRelation dr",
						new String[] { "pa.Pic1IconUrl as IconUrl" },
						"dr.otherObjectId = pa.id AND dr.otherType = 2 AND pa.language = ?"
								+ " AND dr.selfObjectId = ?",
						new String[] { getString(R.string.language),
								String.valueOf(eventId) }, null, null, null);

		if (giftCursor.getCount() != 0) {
			giftCursor.moveToPosition(0);
			gift_plus.setText("+" + giftCursor.getCount());
			ImageLoader giftLoader = new ImageLoader(getActivity(),
					R.drawable.no_data, gift_image);
			giftLoader.execute(giftCursor.getString(giftCursor
					.getColumnIndex("IconUrl")));
			gift_plus.setVisibility(View.VISIBLE);
		} else {
			gift_plus.setVisibility(View.INVISIBLE);
			gift_image.setImageResource(R.drawable.no_data);
		}
		giftCursor.close();

		foodCursor = db
				.query("foodAll pa, dataRelation dr",
						new String[] { "pa.Pic1IconUrl as IconUrl" },
						"dr.otherObjectId = pa.id AND dr.otherType = 3 AND pa.language = ? "
								+ " AND dr.selfObjectId = ?",
						new String[] { getString(R.string.language),
								String.valueOf(eventId) }, null, null, null);

		if (foodCursor.getCount() != 0) {
			foodCursor.moveToPosition(0);
			food_plus.setText("+" + foodCursor.getCount());
			ImageLoader foodLoader = new ImageLoader(getActivity(),
					R.drawable.no_data, food_image);
			foodLoader.execute(foodCursor.getString(foodCursor
					.getColumnIndex("IconUrl")));
			food_plus.setVisibility(View.VISIBLE);
		} else {
			food_plus.setVisibility(View.INVISIBLE);
			food_image.setImageResource(R.drawable.no_data);
		}
		foodCursor.close();

		liveCursor = db
				.query("hotelAll pa, dataRelation dr",
						new String[] { "pa.Pic1IconUrl as IconUrl" },
						"dr.otherObjectId = pa.id AND dr.otherType = 4 AND pa.language = ?"
								+ " AND dr.selfObjectId = ?",
						new String[] { getString(R.string.language),
								String.valueOf(eventId) }, null, null, null);

		if (liveCursor.getCount() != 0) {
			liveCursor.moveToPosition(0);
			live_plus.setText("+" + liveCursor.getCount());
			ImageLoader liveLoader = new ImageLoader(getActivity(),
					R.drawable.no_data, live_image);
			liveLoader.execute(liveCursor.getString(liveCursor
					.getColumnIndex("IconUrl")));
			live_plus.setVisibility(View.VISIBLE);
		} else {
			live_plus.setVisibility(View.INVISIBLE);
			live_image.setImageResource(R.drawable.no_data);
		}
		liveCursor.close();

		// Runs last so any reminder appears over a filled page; after its first run it does
		// nothing until onDestroy.
		showRecentActivity();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView asks for the updates again.
		userLocation.removeUpdates(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the next instance show a reminder again.
		activityHint = true;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Navigation cases replace realcontent with a child fragment and add a back stack entry, so
	 * back returns to this page.
	 */
	@Override
	public void onClick(View button) {
		// DBisLite defaults to 1 when it was never stored, so the four list cubes show the
		// download alert instead of a list until the preference holds another value.
		int DBisLite = getActivity().getSharedPreferences("dbVersion", Context.MODE_PRIVATE)
				.getInt("DBisLite", 1);
		Bundle bundle = new Bundle();
		switch (button.getId()) {
		case R.id.menu_timeline:
			// Disabled to stop a double tap from pushing the page twice. The delayed post at the
			// end of onClick re-enables it after 500 ms.
			button.setClickable(false);
			TimeLIneFragment timeline = new TimeLIneFragment();
			getChildFragmentManager()
					.beginTransaction()
					.addToBackStack("TimeLine")
					.setCustomAnimations(R.anim.right_in, R.anim.left_out,
							R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, timeline, "TimeLine").commit();
			break;
		// Opens the same page as the static handler, but on top of the current back stack instead
		// of after clearing it.
		case R.id.menu_trad:
			button.setClickable(false);
			TraditionalFragment traditional = new TraditionalFragment();
			getChildFragmentManager()
					.beginTransaction()
					.addToBackStack("Traditional")
					.setCustomAnimations(R.anim.right_in, R.anim.left_out,
							R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, traditional, "Traditional")
					.commit();
			break;
		// 旅行活動
		case R.id.tpe_event_layout:
			// Nothing opens when the card is empty; otherwise the Id comes from the row onResume
			// picked.
			if (eventCursor.getCount() == 0)
				break;
			button.setClickable(false);
			DetailFragment activity = new DetailFragment();
			bundle.putString("id", eventCursor.getString(eventCursor
					.getColumnIndex("Id")));
			bundle.putInt("type", DetailFragment.TYPE_ACTIVITY);
			activity.setArguments(bundle);
			getChildFragmentManager()
					.beginTransaction()
					.addToBackStack("TPEActivity")
					.setCustomAnimations(R.anim.right_in, R.anim.left_out,
							R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, activity, "TPEActivity")
					.commit();
			break;
		case R.id.tpe_trip_layout:
			if (DBisLite == 1)
				new ShowBigDBDownloadAlert(getActivity());
			else {
				button.setClickable(false);
				TopicEventListFragment tripList = new TopicEventListFragment();
				bundle.putInt("navText", R.string.nav_trip);
				bundle.putInt("type", DetailFragment.TYPE_TRIP);
				// List pages get the table, columns and where clause as text; the trip columns use
				// strings from resources as SQL expressions.
				bundle.putString("table", "tripAll pa, dataRelation dr");
				bundle.putStringArray("columns", new String[] {
						getString(R.string.event_name) + " as name",
						"pa.IconUrl", "pa.Id as id", getString(R.string.toururl) });
				// eventId goes in through %d, so eventId 42 gives '... AND dr.selfObjectId = 42'.
				bundle.putString(
						"selections",
						String.format(
								"dr.otherObjectId = pa.id AND dr.otherType = 6 AND dr.selfObjectId = %d",
								eventId));
				tripList.setArguments(bundle);
				getChildFragmentManager()
						.beginTransaction()
						.addToBackStack("TPETrip")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out)
						.replace(R.id.realcontent, tripList, "TPETrip")
						.commit();
			}
			break;
		case R.id.tpe_spot_layout:
			if (DBisLite == 1)
				new ShowBigDBDownloadAlert(getActivity());
			else {
				button.setClickable(false);
				TopicEventListFragment spotList = new TopicEventListFragment();
				bundle.putInt("navText", R.string.nav_spot);
				bundle.putInt("type", DetailFragment.TYPE_SPOT);
				bundle.putString("table", "siteAll pa, dataRelation dr");
				bundle.putStringArray("columns", new String[] {
						"pa.Name as name", "pa.Pic1IconUrl as IconUrl",
						"pa.Id as id" });
				bundle.putString(
						"selections",
						String.format(
								"dr.otherObjectId = pa.id AND dr.otherType = 5 AND pa.language = %s "
										+ " AND dr.selfObjectId = %d",
								getString(R.string.language), eventId));
				spotList.setArguments(bundle);
				getChildFragmentManager()
						.beginTransaction()
						.addToBackStack("TPESpot")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out)
						.replace(R.id.realcontent, spotList, "TPESpot")
						.commit();
			}
			break;
		case R.id.tpe_gift_layout:
			if (DBisLite == 1)
				new ShowBigDBDownloadAlert(getActivity());
			else {
				button.setClickable(false);
				TopicEventListFragment giftList = new TopicEventListFragment();
				bundle.putInt("navText", R.string.nav_gift);
				bundle.putInt("type", DetailFragment.TYPE_GIFT);
				bundle.putString("table", "presentAll pa, dataRelation dr");
				bundle.putStringArray("columns", new String[] {
						"pa.Name as name", "pa.Pic1IconUrl as IconUrl",
						"pa.Id as id" });
				bundle.putString(
						"selections",
						String.format(
								"dr.otherObjectId = pa.id AND dr.otherType = 2 AND pa.language = %s "
										+ " AND dr.selfObjectId = %d",
								getString(R.string.language), eventId));
				giftList.setArguments(bundle);
				getChildFragmentManager()
						.beginTransaction()
						.addToBackStack("TPEGift")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out)
						.replace(R.id.realcontent, giftList, "TPEGift")
						.commit();
			}
			break;
		case R.id.tpe_food_layout:
			if (DBisLite == 1)
				new ShowBigDBDownloadAlert(getActivity());
			else {
				button.setClickable(false);
				TopicEventListFragment foodList = new TopicEventListFragment();
				bundle.putInt("navText", R.string.nav_food);
				bundle.putInt("type", DetailFragment.TYPE_FOOD);
				bundle.putString("table", "foodAll pa, dataRelation dr");
				bundle.putStringArray("columns", new String[] {
						"pa.Name as name", "pa.Pic1IconUrl as IconUrl",
						"pa.Id as id" });
				bundle.putString(
						"selections",
						String.format(
								"dr.otherObjectId = pa.id AND dr.otherType = 3 AND pa.language = %s "
										+ " AND dr.selfObjectId = %d",
								getString(R.string.language), eventId));
				foodList.setArguments(bundle);
				getChildFragmentManager()
						.beginTransaction()
						.addToBackStack("TPEFood")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out)
						.replace(R.id.realcontent, foodList, "TPEFood")
						.commit();
			}
			break;
		case R.id.tpe_live_layout:
			if (DBisLite == 1)
				new ShowBigDBDownloadAlert(getActivity());
			else {
				button.setClickable(false);
				// The live cube opens SelectionListFragment rather than TopicEventListFragment,
				// with the same kind of bundle.
				SelectionListFragment selectionList = new SelectionListFragment();

				bundle.putInt("navText", R.string.nav_live);
				bundle.putInt("type", DetailFragment.TYPE_LIVE);
				bundle.putString("table", "hotelAll pa, dataRelation dr");
				bundle.putStringArray("columns", new String[] {
						"pa.Name as name", "pa.Pic1IconUrl as IconUrl",
						"pa.Id as id" });
				bundle.putString(
						"selections",
						String.format(
								"dr.otherObjectId = pa.id AND dr.otherType = 4 AND pa.language = %s "
										+ " AND dr.selfObjectId = %d",
								getString(R.string.language), eventId));
				selectionList.setArguments(bundle);
				getChildFragmentManager()
						.beginTransaction()
						.addToBackStack("TPELive")
						.setCustomAnimations(R.anim.right_in, R.anim.left_out,
								R.anim.left_in, R.anim.right_out)
						.replace(R.id.realcontent, selectionList, "TPELive")
						.commit();
			}
			break;
		case R.id.bear_image:
			showBearDialog();
			break;
		case R.id.dialog_submit:
			// Both fields must be nonblank once spaces are removed; otherwise the dialog stays
			// open and nothing is saved.
			if (!usname.getText().toString().replace(" ", "").equals("")
					&& !play_days.getText().toString().replace(" ", "")
							.equals("")) {
				bearDialog.cancel();
				Calendar calendar = Calendar.getInstance();
				// Moves today back by the entered days: '10' becomes -10, so the stored date is
				// ten days ago. Text that is not an integer makes parseInt throw
				// NumberFormatException.
				calendar.add(Calendar.DAY_OF_MONTH,
						Integer.parseInt("-" + play_days.getText()));
				int day = Integer.parseInt(play_days.getText().toString());
				// Picks the picture by day count: under 7 bear1, 7 to 14 bear2, 15 to 29 bear3, 30
				// to 59 bear4, 60 or more bear5; 20 days gives bear3.
				if (day < 7)
					bear_image.setImageResource(R.drawable.bear1);
				else if (day < 15)
					bear_image.setImageResource(R.drawable.bear2);
				else if (day < 30)
					bear_image.setImageResource(R.drawable.bear3);
				else if (day < 60)
					bear_image.setImageResource(R.drawable.bear4);
				else
					bear_image.setImageResource(R.drawable.bear5);

				SharedPreferences popBear = getActivity()
						.getSharedPreferences("PopBear", Context.MODE_PRIVATE);
				// Stores the name and the derived start date, not the day count, in the PopBear
				// preferences.
				popBear.edit()
						.putString("usname", usname.getText().toString())
						.putString(
								"days",
								DateFormat.format("yyyy-MM-dd",
										calendar.getTime()).toString())
						.commit();
				name.setText(usname.getText());
				days.setText(play_days.getText());

				bear_layout.setVisibility(View.VISIBLE);
			}
			// Runs whether or not the input passed, so the reminder can follow the bear dialog.
			showRecentActivity();
			break;
		case R.id.dialog_skip:
			bearDialog.cancel();
			showRecentActivity();
			break;
		}
		// Re-enables every navigation target 500 ms after any click, including the ones disabled
		// above, on the main thread that owns the views.
		handler.postDelayed(new Runnable() {
			public void run() {
				timeLine.setClickable(true);
				tradition.setClickable(true);
				event_layout.setClickable(true);
				trip_layout.setClickable(true);
				spot_layout.setClickable(true);
				gift_layout.setClickable(true);
				food_layout.setClickable(true);
				live_layout.setClickable(true);
			}
		}, 500);
	}

	/**
	 * Prefills the dialog with what the page shows, so reopening it edits the current values.
	 */
	private void showBearDialog() {
		usname.setText(name.getText());
		play_days.setText(days.getText());
		bearDialog.show();
	}

	/**
	 * Shows at most one reminder per run: the earliest activity starting within the next seven
	 * days that has not been shown before. Its Id is then saved so later runs skip it.
	 */
	private void showRecentActivity() {
		if (activityHint) {
			// 設定日期
			Date today = Calendar.getInstance().getTime();
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 7);
			Date day7Later = c.getTime();

			// 設定儲存的資料
			SharedPreferences pks = getActivity().getSharedPreferences(
					"UsedPK", Context.MODE_PRIVATE);
			String usedPks = pks.getString("usedPK", "");

			// 設定抓取的日期範圍
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			// Start is compared as yyyy/MM/dd text from today up to, but not including, seven days
			// later. On first use usedPks is empty and the clause reads 'id not in ()', which
			// SQLite accepts as excluding nothing.
			Cursor cursor = db
					.query("cal_activity",
							new String[] { "Id", "Description" },
							"language = " + getString(R.string.language)
									+ " and Start >= \"" + format.format(today)
									+ "\" and Start < \""
									+ format.format(day7Later)
									+ "\" and id not in (" + usedPks + ")",
							null, null, null, "Start");

			// 檢查有沒有符合的活動
			if (cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				String message = cursor.getString(cursor
						.getColumnIndex("Description"));
				// Longer descriptions are cut to 100 characters plus '...', so a 150-character
				// text shows as 103.
				if (message.length() > 100)
					message = message.substring(0, 100) + "...";
				// Kept in a field because the Detail listener reads it only when tapped.
				dialogId = cursor.getString(cursor.getColumnIndex("Id"));

				// 顯示活動提醒
				AlertDialog alert = new AlertDialog.Builder(getActivity())
						.setMessage(message)
						.setPositiveButton(R.string.detail,
								new DialogInterface.OnClickListener() {
									// Opens the reminded activity as a child page, the same way a
									// tap on the event card does.
									public void onClick(DialogInterface dialog,
											int which) {
										DetailFragment recentActivity = new DetailFragment();
										Bundle bundle = new Bundle();
										bundle.putString("id", dialogId);
										bundle.putInt("type", DetailFragment.TYPE_ACTIVITY);
										recentActivity.setArguments(bundle);
										getChildFragmentManager()
												.beginTransaction()
												.addToBackStack("TPEActivity")
												.setCustomAnimations(
														R.anim.right_in,
														R.anim.left_out,
														R.anim.left_in,
														R.anim.right_out)
												.replace(R.id.realcontent,
														recentActivity,
														"TPEActivity").commit();
									}
								})
						.setNegativeButton(R.string.close, null).create();
				alert.show();

				// 儲存在已顯示的活動列表
				if (usedPks.length() > 0)
					usedPks += ",";
				// A comma is added only after the first entry: '' becomes '12', then '12' becomes
				// '12,34', the form the not-in list above expects.
				usedPks += dialogId;
				pks.edit().putString("usedPK", usedPks).commit();
			}
			cursor.close();
			// Cleared even when nothing matched, so the query runs once until onDestroy resets the
			// flag.
			activityHint = false;
		}
	}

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
		this.location = location;
		if (eventCursor.getCount() > 0) {
			try {
				float x1 = Float.parseFloat(eventCursor.getString(eventCursor
						.getColumnIndex("Px")));
				float y1 = Float.parseFloat(eventCursor.getString(eventCursor
						.getColumnIndex("Py")));

				double distanceValue = Math.sqrt(Math.pow(
						x1 - location.getLongitude(), 2)
						+ Math.pow(y1 - location.getLatitude(), 2));
				distance.setText(String.format("%.2f", distanceValue * 100));
			} catch (NullPointerException e) {
				e.getStackTrace();
			}
		} else
			distance.setText("");

		Log.i("location", location.toString());
	}
}
