/*
 * Lists calendar activities from the local SQLite database, filtered by a city picked in a spinner
 * and a keyword typed in a text field, and opens a detail page when a row is tapped. onCreateView
 * builds the view only once and keeps it in a field, so later calls just detach it and return it.
 * The spinner listener and the Enter key both call setListDatas. That method builds the query,
 * sorts the rows into four groups by date, and refills the shared array that the list adapter
 * reads. When Screen.haveInternet reports a connection, an ad cell goes first in the list.
 */
package zenlero.tbroc.gov.tw;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import dramevik.tbroc.gov.tw.listitem.CellWithDistanceListAdapter;
import dramevik.tbroc.gov.tw.listitem.Item;
import dramevik.tbroc.gov.tw.listitem.ListAdView;
import dramevik.tbroc.gov.tw.listitem.ListCellWithDistance;

import tw.evtalix.dbhandler.DBHelper;

public class TraditionalFragment extends Fragment {

	View view;
	ViewPager adpager;
	/**
	 * Nine entries, matching the multiplier used when a background is picked at random in
	 * onCreateView.
	 */
	final int[] backgrounds = { R.drawable.img1, R.drawable.img2,
			R.drawable.img3, R.drawable.img4, R.drawable.img5,
			R.drawable.img6, R.drawable.img7, R.drawable.img8,
			R.drawable.img9 };
	Button nav_back, nav_icon;
	TextView navTitle;
	Spinner selectCity;
	EditText keywordText;
	ListView list;
	ArrayList<Item> array;
	SQLiteDatabase db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view survives the fragment being put on the back stack, so its controls and loaded
		// list are reused rather than rebuilt.
		if (view == null) {
			view = inflater.inflate(R.layout.traditional_fragment, null);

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
			navTitle.setText(R.string.nav_traditional);

			// Math.random() is below 1, so the product is below 9 and the cast truncates it to an
			// index from 0 to 8.
			int bg_index = (int) (Math.random() * 9);
			view.findViewById(R.id.list_bg_layout).setBackgroundResource(
					backgrounds[bg_index]);

			view.findViewById(R.id.selection_layout).setPadding(
					Screen.scaled(5),
					Screen.scaled(5),
					Screen.scaled(5),
					Screen.scaled(5));

			selectCity = (Spinner) view.findViewById(R.id.city_spinner);
			params = selectCity.getLayoutParams();
			params.width = Screen.scaled(270);
			params.height = Screen.scaled(72);

			ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					android.R.id.text1, getResources().getStringArray(
							R.array.cities));
			cityAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			selectCity.setAdapter(cityAdapter);
			selectCity
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 passes an empty city, which setListDatas turns into no
							// city clause. Any other position passes the text shown by the
							// selected item.
							if (position != 0)
								setListDatas(
										((TextView) view
												.findViewById(android.R.id.text1))
												.getText().toString(),
										keywordText.getText().toString());
							else
								setListDatas("", keywordText.getText()
										.toString());
						};

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						};
					});

			keywordText = (EditText) view.findViewById(R.id.keyword_text);
			params = keywordText.getLayoutParams();
			params.width = Screen.scaled(270);
			params.height = Screen.scaled(72);

			keywordText.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_ENTER) {
						// Same choice as in the spinner listener, so a search by Enter keeps the
						// current city filter.
						if (selectCity.getSelectedItemPosition() != 0)
							setListDatas(
									((TextView) selectCity.getSelectedView()
											.findViewById(android.R.id.text1))
											.getText().toString(),
									keywordText.getText().toString());
						else
							setListDatas("", keywordText.getText().toString());

						// Hides the keyboard once the search has run. Returning true consumes the
						// Enter press, so the EditText never receives it.
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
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
							if (!hasFocus) {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0);
							}
						}
					});

			list = (ListView) view.findViewById(R.id.listview);
			array = new ArrayList<Item>();
			CellWithDistanceListAdapter adapter = new CellWithDistanceListAdapter(
					getActivity(), array);
			list.setAdapter(adapter);

			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The ad cell, first with a connection, opens no detail.
					if (!(array.get(position) instanceof ListAdView)) {
						DetailFragment fragment = new DetailFragment();
						Bundle bundle = new Bundle();
						// The activity id is read from the tapped row view's tag as a String, so
						// the adapter's views must carry it there.
						bundle.putString("id", (String) view.getTag());
						bundle.putInt("type", DetailFragment.TYPE_ACTIVITY);
						fragment.setArguments(bundle);
						// The detail page replaces this one inside the parent fragment's
						// container. The back stack entry lets Back return here, where the kept
						// view is shown again.
						getParentFragment().getChildFragmentManager()
								.beginTransaction()
								.addToBackStack("TraditionalToDetail")
								.setCustomAnimations(R.anim.right_in,
										R.anim.left_out, R.anim.left_in,
										R.anim.right_out)
								.replace(R.id.realcontent, fragment, "TraditionalToDetail")
								.commit();
					}
				}
			});

			// First load, with no city and no keyword.
			setListDatas("", "");
		} else {
			// A view can have only one parent, so the kept view must leave its old container
			// before it is returned to be attached again.
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null)
				viewGroup.removeView(view);
		}

		return view;
	}

	/**
	 * The city and keyword parameters are overwritten with SQL clause text. Empty input stays
	 * empty, so the concatenation adds nothing. For example, city Taipei becomes " and
	 * rtrim(CityName) like '%Taipei%'". sqlEscapeString quotes the pattern and doubles any single
	 * quotes inside it.
	 */
	public void setListDatas(String city, String keyword) {
		if (!city.equals(""))
			city = " and rtrim(CityName) like "
					+ DatabaseUtils.sqlEscapeString("%" + city + "%");
		// Spaces are stripped from the keyword before matching, so "night market" searches for
		// "%nightmarket%". A keyword made only of spaces adds no clause.
		if (!keyword.replace(" ", "").equals(""))
			keyword = " and title like "
					+ DatabaseUtils.sqlEscapeString("%" + keyword.replace(" ", "") + "%");
		Calendar c = Calendar.getInstance();
		// Today as a yyyyMMdd integer, so plain integer comparison orders dates. Dividing by 10000
		// leaves just the year.
		int today = Integer.parseInt(DateFormat.format("yyyyMMdd",
				c.getTime()).toString());
		// Month is 1 to 12.
		int month = c.get(Calendar.MONTH) + 1;
		// The select is passed as the table name of db.query, so it acts as a subquery. The
		// language string resource goes into the SQL unquoted.
		String tableName = "(select Name as title, pic1IconUrl as imageUrl, Id as id, Start, End, DateRange from cal_activity where language="
				+ getString(R.string.language)
				+ city
				+ keyword
				+ " order by start asc)";
		// Grouping by title returns one row per title, even when several activities share it.
		Cursor cursor = db.query(tableName, null, null, null, "title", null,
				"Start ASC");
		
		ArrayList<ListCellWithDistance> thisMonth = new ArrayList<ListCellWithDistance>();
		ArrayList<ListCellWithDistance> notEnd = new ArrayList<ListCellWithDistance>();
		ArrayList<ListCellWithDistance> notStart = new ArrayList<ListCellWithDistance>();
		ArrayList<ListCellWithDistance> end = new ArrayList<ListCellWithDistance>();
		while (cursor.moveToNext()) {
			String subtext;
			// The DateRange text is used when it is present and not blank. Otherwise the text is
			// built from Start and End, each converted by exchangeDate.
			if (!cursor.isNull(cursor.getColumnIndex("DateRange"))) {
				String temp = cursor.getString(cursor
						.getColumnIndex("DateRange"));
				if (!temp.replace(" ", "").equals(""))
					subtext = temp;
				else {
					subtext = exchangeDate(cursor.getString(cursor
							.getColumnIndex("Start")))
							+ " - "
							+ exchangeDate(cursor.getString(cursor
									.getColumnIndex("End")));
				}
			} else {
				subtext = exchangeDate(cursor.getString(cursor
						.getColumnIndex("Start")))
						+ " - "
						+ exchangeDate(cursor.getString(cursor
								.getColumnIndex("End")));
			}
			// Start and End must be numeric year/month/day strings split by slashes. Removing the
			// slashes gives an integer comparable with today, and the second field is the start
			// month. Any other format makes parseInt throw.
			int startDay = Integer.parseInt(cursor.getString(
					cursor.getColumnIndex("Start")).replace("/", ""));
			int endDay = Integer.parseInt(cursor.getString(
					cursor.getColumnIndex("End")).replace("/", ""));
			int startMonth = Integer.parseInt(cursor
					.getString(cursor.getColumnIndex("Start")).split("/")[1]);
			// Checks run in order: ended first, then started in the current month of this year, then
			// not yet started. Whatever remains is still running.
			if (endDay < today) {
				end.add(new ListCellWithDistance(cursor.getString(cursor
						.getColumnIndex("title")), subtext, cursor
						.getString(cursor.getColumnIndex("imageUrl")), cursor
						.getString(cursor.getColumnIndex("id"))));
			}
			else if (startMonth == month && startDay / 10000 == today / 10000) {
				thisMonth.add(new ListCellWithDistance(cursor.getString(cursor
						.getColumnIndex("title")), subtext, cursor
						.getString(cursor.getColumnIndex("imageUrl")), cursor
						.getString(cursor.getColumnIndex("id"))));
			} else if (startDay > today) {
				notStart.add(new ListCellWithDistance(cursor.getString(cursor
						.getColumnIndex("title")), subtext, cursor
						.getString(cursor.getColumnIndex("imageUrl")), cursor
						.getString(cursor.getColumnIndex("id"))));
			} else {
				notEnd.add(new ListCellWithDistance(cursor.getString(cursor
						.getColumnIndex("title")), subtext, cursor
						.getString(cursor.getColumnIndex("imageUrl")), cursor
						.getString(cursor.getColumnIndex("id"))));
			}
		}
		cursor.close();
		// The array is cleared and refilled in place, not replaced, because the adapter holds this
		// same list; notifyDataSetChanged then redraws it.
		array.clear();
		// The ad cell sits at position 0 only when connected, which is why onItemClick tests each
		// item's type instead of its position.
		if (Screen.haveInternet(getActivity()))
			array.add(new ListAdView(0));
		array.addAll(thisMonth);
		array.addAll(notEnd);
		array.addAll(notStart);
		array.addAll(end);
	
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Turns a slash-separated date into yyyy/MM/dd. java.sql.Date.valueOf needs dashes, so the
	 * slashes are swapped first, and it throws IllegalArgumentException on text that does not
	 * parse.
	 */
	private String exchangeDate(String dateString) {
		Calendar c = Calendar.getInstance();
		c.setTime(Date.valueOf(dateString.replace("/", "-")));
		// Language "1" shows Minguo calendar years
		if(getString(R.string.language).equals("1"))
			c.add(Calendar.YEAR, -1911);
		return DateFormat.format("yyyy/MM/dd", c).toString();
	}
	
	
}
