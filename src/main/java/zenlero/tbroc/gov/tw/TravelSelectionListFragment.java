/*
 * Shows a list of sub-categories for one travel section and, when a row is tapped, opens a
 * TravelListFragment whose filter is built from the tapped row. onCreateView builds the view once
 * and caches it, taking row labels from the database for the food type and from string-array
 * resources for the other types. The argument bundle read at creation is shared with the click
 * listener, which copies its table, columns, ordering, title and type into the next fragment's
 * bundle. onStart sends an analytics event each time the fragment starts.
 */
package zenlero.tbroc.gov.tw;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import tw.evtalix.dbhandler.DBHelper;

public class TravelSelectionListFragment extends Fragment {
	ListView list;
	TextView nav_title;
	Button nav_back, nav_icon;
	Bundle bundle;
	int dataId;
	SQLiteDatabase db;
	View view;
	/**
	 * Nine background images, one of which is picked at random each time the view is built.
	 */
	final int[] backgrounds = {R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4,
			R.drawable.img5, R.drawable.img6, R.drawable.img7, R.drawable.img8, R.drawable.img9};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is cached in a field, so inflation and list setup happen only on the first
		// call; later calls reuse it with its adapter and listener.
		if (view==null) {
			view = inflater.inflate(R.layout.list_fragment, null);
			list = (ListView)view.findViewById(R.id.list);
			bundle = getArguments();

			nav_back = (Button)view.findViewById(R.id.nav_back);
			ViewGroup.LayoutParams params = nav_back.getLayoutParams();
			params.width = Screen.scaled(88);	
			params.height = Screen.scaled(102);
			
			nav_title = (TextView)view.findViewById(R.id.nav_title);
			nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
			nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
			nav_title.setText(bundle.getInt("navText"));
			
			nav_icon = (Button)view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);
			
			// Math.random() is in [0,1), so the index is 0 to 8; for example, 0.999 × 9 = 8.99
			// truncates to 8, the last valid index.
			int bg_index = (int)(Math.random()*9);
			view.findViewById(R.id.list_bg_layout).setBackgroundResource(backgrounds[bg_index]);
			
			String[] selectionList;
			
			if (bundle.getInt("type") == DetailFragment.TYPE_FOOD) {
				db = DBHelper.getInstance();
				StringBuilder sb = new StringBuilder("");
				// Grouping by typeName yields each distinct food type once, filtered by the
				// language value from resources.
				Cursor cursor = db.query("foodAll", new String[] {"typeName"},
														 "language=" + getString(R.string.language), 
														  null, "typeName", null, null);
				while (cursor.moveToNext()) {
					// Null type names are skipped, and the unknown-type label is appended last, so
					// the list has at least one row even when the query returns nothing.
					if (cursor.getString(0)!=null) {
						sb.append(cursor.getString(0)+",");
					}
				}
				cursor.close();
				sb.append(getString(R.string.unknow_type));
				// Names are joined with commas and then split, so "A,B,Unknown" becomes three
				// rows.
				selectionList = sb.toString().split(",");
			} else if (bundle.getInt("type") == 6) {
				selectionList = getResources().getStringArray(R.array.public_selection);
			} else {
				selectionList = getResources().getStringArray(R.array.hotel_selection);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>
			(getActivity(), R.layout.selection_list_cell, R.id.text, selectionList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Only a newly created row is resized; a recycled row keeps the size set when
					// it was created, and the second super call binds the text.
					if (convertView==null) {
						convertView = super.getView(position, convertView, parent);
						TextView text = (TextView)convertView.findViewById(R.id.text);
						text.getLayoutParams().height = Screen.scaled(120);
						text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(50));
					}
					return super.getView(position, convertView, parent);
				}
			};
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					
					TravelListFragment listFragment = new TravelListFragment();
					Bundle newBundle = new Bundle();
					newBundle.putInt("type", bundle.getInt("type"));
					newBundle.putInt("navText", bundle.getInt("navText"));
					newBundle.putString("table", bundle.getString("table"));
					newBundle.putString("orderBy", bundle.getString("orderBy"));
					newBundle.putStringArray("columns", bundle.getStringArray("columns"));					
					
					// Each case appends comma-separated Key:condition terms to the inherited
					// selection string.
					switch (bundle.getInt("type")) {
					case 6:
						// Public rows map to a 1-based PublicType, so the third row gives
						// PublicType:3.
						newBundle.putString("selection", bundle.getString("selection")+",PublicType:"+(position+1));
						break;
					case DetailFragment.TYPE_FOOD:
						// Food rows filter on the text shown in the row, so the unknown-type row
						// filters on that label.
						TextView text = (TextView)view.findViewById(R.id.text);
						newBundle.putString("selection", bundle.getString("selection")+",FoodType:"+text.getText().toString());
						break;
					case DetailFragment.TYPE_LIVE:
						// Only positions 0 to 2 add a selection; any other position leaves
						// "selection" unset in the new bundle.
						switch (position) {
						case 0:
							newBundle.putString("selection", bundle.getString("selection")+",HlType:<=3,HlType:>0,Grade:>0");
							break;
						case 1:
							newBundle.putString("selection", bundle.getString("selection")+",HlType:<=3,HlType:>0,Grade:<=0");
							break;
						case 2:
							newBundle.putString("selection", bundle.getString("selection")+",HlType:=4");
							break;
						}
					}
					listFragment.setArguments(newBundle);
					// The list replaces the parent's content under a back-stack tag of the title
					// plus "List", so Back returns here and the cached view is reused.
					TravelSelectionListFragment.this.getParentFragment().getChildFragmentManager()
					.beginTransaction()
					.addToBackStack(nav_title.getText().toString()+"List")
					.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, listFragment, nav_title.getText().toString()+"List").commit();
				}
				
			});
			list.setAdapter(adapter);
			
		} else {
			// A reused view may still be attached to its previous parent, and Android rejects
			// adding a view that already has one.
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup!=null) {
				viewGroup.removeView(view);
			}
		}
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics ga = GoogleAnalytics.getInstance(getActivity());
        // Queued hits are sent every 1800 seconds.
        ga.setLocalDispatchPeriod(1800);
        
        // A new tracker is created on every start, and the event is sent without a category or
        // action.
        Tracker tracker = ga.newTracker(getString(R.string.ga_trackingId));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.setScreenName("SelectionList");
        tracker.send(new HitBuilders.EventBuilder().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
