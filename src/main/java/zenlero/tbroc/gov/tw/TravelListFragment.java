/*
 * Shows a searchable list of places or events from the local SQLite database, filtered by city,
 * keyword and distance from the device's current position. onCreateView builds the screen once,
 * keeps the view for reuse and starts location updates that write the shared volatile location
 * field. The city spinner, the keyword box and the advanced-search handler all call setListDatas,
 * which starts a Loading task. That task waits for a position and builds a WHERE clause from
 * getSelection, the city and the keyword. It queries on a worker thread into backArray, then
 * copies the rows into the adapter's list on the main thread.
 */
package zenlero.tbroc.gov.tw;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import dramevik.tbroc.gov.tw.listitem.CellWithDistanceListAdapter;
import dramevik.tbroc.gov.tw.listitem.Item;
import dramevik.tbroc.gov.tw.listitem.ListCellWithDistance;

import tw.evtalix.dbhandler.DBHelper;

/**
 * Receives location fixes itself, so the latest position is always available to the loading task
 * and to getDistance.
 */
public class TravelListFragment extends Fragment implements LocationListener {

	/**
	 * selection is a comma-separated list of filter codes that getSelection turns into SQL; it is
	 * not SQL itself.
	 */
	String table, selection, orderBy;
	/**
	 * An empty columns[0] is a marker that the loading task replaces with a computed dist
	 * expression on the first load.
	 */
	String[] columns;
	ListView list;
	/**
	 * array backs the list adapter and is changed only in onPostExecute on the main thread;
	 * backArray is refilled on the worker thread and copied over when the load finishes.
	 */
	ArrayList<Item> array, backArray;
	SQLiteDatabase db;
	Cursor cursor;
	AlertDialog noData;
	Button nav_back, nav_icon;
	TextView navTitle;
	View view;
	ImageView advanceSearch;
	Bundle bundle;
	LocationManager lm;
	/**
	 * volatile because onLocationChanged writes it on the main thread while doInBackground polls
	 * it on the worker thread.
	 */
	volatile Location location;
	/**
	 * Chooses how each row's subtext is built and which detail screen a click opens; 6 opens
	 * PublicDetailFragment.
	 */
	int type;

	Spinner selectCity;
	EditText keywordText;

	/**
	 * The background is picked at random from these nine, and the same drawable is passed to the
	 * advanced search screen.
	 */
	final int[] backgrounds = { R.drawable.img1, R.drawable.img2,
			R.drawable.img3, R.drawable.img4, R.drawable.img5, R.drawable.img6,
			R.drawable.img7, R.drawable.img8, R.drawable.img9 };

