/*
 * Shows the cities string array as a list of checkable rows and, when its view is destroyed, sends
 * the checked names back through handler. onCreateView builds the list once and reuses the cached
 * view on later calls. A tap on a row flips that item's checked state and redraws the list.
 * onDestroyView joins every item's getItemName into result and posts it as the object of a what-0
 * message, so handler must be assigned before the view goes away.
 */
package zenlero.tbroc.gov.tw;

import android.content.Context;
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

public class AdvancedCitySelectFragment extends Fragment {
	/**
	 * Assigned by the caller after construction; AdvancedSearchFragment sets it to its cityHandler
	 * before showing this page.
	 */
	public Handler handler;
	ListView listview;
	CityListAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so a toggle made here is what the adapter
	 * draws on the next refresh.
	 */
	ArrayList<ListCheckBoxItem> array;
	View view;
	/**Nav Bar**/
	Button nav_icon, nav_back;
	TextView nav_title;
	Bundle bundle;
	
	public String result;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once per instance, so returning from the back stack reuses it
		// and keeps the checked states.
		if(view == null){
			view = inflater.inflate(R.layout.list_fragment, null);
			listview = (ListView) view.findViewById(R.id.list);
			bundle = getArguments();
		
			nav_back = (Button)view.findViewById(R.id.nav_back);
			ViewGroup.LayoutParams params = nav_back.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);

			nav_title = (TextView)view.findViewById(R.id.nav_title);
			nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Screen.scaled(45));
			nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
			nav_title.setText(R.string.nav_search_selection);

			nav_icon = (Button)view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);
			
			view.findViewById(R.id.list_bg_layout).setBackgroundResource(bundle.getInt("background"));
	
			array = new ArrayList<>();
			array.clear();
			
			// the first entry of the city array is skipped
			String[] cities = getResources().getStringArray(R.array.cities);
			// With five entries in the array, items are built for indices 1 to 4, so list position
			// p shows cities[p + 1].
			for(int i = 1 ; i< cities.length;i++){
				array.add(new ListCheckBoxItem(getActivity().getLayoutInflater(),cities[i]));
			}
			
			adapter = new CityListAdapter(getActivity(), array);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ListCheckBoxItem item = array.get(position);
					item.setChecked(!item.isChecked());
					adapter.notifyDataSetChanged();
				}
			});
			listview.setAdapter(adapter);
		}else{
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned; adding it again while still attached throws
			// IllegalStateException.
			ViewGroup vg = (ViewGroup)view.getParent();
            if(vg != null){
                vg.removeView(view);
            }
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		StringBuilder sb = new StringBuilder();
		// getItemName gives "name," for a checked city and "" otherwise, so this lists the checked
		// cities, each followed by a comma.
		for(int i = 0; i < array.size(); i++){
			sb.append(array.get(i).getItemName());
		}
		result = sb.toString();
		handler.obtainMessage(0, result).sendToTarget();
	}

	class CityListAdapter extends BaseAdapter{
		ArrayList<ListCheckBoxItem> dataArray;

		public CityListAdapter(Context context, ArrayList<ListCheckBoxItem> items){
			dataArray = items;
		}

		@Override
		public int getCount() {
			return dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is the item's own view and convertView is ignored; getItem and getItemId
			// return placeholders, so the click listener works from array positions instead.
			return dataArray.get(position).getView();
		}
	}
}
