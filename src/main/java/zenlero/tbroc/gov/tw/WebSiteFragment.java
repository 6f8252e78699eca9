/*
 * Shows a web page in a WebView under a navigation bar whose sizes pass through Screen.scaled,
 * reading the page URL from the fragment argument "url". A progress dialog opens before loading
 * and is dismissed when the page finishes or the view is destroyed. onStart sends a Google
 * Analytics hit for the WebSite screen.
 */
package zenlero.tbroc.gov.tw;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class WebSiteFragment extends Fragment{
	TextView nav_title;
	Button nav_back,nav_icon;
    WebView webView;
	Bundle bundle;
	private ProgressDialog progressBar;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.traffic_info_fragment, null);
    	nav_back = (Button)rootView.findViewById(R.id.nav_back);
		LayoutParams params = nav_back.getLayoutParams();
		// The scaled sizes are written into the existing layout params of the inflated buttons.
		params.width = Screen.scaled(88);
		params.height = Screen.scaled(102);
    	nav_title = (TextView)rootView.findViewById(R.id.nav_title);
    	// setTextSize takes the scaled number as raw pixels.
    	nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
    	nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
    	nav_title.setText(getResources().getString(R.string.website));
    	nav_icon = (Button)rootView.findViewById(R.id.nav_icon);
		params = nav_icon.getLayoutParams();
		params.width = Screen.scaled(120);
		params.height = Screen.scaled(100);
    	
    	bundle = this.getArguments();
		
    	progressBar = new ProgressDialog(this.getActivity());
		// The user can dismiss the dialog with back or an outside touch without stopping the load.
		progressBar.setCancelable(true);
		progressBar.setCanceledOnTouchOutside(true);
		progressBar.show();
		
		webView = (WebView) rootView.findViewById(R.id.web_view);
		// JavaScript, a wide viewport with overview mode, and zoom let desktop-width pages fit the
		// screen and be zoomed.
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setUseWideViewPort(true); 
		webView.getSettings().setBuiltInZoomControls(true);

		webView.getSettings().setLoadWithOverviewMode(true); 
		webView.getSettings().setSupportZoom(true);

		webView.setWebViewClient(new WebViewClient(){
	        @Override
	        public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                // Runs once per finished page load; dismissing a dialog that is already gone
	                // has no effect.
	                progressBar.dismiss();
	        }
	        @Override
	        public void onLoadResource(WebView view, String url) {
	                super.onLoadResource(view, url);
	        }
		});
		// getArguments() returns null when no arguments were set, so callers must pass a bundle
		// holding the "url" key.
		webView.loadUrl(bundle.getString("url"));

    	return rootView;
	}
	@Override
	public void onStart() {
	  super.onStart();
	  GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(this.getActivity());
	  // Hits are queued locally and dispatched every 1800 seconds.
	  mGaInstance.setLocalDispatchPeriod(1800);
	  // A new tracker is created on each onStart, so each return to the fragment sends another
	  // hit.
	  Tracker mGaTracker = mGaInstance.newTracker(getString(R.string.ga_trackingId)); 

	  mGaTracker.enableExceptionReporting(true);
      mGaTracker.enableAdvertisingIdCollection(true);
	  mGaTracker.enableAutoActivityTracking(true);
	  mGaTracker.setScreenName("WebSite");
	  mGaTracker.send(new HitBuilders.EventBuilder().build());
	}

	@Override
	public void onStop() {
	  super.onStop();
	}

	@Override
	public void onDestroyView() {
	  // A page left before it finished loading takes its dialog with it.
	  progressBar.dismiss();
	  super.onDestroyView();
	}

}