	/**
	 * Scale between a range value and the Px/Py coordinate units: range 10 gives 10 * 0.009009001
	 * = 0.09009, which the 'D' clause squares to about 0.008116.
	 */
	final float km = 0.009009001f;
	/**
	 * Read by the 'D' clause. It is 10 with no city chosen, 9999 once a city is picked, and
	 * whatever the advanced search sends.
	 */
	float range = 10f;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls so the list and filters survive returning from a
		// detail screen; the else branch reuses it.
		if (view == null) {

			view = inflater.inflate(R.layout.traditional_fragment, null);

			lm = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);
			// Both providers report to onLocationChanged every second with no minimum movement.
			// The updates are removed in onDestroyView and asked for again with the kept view.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
					this);
			// May be null; Loading then waits for onLocationChanged before it queries.
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			bundle = getArguments();

			// The arguments must hold these keys; orderBy and selection go straight into the
			// query.
			type = bundle.getInt("type");
			table = bundle.getString("table");
			selection = bundle.getString("selection");
			columns = bundle.getStringArray("columns");
			orderBy = bundle.getString("orderBy");

			db = DBHelper.getInstance();

			nav_back = (Button) view.findViewById(R.id.nav_back);
			LayoutParams params = nav_back.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);

			nav_icon = (Button) view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);

			navTitle = (TextView) view.findViewById(R.id.nav_title);
			navTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Screen.scaled(40));
			navTitle.setPadding(Screen.scaled(32), 0, 0, 0);
			navTitle.setText(bundle.getInt("navText"));

			// Math.random() is below 1, so the index runs from 0 to 8 and always fits the
			// nine-entry array.
			final int bg_index = (int) (Math.random() * 9f);
			view.findViewById(R.id.list_bg_layout).setBackgroundResource(
					backgrounds[bg_index]);

			selectCity = (Spinner) view.findViewById(R.id.city_spinner);
			params = selectCity.getLayoutParams();
			params.width = Screen.scaled(270);
			ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_item,
					android.R.id.text1,
					getResources().getStringArray(R.array.cities));
			cityAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			view.findViewById(R.id.selection_layout).setPadding(
					Screen.scaled(5), Screen.scaled(5), Screen.scaled(5),
					Screen.scaled(5));

			
			selectCity.setAdapter(cityAdapter);
			selectCity
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 is the first entry of the cities array and means no city
							// filter. Choosing a real city raises range to 9999 so the distance
							// clause hardly limits results, and position 0 restores 10.
							if (position != 0) {
								range = 9999f;
								// The city name is read from the selected row's text, so it
								// matches what the spinner shows.
								setListDatas(((TextView) view
										.findViewById(android.R.id.text1))
										.getText().toString(), keywordText
										.getText().toString());
							} else {
								range = 10f;
								setListDatas(
										"",
										keywordText.getText().toString());
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			keywordText = (EditText) view.findViewById(R.id.keyword_text);
			params = keywordText.getLayoutParams();
			params.width = Screen.scaled(270);
			keywordText.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_ENTER) {
						// Same city choice as the spinner, but range is left as it is.
						if (selectCity.getSelectedItemPosition() != 0) {
							setListDatas(
									((TextView) selectCity.getSelectedView()
											.findViewById(android.R.id.text1))
											.getText().toString(),
									keywordText.getText().toString());
						} else {
							setListDatas("", keywordText
									.getText().toString());
						}

						// Hides the keyboard, and returning true consumes the Enter press.
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return true;
					}
					return false;
				}
			});
			keywordText
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Hides the keyboard when the box loses focus.
							if (!hasFocus) {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0);
							}
						}
					});

			advanceSearch = (ImageView) view.findViewById(R.id.advanced_search);
			advanceSearch.setVisibility(View.VISIBLE);
			params = advanceSearch.getLayoutParams();
			params.width = Screen.scaled(64);
			params.height = Screen.scaled(47);
			advanceSearch.setPadding(0, 0, Screen.scaled(10), 0);
			advanceSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Handing over this fragment's handler lets the advanced search send its
					// filters back to handleMessage.
					final AdvancedSearchFragment fragment = new AdvancedSearchFragment();
					fragment.handler = handler;

					final Bundle bundle = new Bundle();
					bundle.putInt("background", backgrounds[bg_index]);

					fragment.setArguments(bundle);

					// Replaces the parent fragment's content area and adds it to the back stack,
					// so Back returns here and the kept view is reused.
					getParentFragment()
							.getChildFragmentManager().beginTransaction()
							.addToBackStack("AdvanceSearch")
							.setCustomAnimations(R.anim.right_in,
									R.anim.left_out, R.anim.left_in,
									R.anim.right_out)
							.replace(R.id.realcontent, fragment, "AdvanceSearch")
							.commit();
				}
			});

			list = (ListView) view.findViewById(R.id.listview);

			array = new ArrayList<Item>();
			backArray = new ArrayList<Item>();

			final CellWithDistanceListAdapter adapter = new CellWithDistanceListAdapter(
					getActivity(), array);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final Bundle bundle = new Bundle();

					// The clicked row's tag is sent on as the item id.
					if (type == 6) { // public travel entries

						final PublicDetailFragment publicDetail = new PublicDetailFragment();
						bundle.putString("id", (String) view.getTag());

						publicDetail.setArguments(bundle);

						getParentFragment()
								.getChildFragmentManager()
								.beginTransaction()
								.addToBackStack("TravelsToPublicDetail")
								.setCustomAnimations(R.anim.right_in,
										R.anim.left_out, R.anim.left_in,
										R.anim.right_out).replace(R.id.realcontent, publicDetail,
										"TravelsToPublicDetail").commit();
					} else {
						final DetailFragment fragment = new DetailFragment();
						bundle.putString("id", (String) view.getTag());
						// DetailFragment also gets type so it knows which kind of record it is
						// showing.
						bundle.putInt("type", type);

						fragment.setArguments(bundle);

						getParentFragment()
								.getChildFragmentManager()
								.beginTransaction()
								.addToBackStack("TravelsToDetail")
								.setCustomAnimations(R.anim.right_in,
										R.anim.left_out, R.anim.left_in,
										R.anim.right_out).replace(R.id.realcontent, fragment,
										"TravelsToDetail").commit();
					}
				}

			});
			// When this key is present, the filter bar is hidden and the list loads at once with
			// no city or keyword.
			if (bundle.containsKey("New_TopicEventFragment")) {
				LinearLayout selectionLayout = (LinearLayout) view
						.findViewById(R.id.selection_layout);
				selectionLayout.setVisibility(View.GONE);

				setListDatas("", "");
			}
		} else {
			// A view can have only one parent, so it is detached from the old container before
			// being returned again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			// onDestroyView stopped the updates.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
					this);
		}
		return view;
	}

	/**
	 * Expects a map with "distance", "city" and "keyword"; distance must parse as a float or
	 * parseFloat throws. For activities, selection is replaced and stays replaced for later loads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) msg.obj;
			if (type == DetailFragment.TYPE_ACTIVITY) {
				selection = "Language,Distance";
			}
			range = Float.parseFloat(map.get("distance"));
			setListDatas(map.get("city"), map.get("keyword"));
		};
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops both providers' updates registered in onCreateView.
		lm.removeUpdates(this);
	}

	public void setListDatas(String city, String keyword) {
		// getProviders(true) lists only enabled providers; with none, the user gets a toast and
		// nothing loads.
		if (lm.getProviders(true).size() == 0) { // there is no providers

			Toast.makeText(getActivity(), getString(R.string.location_fail_message),
					Toast.LENGTH_SHORT).show();
		} else {

			// Each call starts a new task with the city and keyword as its two parameters.
			new Loading().execute(city, keyword);
		}
	}

	/**
	 * Joins clauses with " and ", choosing each by the code's first letter. Example: "L,D,G:>=3"
	 * with range 10 gives "language=<language string> and dist<0.008116... and cast(Grade as
	 * int)>=3". For G and H, the part after the colon must carry its own comparison operator.
	 */
	private String getSelection(final String selectionCode) {
		StringBuilder sb = new StringBuilder();
		final String[] codes = selectionCode.split(",");

		for (int i = 0; i < codes.length; i++) {
			final String temp = codes[i];
			String[] tempCode;
			if (i != 0)
				sb.append(" and ");
			switch (temp.charAt(0)) {// "L":language
										// "D":distance
										// "G":grade
										// "F":typeName
										// "N":name
										// "P":publicType
										// "H":HlType

			case 'L':
				sb.append("language="
						+ getString(R.string.language));
				break;
			case 'F':
				tempCode = temp.split(":");
				// The unknown-type label matches rows whose typeName is null instead of comparing
				// text.
				if (tempCode[1].equals(getString(R.string.unknow_type)))
					sb.append("typeName is null");
				else
					sb.append("typeName='" + tempCode[1] + "'");
				break;
			case 'D':
				// dist is the squared-difference alias built into columns[0], so the limit is
				// squared too.
				sb.append("dist<" + Math.pow(range * km, 2));
				break;
			case 'P':
				tempCode = temp.split(":");

				sb.append("publicType=" + tempCode[1]);
				break;
			case 'N':
				tempCode = temp.split(":");
				sb.append("(Name like '%" + tempCode[1]
						+ "%' or Description like '%" + tempCode[1] + "%')");
				break;
			case 'G':
				tempCode = temp.split(":");
				sb.append("cast(Grade as int)" + tempCode[1]);
				break;
			case 'H':
				tempCode = temp.split(":");
				sb.append("cast(HlType as int)" + tempCode[1]);
				break;
			}

		}
		Log.i("Test", sb.toString());
		return sb.toString();
	}

	private float getDistance(final String lat, final String lng) {

		// Callers pass Py as lat and Px as lng, matching the dist expression where Px is paired
		// with longitude.
		float latitude = Float.parseFloat(lat);

		float longtitude = Float.parseFloat(lng);

		// Dividing by km undoes the scaling used by the 'D' clause. Example: a longitude offset of
		// 0.09009 with no latitude offset gives 10. The reference point is the location field, as
		// for the list's dist column.
		double _distance = Math.sqrt(Math.pow(
				(longtitude - location.getLongitude())
						/ km, 2)
				+ Math.pow(
						(latitude - location
								.getLatitude()) / km, 2));

		return (float) _distance;
	}

	/**
	 * Each instance runs once; a dialog is shown before the query and dismissed when the rows are
	 * published.
	 */
	class Loading extends AsyncTask<String, Integer, Boolean> {
		ProgressDialog progress;

		public Loading() {
			// If constructing with this fragment's activity throws NullPointerException, the
			// parent fragment's activity is used instead.
			try {
				progress = new ProgressDialog(getActivity());
			}
			catch (NullPointerException npe) {
				progress = new ProgressDialog(getParentFragment().getActivity());
			}
			finally {
				if (progress == null) {
					progress = new ProgressDialog(getActivity());
				}
			}
				// Cancelling the dialog cancels the task, which the location wait loop checks
				// through isCancelled.
				progress.setCancelable(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Loading.this.cancel(true);
					}
				});
				progress.setMessage(getString(R.string.loading2));
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Blocks the worker thread until onLocationChanged or the fallback below supplies a
			// position. The dist expression and getDistance both need one. Cancelling the dialog
			// ends the wait.
			while (location == null) {
				if (isCancelled())
					return false;
				SystemClock.sleep(100);
			}
			// city and keyword are reassigned below from user text to SQL fragments or empty
			// strings.
			String city = params[0];
			String keyword = params[1];
			StringBuilder cityClause = new StringBuilder();
			StringBuilder keywordClause = new StringBuilder();
			// Each comma-separated city becomes a like test, ORed together. Example: "A,B" gives "
			// and ( rtrim(CityName) like '%A%' or rtrim(CityName) like '%B%' ) ". For activities
			// only the first three characters of each name are matched.
			if (!city.equals("")) {
				cityClause.append(" and ( ");
				final String[] cities = city.split(",");
				for (int i = 0; i < cities.length; i++) {
					if (i > 0)
						cityClause.append(" or ");
					if (type == DetailFragment.TYPE_ACTIVITY)
						cityClause.append("rtrim(CityName) like '%"
								+ cities[i].substring(0, 3) + "%'");
					else
						cityClause.append("rtrim(CityName) like '%"
								+ cities[i] + "%'");
					if (type == DetailFragment.TYPE_ACTIVITY) {
						Log.i("@@@", cities[i].substring(0, 2));
					}
				}
				city = cityClause.append(" ) ").toString();
			}

			// Text that is empty or only spaces adds no clause. Otherwise it splits on spaces and
			// ORs the words. Example: "tea shop" gives " and ( name like '%tea%' or name like
			// '%shop%' ) ".
			if (!keyword.replace(" ", "").equals("") && keyword != null) { // keyword
																			// query
				keywordClause.append(" and ( ");
				final String[] keywords = keyword.split(" ");
				for (int i = 0; i < keywords.length; i++) {
					if (i > 0)
						keywordClause.append(" or ");
					// quotes are doubled so typed text stays inside the literal
					keywordClause.append("name like '%" + keywords[i].replace("'", "''") + "%'");
				}
				keyword = keywordClause.append(" ) ").toString();
			} else {
				keyword = "";
			}
			// After the first load columns[0] is no longer empty, so later loads by this fragment
			// keep the dist expression built from the position at that time.
			if (columns[0].equals("")) { // for distance query

				while(location==null);

				try {
					// Locale.US keeps a dot as the decimal separator. Example: longitude 121.5 and
					// latitude 25.0 give
					// "((Px-121.500000)*(Px-121.500000)+(Py-25.000000)*(Py-25.000000)) as dist".
					columns[0] = String
							.format(Locale.US, "((Px-%f)*(Px-%f)+(Py-%f)*(Py-%f)) as dist",
									location.getLongitude(),
									location.getLongitude(),
									location.getLatitude(),
									location.getLatitude());
				}catch(NullPointerException npe){
					// Keeps asking the first enabled provider for its last known position until
					// one is returned.
					do {
					location = lm.getLastKnownLocation(lm.getProviders(true)
							.get(0));
					}while(location==null);
					columns[0] = String
							.format(Locale.US, "((Px-%f)*(Px-%f)+(Py-%f)*(Py-%f)) as dist",
									location.getLongitude(),
									location.getLongitude(),
									location.getLatitude(),
									location.getLatitude());
				}catch(SQLiteException se){
					if(db==null){
						db = DBHelper.getInstance();
					}
					columns[0] = String
					.format(Locale.US, "((Px-%f)*(Px-%f)+(Py-%f)*(Py-%f)) as dist",
							location.getLongitude(),
							location.getLongitude(),
							location.getLatitude(),
							location.getLatitude());
				}

			}

			// The selection clauses come first because the city and keyword fragments begin with "
			// and ". An SQLiteException leads to one retry, after the database is fetched again if
			// db is null.
			try{
			cursor = db.query(table, columns,
					getSelection(selection) + city + keyword, null, null,
					null, orderBy);}catch(SQLiteException se){
						if(db==null){
							db = DBHelper.getInstance();
						}
						cursor = db.query(table, columns,
								getSelection(selection) + city + keyword, null, null,
								null, orderBy);
					}
			// Only backArray is touched here, so the adapter's list is not changed off the main
			// thread.
			backArray.clear();

			while (cursor.moveToNext()) {
				String subtext = "";
				float dist = -1;
				switch (type) {
				// Activities show DateRange, or "Start - End" when it is null or blank, and keep
				// dist at -1.
				case DetailFragment.TYPE_ACTIVITY:
					if (!cursor.isNull(cursor.getColumnIndex("DateRange"))) {
						String temp = cursor.getString(cursor
								.getColumnIndex("DateRange"));
						if (temp.replace(" ", "").equals("")) {
							subtext = cursor.getString(cursor
									.getColumnIndex("Start"))
									+ " - "
									+ cursor.getString(cursor
											.getColumnIndex("End"));
						} else {
							subtext = temp;
						}
					} else {
						subtext = cursor.getString(cursor
								.getColumnIndex("Start"))
								+ " - "
								+ cursor.getString(cursor.getColumnIndex("End"));
					}
					break;
				// Other types show the address and a distance worked out from the row's Py and Px.
				case DetailFragment.TYPE_SPOT:
					subtext = cursor.getString(cursor
							.getColumnIndex("address"));
					dist = getDistance(
							cursor.getString(cursor.getColumnIndex("Py")),
							cursor.getString(cursor.getColumnIndex("Px")));
					break;
				case DetailFragment.TYPE_GIFT:
					subtext = cursor.getString(cursor
							.getColumnIndex("address"));
					dist = getDistance(
							cursor.getString(cursor.getColumnIndex("Py")),
							cursor.getString(cursor.getColumnIndex("Px")));
					break;
				case DetailFragment.TYPE_FOOD:

					subtext = cursor.getString(cursor
							.getColumnIndex("address"));
					dist = getDistance(
							cursor.getString(cursor.getColumnIndex("Py")),
							cursor.getString(cursor.getColumnIndex("Px")));
					break;
				case DetailFragment.TYPE_LIVE:
					subtext = cursor.getString(cursor
							.getColumnIndex("address"));
					dist = getDistance(
							cursor.getString(cursor.getColumnIndex("Py")),
							cursor.getString(cursor.getColumnIndex("Px")));
					break;
				case 6:
					subtext = cursor.getString(cursor
							.getColumnIndex("address"));
					dist = getDistance(
							cursor.getString(cursor.getColumnIndex("Py")),
							cursor.getString(cursor.getColumnIndex("Px")));
					break;
				}

				// getColumnIndex returns -1 when the query has no imageUrl column, and the row
				// then gets a null image.
				if (cursor.getColumnIndex("imageUrl") != -1) {
					backArray.add(new ListCellWithDistance(cursor.getString(cursor
							.getColumnIndex("name")), subtext, cursor
							.getString(cursor.getColumnIndex("imageUrl")),
							cursor.getString(cursor.getColumnIndex("id")), dist));
				} else {
					backArray.add(new ListCellWithDistance(cursor.getString(cursor
							.getColumnIndex("name")), subtext, null, cursor
							.getString(cursor.getColumnIndex("id")), dist));
				}
			}

			cursor.close();
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the adapter's list can be replaced and the adapter
			// notified here.
			progress.dismiss();
			array.clear();

			array.addAll(backArray);
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			// With no rows, a dialog says nothing was found; its button only closes it.
			if (array.size() == 0) {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.found_no_data)
						.setCancelable(false)
						.setNeutralButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			}

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Called on the main thread that registered the updates; the volatile write makes the new
		// position visible to the waiting worker.
		this.location=location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
