/*
 * Shows a web page whose query holds two coordinate pairs taken from the fragment's arguments,
 * under a nav bar sized the same way as the app's other pages. Each time the fragment starts, it
 * sends a Google Analytics hit for this screen.
 */
package zenlero.tbroc.gov.tw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

public class TrafficInfoFragment extends Fragment {
	WebView webView;
	Bundle bundle;
	Button nav_back, nav_icon;
	TextView nav_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike the list and map pages, this one inflates a new view on every onCreateView call,
		// so the page loads again each time it is shown.
		View view = inflater.inflate(R.layout.traffic_info_fragment, null);

		nav_back = (Button) view.findViewById(R.id.nav_back);
		LayoutParams params = nav_back.getLayoutParams();
		params.width = Screen.scaled(88);
		params.height = Screen.scaled(102);

		nav_title = (TextView) view.findViewById(R.id.nav_title);
		nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
		nav_title.setPadding(Screen.scaled(32), 0, 0, 0);

		nav_icon = (Button) view.findViewById(R.id.nav_icon);
		params = nav_icon.getLayoutParams();
		params.width = Screen.scaled(120);
		params.height = Screen.scaled(100);

		bundle = getArguments();
		// The argument keys myLat, myLon, tLat and tLon must be set. %f writes six decimals with a
		// decimal point, so 25.5 becomes "25.500000".
		String url = String
				.format(Locale.US, "http://events.example/tw/thsrc/thsrcAction.do?method=doQueryClass&from=%f_%f&to=%f_%f",
						bundle.getDouble("myLat"), bundle.getDouble("myLon"),
						bundle.getDouble("tLat"), bundle.getDouble("tLon"));

		webView = (WebView) view.findViewById(R.id.web_view);
		// The URL is built once per view creation; the arguments are read just before it.
		webView.loadUrl(url);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new tracker is made on every start, so each return to the page sends one more hit. The
		// local dispatch period is given in seconds.
		GoogleAnalytics gainstance = GoogleAnalytics.getInstance(getActivity());
		gainstance.setLocalDispatchPeriod(1800);
		Tracker tracker = gainstance.newTracker(getString(R.string.ga_trackingId));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		// The screen name is set before sending, so the event hit carries it.
		tracker.setScreenName("TrafficInfo");
		tracker.send(new HitBuilders.EventBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
