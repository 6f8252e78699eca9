package zenlero.tbroc.gov.tw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * About page: the fourth tab, and the page MainActivity.showAbout lays over the tabs. Its buttons
 * call the activity's backClick and doUpdate from the layout.
 */
public class AboutCalendarFragment extends Fragment {
	View view;
	Button nav_back;
	TextView nav_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused; a reused view is detached from its old parent.
		if (view == null) {
			view = inflater.inflate(R.layout.about_fragment, null);

			nav_back = (Button) view.findViewById(R.id.nav_back);
			ViewGroup.LayoutParams params = nav_back.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);

			nav_title = (TextView) view.findViewById(R.id.nav_title);
			nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
			nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
		} else {
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
		}
		return view;
	}
}
