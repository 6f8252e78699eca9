/*
 * A search menu whose first three rows pick a city, a keyword and a distance, and which reports
 * the chosen conditions when the fragment is destroyed. Row 0 opens AdvancedCitySelectFragment in
 * the parent's child fragment manager and hands it cityHandler, which stores the returned text in
 * city. Rows 1 and 2 open dialogs that set keyword or distance and echo the value into the tapped
 * row through targetText. The adapter writes city into row 0 each time that row is drawn.
 * onDestroy puts city, distance and keyword into a map, filling defaults for values never set, and
 * posts the map as a what-0 message on handler, which the owner must assign first.
 */
package zenlero.tbroc.gov.tw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

public class AdvancedSearchFragment extends Fragment {

	private Button nav_back, nav_icon;
	private TextView nav_title;
	private Bundle bundle;
	/**
	 * Reset on each row tap to that row's content view, so a dialog's confirm button writes into
	 * the row that opened it.
	 */
	private TextView targetText;
	/**
	 * These stay null until a value is chosen; onDestroy replaces null with its defaults.
	 */
	String keyword, city, distance;
	AlertDialog keywordDialog, distanceDialog;
	Handler handler;
	View view;
	ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
			nav_title.setText(R.string.nav_advance_search);

			nav_icon = (Button)view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);
			/*推出鍵盤*/
			keywordDialog = new AlertDialog.Builder(getActivity())
			.setMessage(R.string.advance_search_keyword_msg)
			.setTitle(R.string.advance_search_keyword_title)
			.setView(inflater.inflate(R.layout.dialog_keyword, null))
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) {
					keyword = ((EditText)((AlertDialog)dialog).findViewById(R.id.dialog_keyword)).getText().toString();
					targetText.setText(keyword);
				}

			})
			.setNegativeButton(R.string.cancel, null)
			.create();
			/* 推出距離選項*/
			distanceDialog = new AlertDialog.Builder(getActivity())
			.setMessage(R.string.advance_search_distance_msg)
			.setTitle(R.string.advance_search_distance_title)
			.setView(inflater.inflate(R.layout.dialog_distance, null))
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) {
					distance = ((EditText)((AlertDialog)dialog).findViewById(R.id.dialog_distance)).getText().toString();
					// Only spaces are stripped: "  " becomes empty and is stored as "0", while
					// text containing a tab is kept as typed.
					if(distance.replace(" ", "").length()==0){distance = "0";}//如果沒有值給與0的距離
					targetText.setText(distance);
				}

			})
			.setNegativeButton(R.string.cancel, null)
			.create();

					
			view.findViewById(R.id.list_bg_layout).setBackgroundResource(bundle.getInt("background"));
			ArrayAdapter<String> adp = new ArrayAdapter<String>(
					getActivity(), R.layout.advanced_search_cell, R.id.title, getResources().getStringArray(R.array.advanced_search_menu)){
				@Override
				public View getView(final int pos, View convertView, ViewGroup parent) {
					View view = super.getView(pos, convertView, parent);
					TextView tv = (TextView)view.findViewById(R.id.title);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Screen.scaled(50));
					tv.setPadding(Screen.scaled(40),Screen.scaled(40),Screen.scaled(40),Screen.scaled(40));
					tv.getLayoutParams().width = Screen.scaled(330);
					TextView tv1 = (TextView)view.findViewById(R.id.content);
					tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Screen.scaled(35));
					tv1.setPadding(0,Screen.scaled(40),Screen.scaled(40),Screen.scaled(40));		
					// Row 0 shows city only after cityHandler has received it; before that the
					// content view keeps whatever the layout gives it.
					if(pos ==0 && city !=null){
						tv1.setText(city);
					}
					return view;				
				}
			};



			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch(position){
					case 0://go to select city page 
						targetText = (TextView) view.findViewById(R.id.content);
						AdvancedCitySelectFragment fragment = new AdvancedCitySelectFragment();
						// The select page's onDestroyView posts to this handler, which is how the
						// checked cities get back into city.
						fragment.handler = cityHandler;
						Bundle args = new Bundle();
						args.putInt("background",  AdvancedSearchFragment.this.bundle.getInt("background"));
						fragment.setArguments(args);
						// The transaction goes to the parent fragment's child manager and replaces
						// realcontent; addToBackStack lets Back return to this menu, whose cached
						// view is then reused. setCustomAnimations comes before replace because it
						// applies only to operations added after it.
						getParentFragment()
						.getChildFragmentManager()
						.beginTransaction()
						.addToBackStack("AdvancedSelection")						
						.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
						.replace(R.id.realcontent, fragment, "AdvancedSelection").commit();
						break;
					case 1:
						targetText = (TextView) view.findViewById(R.id.content);
						keywordDialog.show();
						break;
					case 2:
						targetText = (TextView) view.findViewById(R.id.content);
						distanceDialog.show();
						break;
					default:
						break;
					}

				}
			});
			listview.setAdapter(adp);
		}else{
			ViewGroup vg = (ViewGroup)view.getParent();
            if(vg != null){
                vg.removeView(view);
            }
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HashMap<String, String> conditions = new HashMap<String, String>();
		
		// Defaults cover only values never confirmed: a distance never entered is sent as "1000",
		// but one confirmed empty is sent as "0".
		if(city != null){
			conditions.put("city", city) ;
		}else{
			conditions.put("city", "");
		}
		
		if(distance != null){
			conditions.put("distance", distance) ;
		}else{
			conditions.put("distance", "1000");
		}
		
		if(keyword != null){
			conditions.put("keyword", keyword);
		}else{
			conditions.put("keyword", "");
		}
		
		handler.obtainMessage(0, conditions).sendToTarget();

	}

	/**
	 * Created as a field initializer with no Looper argument, so it is bound to the thread that
	 * constructs the fragment.
	 */
	Handler cityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// city becomes the string the select page sends: its checked cities, each followed
			// by a comma.
			city = msg.obj.toString();
		}

	};

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
