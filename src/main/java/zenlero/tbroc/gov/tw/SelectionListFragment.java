/*
 * Shows a list of three choices, either map options or hotel categories depending on the "map"
 * argument, over a randomly picked background, and opens the chosen screen inside the parent
 * fragment's child fragment manager. The inflated view is built once and kept in a field; later
 * onCreateView calls detach and return that same view, so the list and its click handling survive
 * the fragment being shown again from the back stack. The click handler reads this fragment's
 * arguments, so they must carry "navText" and "type", plus "table", "columns" and "selections" for
 * the hotel path. onStart sends a screen hit to Google Analytics.
 */
package zenlero.tbroc.gov.tw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SelectionListFragment extends Fragment {
	View view;
	ListView list;
	TextView nav_title;
	Button nav_back, nav_icon;
	Bundle bundle;
	final int[] backgrounds = new int[]{R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4,
			R.drawable.img5, R.drawable.img6, R.drawable.img7,R.drawable.img8,R.drawable.img9};
	int dataId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree, adapter and listener are set up only on the first call; the fields keep
		// them for every later call.
		if(view == null){
			view = inflater.inflate(R.layout.list_fragment, null);			
			list = (ListView) view.findViewById(R.id.list);
			bundle = getArguments();

			nav_back = (Button)view.findViewById(R.id.nav_back);
			// Layout params are changed in place before the view is attached, so the first layout
			// pass already uses these sizes.
			ViewGroup.LayoutParams params = nav_back.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);

			nav_title = (TextView)view.findViewById(R.id.nav_title);
			nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
			nav_title.setPadding(Screen.scaled(32),0,0,0);
			nav_title.setText(bundle.getInt("navText"));			

			nav_icon = (Button)view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);
			
			// Math.random() is below 1, so the product is below 9 and the cast truncates to 0
			// through 8, always a valid index; for example 0.57 gives 5.13, so index 5 and img6.
			int bg_index = (int)(Math.random()*9);
			view.findViewById(R.id.list_bg_layout).setBackgroundResource(backgrounds[bg_index]);
			// The same "map" flag picks both the string array shown here and the branch the click
			// handler takes, so the rows and their actions stay in step.
			if(bundle.getBoolean("map",false)){
				dataId = R.array.map_selection;
			}else{
				dataId = R.array.hotel_selection;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.selection_list_cell,R.id.text, getResources().getStringArray(dataId)){
				@Override
				public View getView(int position, View convertView,ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text = (TextView)view.findViewById(R.id.text);
					text.getLayoutParams().height = Screen.scaled(120);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX,Screen.scaled(50));
					return view;
				}
			};

			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					TopicEventListFragment listFragment = new TopicEventListFragment();
					Bundle newBundle = new Bundle();					
					newBundle.putInt("type", bundle.getInt("type"));

					// In map mode the three positions open the nearby map, a driving route and a
					// walking route; newBundle and listFragment are not used on this path.
					if(bundle.getBoolean("map", false)){
						switch (position) {
						case 0:
							NearbyMapFragment mapFragment = new NearbyMapFragment();
							mapFragment.setArguments(bundle);	
							// Adding to the back stack lets Back return to this list;
							// setCustomAnimations comes before replace because it applies to
							// operations added after it, giving enter, exit, pop-enter and
							// pop-exit animations.
							getParentFragment().getChildFragmentManager()
							.beginTransaction().addToBackStack("NearByMap")
							.setCustomAnimations(R.anim.right_in,R.anim.left_out,R.anim.left_in,R.anim.right_out)
							.replace(R.id.realcontent, mapFragment,"NearByMap").commit();
							break;
						case 1:
							TrafficWayFragment driveFragment = new TrafficWayFragment();
							// The style is written into this fragment's own arguments bundle, and
							// that same Bundle object is then handed to the route fragment as its
							// arguments.
							bundle.putString("style", "driving");
							driveFragment.setArguments(bundle);								
							getParentFragment().getChildFragmentManager()
							.beginTransaction().addToBackStack("DriveRoute")
							.setCustomAnimations(R.anim.right_in,R.anim.left_out,R.anim.left_in,R.anim.right_out)
							.replace(R.id.realcontent, driveFragment,"DriveRoute").commit();
							break;
						case 2:
							TrafficWayFragment walkFragment = new TrafficWayFragment();
							bundle.putString("style", "walking");
							walkFragment.setArguments(bundle);							
							getParentFragment().getChildFragmentManager()
							.beginTransaction().addToBackStack("WalkRoute")
							.setCustomAnimations(R.anim.right_in,R.anim.left_out,R.anim.left_in,R.anim.right_out)
							.replace(R.id.realcontent, walkFragment,"WalkRoute").commit();
						}						
					}else{						
						newBundle.putString("table", bundle.getString("table"));
						newBundle.putStringArray("columns", bundle.getStringArray("columns"));
						// Each position appends a filter on pa.Grade and pa.HlType to the incoming
						// SQL condition; for example, with selections "a=1", position 2 gives "a=1
						// and cast(pa.HlType as int)=4". A position above 2 leaves the condition
						// unchanged and sets no navText.
						String selections = bundle.getString("selections");
						switch (position) {
						case 0:
							newBundle.putInt("navText", R.string.nav_hotel_star);						
							selections+=" and cast(pa.Grade as int)>0 and cast(pa.HlType as int)<=3 and cast(pa.HlType as int) >0";
							break;
						case 1:
							newBundle.putInt("navText", R.string.nav_hotel_no_star);
							selections+=" and cast(pa.Grade as int)<=0 and cast(pa.HlType as int)<=3 and cast(pa.HlType as int) >0";
							break;
						case 2:
							newBundle.putInt("navText", R.string.nav_hotel_hostel);
							selections+=" and cast(pa.HlType as int)=4";
						}	
						newBundle.putString("selections", selections);						
						listFragment.setArguments(newBundle);
						getParentFragment().getChildFragmentManager()
						.beginTransaction().addToBackStack("HotelList")
						.setCustomAnimations(R.anim.right_in,R.anim.left_out,R.anim.left_in,R.anim.right_out)
						.replace(R.id.realcontent, listFragment,"HotelList").commit();						
					}
				}
			});
			list.setAdapter(adapter);
		}else{			
			// A view can have only one parent, so the cached view is removed from its old
			// container before it is returned for reattachment.
			ViewGroup viewGroup = (ViewGroup)view.getParent();
			if(viewGroup != null){
				viewGroup.removeView(view);				
			}
		}				
		return view;
	}
	@Override
	public void onStart(){
		super.onStart();
		// A new tracker is created on each start; 1800 is the local dispatch period in seconds,
		// and the event hit carries the screen name set just before it.
		GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(getActivity());
		gaInstance.setLocalDispatchPeriod(1800);
		Tracker gaTracker = gaInstance.newTracker(getString(R.string.ga_trackingId));

		gaTracker.enableExceptionReporting(true);
		gaTracker.enableAdvertisingIdCollection(true);
		gaTracker.enableAutoActivityTracking(true);

		gaTracker.setScreenName("SelectionList");
		gaTracker.send(new HitBuilders.EventBuilder().build());		
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
