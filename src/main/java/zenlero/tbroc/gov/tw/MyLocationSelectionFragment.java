/*
 * Lists the kinds of places as checkable rows so the user picks which ones MyLocationFragment
 * shows. The first checks come from the "checks" boolean array argument, and each tap flips both
 * the row and that array. When the view is destroyed, the names of checked rows are joined and
 * sent through handler, so handler must be set before the view goes away. The view is built once
 * and reused on later calls.
 */
package zenlero.tbroc.gov.tw;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import dramevik.tbroc.gov.tw.listitem.ListCheckBoxItem;

public class MyLocationSelectionFragment extends Fragment {
	ListView listview;
	View view;
	Button nav_back, nav_icon;
	TextView nav_title;
	ArrayList<ListCheckBoxItem> array;
	CheckBoxListAdapter adapter;
	boolean[] selection;
	public String result;
	/**
	 * Set by MyLocationFragment before the fragment is shown; onDestroyView sends on it without a
	 * null check.
	 */
	public Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.list_fragment, null);
			listview = (ListView) view.findViewById(R.id.list);
			nav_back = (Button) view.findViewById(R.id.nav_back);
			ViewGroup.LayoutParams params = nav_back
					.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);
			nav_title = (TextView) view.findViewById(R.id.nav_title);
			nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Screen.scaled(45));
			nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
			nav_title.setText(R.string.nav_search_selection);
			nav_icon = (Button) view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);
			// Math.random() * 9 truncates to 0 through 8, one index into the nine backgrounds.
			int bg = (int) (Math.random() * 9);
			view.findViewById(R.id.list_bg_layout).setBackgroundResource(
					backgrounds[bg]);
			array = new ArrayList<>();
			array.clear();
			String[] data;
			SharedPreferences dbVersion = getActivity()
					.getSharedPreferences("dbVersion",
							Context.MODE_PRIVATE);
			int DBisLite = dbVersion.getInt("DBisLite", 1);
			if (DBisLite == 1) {
				data = this.getResources().getStringArray(
						R.array.obj_types_lite);
			} else {
				data = this.getResources()
						.getStringArray(R.array.obj_types);
			}
			// The array is indexed by row position, so it needs at least as many entries as data.
			selection = getArguments().getBooleanArray("checks");
			for (int i = 0; i < data.length; i++) {
				array.add(new ListCheckBoxItem(getActivity()
						.getLayoutInflater(), data[i]));
			}
			adapter = new CheckBoxListAdapter(getActivity(), array);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					ListCheckBoxItem temp = array.get(position);
					temp.setChecked(!temp.isChecked());
					// The row and its flag are flipped together, because getView sets each row's
					// check from selection on every bind.
					selection[position] = !selection[position];
					adapter.notifyDataSetChanged();
				}

			});
			listview.setAdapter(adapter);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Nine entries, matching the 0 to 8 range drawn in onCreateView.
	 */
	final int[] backgrounds = new int[] { R.drawable.img1, R.drawable.img2,
			R.drawable.img3, R.drawable.img4, R.drawable.img5,
			R.drawable.img6, R.drawable.img7, R.drawable.img8, R.drawable.img9 };

	/**
	 * On leaving, the names of the checked items (getItemName gives "" for the others) are sent
	 * as a what 1 message. MyLocationFragment then rebuilds its selection and markers.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		StringBuilder sb = new StringBuilder();
		// The names are joined with no separator; MyLocationFragment matches each name by
		// substring.
		for (int i = 0; i < array.size(); i++) {
			sb.append(array.get(i).getItemName());
		}
		result = sb.toString();
		handler.obtainMessage(1, result).sendToTarget();
	}

	/**
	 * Each row's view is held by its ListCheckBoxItem, so convertView goes unused and views are
	 * not recycled.
	 */
	class CheckBoxListAdapter extends BaseAdapter {

		ArrayList<ListCheckBoxItem> dataArray;

		public CheckBoxListAdapter(Context context,
				ArrayList<ListCheckBoxItem> array) {
			dataArray = array;
		}

		@Override
		public int getCount() {
			return dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are reached through dataArray directly, so no item or id is given back here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = dataArray.get(position).getView();
			// The check state is set from selection each time the row is bound.
			dataArray.get(position).setChecked(selection[position]);
			return v;
		}

	}
}
