/*
 * Builds a twelve-month timeline of activities from the local SQLite table cal_activity, with one
 * row of blocks per month starting at the current month, after an ad view when the device is
 * online. Filter choices (nature, type, area) live in three index fields. Tapping the title opens
 * ConditionFragment, which is handed this fragment's handler and reports new choices back through
 * it. The handler turns those choices into a SQL prefix stored in selection, which only takes
 * effect the next time onCreateView runs. Tapping a block opens DetailFragment with that block's
 * id.
 */
package zenlero.tbroc.gov.tw;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

import dramevik.tbroc.gov.tw.listitem.ListAdView;
import dramevik.tbroc.gov.tw.listitem.TimeLineBlockItem;
import dramevik.tbroc.gov.tw.listitem.TimeLineItem;
import dramevik.tbroc.gov.tw.listitem.TimeLineItemInterface;

import tw.evtalix.dbhandler.DBHelper;

public class TimeLIneFragment extends Fragment {

	LinearLayout scrollLayout;
	TextView navTitle;
	Button nav_icon;
	View view;
	ImageView left_icon, search_image;
	FrameLayout timeline_title_layout;

	ArrayList<TimeLineItemInterface> arrayList;
	
	SQLiteDatabase db;

	/**
	 * Format arguments in order: the month number (which picks the monthN column), the language
	 * string, and a lower and an upper bound for the sum of the start and end year prefixes. The
	 * handler's selection is put in front of this, so it must be empty or end with " and ".
	 */
	String originSelection = "month%d>0 and Language=%s and substr(start, 0, 5) + substr(end, 0, 5) between %d and %d";
	String selection = "";
	/**
	 * Label arrays indexed by the select* fields; the title and the handler read them with those
	 * indices, so the indices must stay within each array.
	 */
	String[] areas, types, natures;
	String titleFormat = "[%s + %s + %s]";
	/**
	 * The defaults 0, 5 and 2 are exactly the values the handler treats as no filter for type,
	 * area and nature.
	 */
	int selectType = 0;
	int selectArea = 5;
	int selectNature = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = DBHelper.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		areas = getResources().getStringArray(R.array.areas);
		types = getResources().getStringArray(R.array.types);
		natures = getResources().getStringArray(R.array.natures);
		// The inflated view is kept across calls, so header sizing and the title listener are set
		// up once. Later calls detach it from its old parent first, because a view that still has
		// a parent cannot be added to another.
		if (view == null) {
			view = inflater.inflate(R.layout.timeline_fragment, null);
			Log.i("Create View", "Create View");

			left_icon = (ImageView) view.findViewById(R.id.nav_back);
			ViewGroup.LayoutParams params = left_icon.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);

			search_image = (ImageView) view.findViewById(R.id.search_image);
			params = search_image.getLayoutParams();
			params.width = Screen.scaled(370);
			params.height = Screen.scaled(100);

