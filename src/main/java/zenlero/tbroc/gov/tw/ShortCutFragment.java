/*
 * Builds a shortcut side panel from one layout and sizes its rows, icons and labels through
 * Screen.scaled, caching the view so it is inflated once and reattached on later calls. Three
 * private helpers each look up a child by id and set its height, padding or text size. Labels come
 * in two styles: type 0 only sets the text size, while type 1 also fixes the row height and right
 * padding.
 */
package zenlero.tbroc.gov.tw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShortCutFragment extends Fragment {
	View view;
	LinearLayout shortcut_layout;
	Button back;
	TextView activity_text,travel_text,food_text,gift_text,live_text,location_text,foodmap_text,about_text,public_text,
	event_text,spot_text;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.short_cut_layout, null);
			shortcut_layout = (LinearLayout)view.findViewById(R.id.shortcut_layout);
			shortcut_layout.setPadding(Screen.scaled(12), 0, 0, 0);
			// These params are edited in place before the view is attached, so the first layout
			// pass picks up the new width.
			ViewGroup.LayoutParams params = shortcut_layout.getLayoutParams();
			params.width = Screen.scaled(506);
			back = (Button)view.findViewById(R.id.shortcut_back);
			
			view.findViewById(R.id.logo).getLayoutParams().height = Screen.scaled(70);
			
			getLinearLayout(view, R.id.sc_activity_layout);
			getLinearLayout(view, R.id.sc_travel_layout);
			getLinearLayout(view, R.id.sc_location_layout);
			getLinearLayout(view, R.id.sc_foodmap_layout);
			getLinearLayout(view, R.id.sc_about_layout);
			
			setImageView(view, R.id.sc_activity_icon);
			setImageView(view, R.id.sc_travel_icon);
			setImageView(view, R.id.sc_location_icon);
			setImageView(view, R.id.sc_foodmap_icon);
			setImageView(view, R.id.sc_about_icon);
			
			// The sc_ labels use type 0 and the sct_ labels use type 1, which also fixes row
			// height and right padding.
			getTextView(view, R.id.sc_activity_text,0);
			getTextView(view, R.id.sc_travel_text,0);
			getTextView(view, R.id.sc_location_text,0);
			getTextView(view, R.id.sc_foodmap_text,0);
			getTextView(view, R.id.sc_about_text,0);
			getTextView(view, R.id.sct_event, 1);
			getTextView(view, R.id.sct_spot, 1);
			getTextView(view, R.id.sct_food, 1);
			getTextView(view, R.id.sct_gift, 1);
			getTextView(view, R.id.sct_live, 1);
			getTextView(view, R.id.sct_public, 1);
			// Returning false leaves every touch unconsumed, so it passes on to the view's normal
			// touch handling.
			view.findViewById(R.id.sct_layout).setOnTouchListener(new OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}else{			
			// A view that already has a parent cannot be added to another container, so the cached
			// view is detached first.
			ViewGroup viewGroup = (ViewGroup)view.getParent();
			if(viewGroup != null){
				viewGroup.removeView(view);				
			}
		}
		return view;
	}
	private TextView getTextView(View view,int id,int type){
		TextView  text = (TextView)view.findViewById(id);
		ViewGroup.LayoutParams params = text.getLayoutParams();
		// Any type other than 1 falls to default and keeps the layout's own height and padding;
		// the text size is set for every type.
		switch (type) {
		case 1:
			params.height = Screen.scaled(120);
			text.setPadding(0,0, Screen.scaled(30), 0);
			break;

		default:
			break;
		}
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(40));
		return text;
	}
	private void setImageView(View view,int id){
		ImageView image = (ImageView)view.findViewById(id);
		// The icon box is 120 square with 30 padding on each side, both in Screen.scaled units, so
		// the image draws inside the box less that padding.
		image.setPadding(Screen.scaled(30), Screen.scaled(30), Screen.scaled(30), Screen.scaled(30));
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.height = Screen.scaled(120);
		params.width = Screen.scaled(120);
	}
	private LinearLayout getLinearLayout(View view,int id){
		LinearLayout layout = (LinearLayout)view.findViewById(id);
		ViewGroup.LayoutParams params = layout.getLayoutParams();		
		params.height = Screen.scaled(120);
		return layout;
	}
}
