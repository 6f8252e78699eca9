/*
 * Shows a list of records from the local database, using the table, columns, selection and
 * arguments that the caller passes in the fragment arguments, over one of nine background images
 * chosen at random. Tapping a row opens DetailFragment with that row's id and the type passed
 * through from the arguments. An empty result shows a dialog whose button pops this screen off the
 * parent's back stack. The built view is cached and reused on later onCreateView calls.
 */
package zenlero.tbroc.gov.tw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import dramevik.tbroc.gov.tw.listitem.ImageWithTextCell;
import dramevik.tbroc.gov.tw.listitem.Item;

import tw.evtalix.dbhandler.DBHelper;

public class TopicEventListFragment extends Fragment{

	
	ListView list;
	Button nav_back, nav_icon;
	TextView nav_title;
	
	Bundle bundle;
	View view;
	Cursor cursor;
	ImageWithTextListAdapter adapter;
	
	/**
	 * Math.random() * 9 cast to int yields 0 to 8, so every drawn index is valid for these nine
	 * drawables.
	 */
	final int[] backgrounds = {
			R.drawable.img1, R.drawable.img2, R.drawable.img3, 
			R.drawable.img4, R.drawable.img5, R.drawable.img6, 
			R.drawable.img7, R.drawable.img8, R.drawable.img9
	};
	/**
	 * Taken when the fragment object is constructed rather than in a lifecycle callback.
	 */
	SQLiteDatabase db = DBHelper.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments are read and the query runs only on the first call; later calls return the
		// cached view after detaching it from its old parent.
		if(view == null){
			view = inflater.inflate(R.layout.list_fragment, null);
			bundle = getArguments();
			nav_back = (Button) view.findViewById(R.id.nav_back);
			ViewGroup.LayoutParams params = nav_back.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);
			nav_title = (TextView)view.findViewById(R.id.nav_title);
			nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
			nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
			// navText is read as a string resource id, not as text.
			nav_title.setText(bundle.getInt("navText"));
			nav_icon = (Button) view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);
			int bg_index = (int) (Math.random() * 9);
			list = (ListView) view.findViewById(R.id.list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row view's tag is expected to hold the record id as a String.
					String objectId = (String) view.getTag();
					DetailFragment fragment = new DetailFragment();
					Bundle newBundle = new Bundle();
					newBundle.putString("id", objectId);
					newBundle.putInt("type", bundle.getInt("type"));
					fragment.setArguments(newBundle);
					getParentFragment().getChildFragmentManager().beginTransaction()
					.addToBackStack("ListToDetail").setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out).replace(R.id.realcontent, fragment, "ListToDetail")
					.commit();
				}
			});
			view.findViewById(R.id.list_bg_layout).setBackgroundResource(backgrounds[bg_index]);
			ArrayList<Item> datas = new ArrayList<Item>();
			// The columns array must produce columns named name, IconUrl and id, because each row
			// is read by those names below.
			cursor = db.query(bundle.getString("table"), bundle.getStringArray("columns"), bundle.getString("selections"), bundle.getStringArray("selectionArgs"), null, null, null);
			while(cursor.moveToNext()){
				datas.add(new ImageWithTextCell(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("IconUrl")), cursor.getString(cursor.getColumnIndex("id"))));
			}
			cursor.close();
			adapter = new ImageWithTextListAdapter(getActivity(), datas);
			list.setAdapter(adapter);
			

			// The dialog can only be left through its button, which closes this screen by popping
			// the parent's child back stack.
			if(adapter.getCount() == 0){
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.found_no_data)
				.setCancelable(false)
				.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getParentFragment().getChildFragmentManager().popBackStack();
					}
				}).show();
			}
		}else{
	        ViewGroup p = (ViewGroup) view.getParent();
	        if (p != null) {
	            p.removeView(view);
	        }
		}
		return view;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Get an instance of the GoogleAnalytics object.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());

		analytics.setLocalDispatchPeriod(1800);
		// Get tracker.
        Tracker t = analytics.newTracker(getString(R.string.ga_trackingId));
        t.enableExceptionReporting(true);
        t.enableAdvertisingIdCollection(true);
        t.enableAutoActivityTracking(true);
        t.setScreenName("List");
		// Every table shown through this fragment is reported under the same screen name, "List".
		t.send(new HitBuilders.EventBuilder().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