			nav_icon = (Button) view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);

			navTitle = (TextView) view.findViewById(R.id.nav_title);
			navTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(30));
			navTitle.setPadding(Screen.scaled(32), 0, 0, 0);
			navTitle.setText(String.format(titleFormat, natures[selectNature], types[selectType], areas[selectArea]));

			scrollLayout = (LinearLayout) view
					.findViewById(R.id.timeline_scroll);

			timeline_title_layout = (FrameLayout) view
					.findViewById(R.id.timeline_title_layout);

			timeline_title_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ConditionFragment fragment = new ConditionFragment();
					fragment.handler = handler;
					Bundle bundle = new Bundle();
					bundle.putInt("type", selectType);
					bundle.putInt("area", selectArea);
					bundle.putInt("nature", selectNature);
					fragment.setArguments(bundle);
					getParentFragment()
							.getChildFragmentManager()
							.beginTransaction()
							.addToBackStack("Condition")
							.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
							.replace(R.id.realcontent, fragment, "Condition")
							.commit();
				}
			});
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		
		// The timeline content is rebuilt on every call, so whatever selection the handler last
		// stored is applied each time the view is recreated.
		scrollLayout.removeAllViews();
		if (Screen.haveInternet(getActivity())) {
			scrollLayout.addView(new ListAdView(10).getView(getActivity()
					.getLayoutInflater(), scrollLayout));
		}
		int monthToday, yearToday, month, year;
		Calendar c = Calendar.getInstance();
		monthToday = c.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based; adding one gives 1 to 12, matching the monthN column names
		// and the odd/even image choice.
		monthToday = monthToday + 1;
		yearToday = c.get(Calendar.YEAR);
		month = monthToday;
		year = yearToday;
		int loopcount = 0;
		// Walks twelve consecutive months from the current one, wrapping from 12 to 1 and adding a
		// year. For example, starting in month 11 of year Y gives months 11 and 12 of Y, then 1 to
		// 10 of Y+1.
		for(int i = 0; i < 12; i++){
			if (i > 0) {
				month = month + 1;
				if (month > 12) {
					month = 1;
					year = year + 1;
				}
			}
			
			// The bounds apply to the sum of the start and end years. On the first pass year
			// equals yearToday Y, so sums 2Y to 2Y+1 pass: activities within Y, or running from Y
			// into Y+1. After wrapping to Y+1 the range becomes 2Y+1 to 2Y+3.
			int yearBegin = yearToday + year;
			int yearEnd = year + year + 1;

			Cursor cursor = db.query(
					"cal_activity",
					new String[] { "Id as id", "Name as name", "DateRange",
							"Start as start", "End as end",
							"custom1pic1Url as imageUrl1",
							"custom2pic1Url as imageUrl2"},
							selection +  String.format(originSelection, month,
							getString(R.string.language), yearBegin,
							yearEnd), null, null, null, "month"+month+" ASC, Start ASC");
			if(cursor.getCount() > 0){
				ArrayList<TimeLineItemInterface> datas = new ArrayList<TimeLineItemInterface>();
				while (cursor.moveToNext()) {
					String imageURL = "";
					// Odd months read imageUrl1 and even months read imageUrl2.
					switch (month % 2) {
					case 0:
						imageURL = cursor.getString(cursor.getColumnIndex("imageUrl2"));
						break;
					default:
						imageURL = cursor.getString(cursor.getColumnIndex("imageUrl1"));
						break;
					}

					String dateString = "";
					if (cursor.isNull(cursor.getColumnIndex("DateRange"))) {
						dateString = "";
					} else {
						dateString = cursor.getString(cursor
								.getColumnIndex("DateRange"));
					}
					// A DateRange that is null, empty or only spaces is replaced by start and end,
					// each with its first five characters dropped, joined by " - ".
					if (dateString.replace(" ", "").equals("")) {
						dateString = cursor.getString(
								cursor.getColumnIndex("start")).substring(5)
								+ " - "
								+ cursor.getString(cursor.getColumnIndex("end"))
										.substring(5);
					}

					datas.add(new TimeLineBlockItem(cursor.getString(cursor
							.getColumnIndex("id")), cursor.getString(cursor
							.getColumnIndex("name")), dateString, imageURL,
							loopcount, pagerClick));
				}
				// loopcount counts only months that returned rows, so it is the position among
				// displayed month rows. Every block in that month was given the same value before
				// the increment here.
				scrollLayout.addView(new TimeLineItem(datas,
							pagerClick).getView(getActivity()
							.getLayoutInflater(), loopcount++, scrollLayout,
							month));
			}
			// Runs whether or not rows were found; a month with no rows adds nothing to the
			// layout.
			cursor.close();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The tutorial dialog appears only while the "first" flag is missing or true. The flag is
		// written right after showing, so the dialog appears once even if the user never taps it.
		SharedPreferences preference = getActivity().getSharedPreferences("toturial", Context.MODE_PRIVATE);
		if(preference.getBoolean("first", true)){
			final Dialog dialog = new Dialog(getActivity(), R.style.DialogNoWindowBG);
			dialog.setContentView(R.layout.timeline_tutorial_dialog);
			// Not cancelable, so only a tap on the tutorial image dismisses it.
			dialog.setCancelable(false);
			dialog.findViewById(R.id.tutorial_image).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			preference.edit().putBoolean("first", false).commit();
		}
	}

	/**
	 * Receives the filter chosen in ConditionFragment: what is the nature index, arg1 the type
	 * index and arg2 the area index. It updates the title at once but only rebuilds selection; the
	 * list itself changes on the next onCreateView.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			selectNature = msg.what;
			selectType = msg.arg1;
			selectArea = msg.arg2;

			navTitle.setText(String.format(titleFormat, natures[selectNature], types[selectType], areas[selectArea]));

			// Each non-default index adds one clause ending in " and ". Nature and area are stored
			// one-based, so nature index 0 becomes sortType=1. Type is matched as a substring of
			// theme, so index 3 gives theme like '%3%'.
			String nature = selectNature != 2 ? "sortType="
					+ (selectNature + 1) + " and " : "";
			String type = selectType != 0 ? "theme like '%" + selectType
					+ "%' and " : "";
			String area = selectArea != 5 ? "area=" + (selectArea + 1)
					+ " and " : "";
			selection = nature + type + area;
		}
	};

	View.OnClickListener pagerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked block's tag must hold the activity id as a String, or this cast fails.
			String id = (String) v.getTag();
			DetailFragment fragment = new DetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putInt("type", DetailFragment.TYPE_ACTIVITY);
			fragment.setArguments(bundle);
			getParentFragment()
					.getChildFragmentManager()
					.beginTransaction()
					.addToBackStack("TimeLineEventDetail")
					.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, fragment, "TimeLineEventDetail")
					.commit();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Get an instance of the GoogleAnalytics object.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());

		// Hits are held on the device and dispatched every 1800 seconds.
		analytics.setLocalDispatchPeriod(1800);
		// Get tracker.
        Tracker t = analytics.newTracker(getString(R.string.ga_trackingId));
        t.enableExceptionReporting(true);
        t.enableAdvertisingIdCollection(true);
        t.enableAutoActivityTracking(true);
        t.setScreenName("TimeLine");
		// Sends one event hit carrying the screen name set above, with no category or action.
		t.send(new HitBuilders.EventBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
}
