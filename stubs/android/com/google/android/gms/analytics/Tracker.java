// Stand-in for the Google Analytics tracker: keeps its settings, sends no hit.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	private boolean exceptionReporting;
	private boolean advertisingIdCollection;
	private boolean autoActivityTracking;
	private String screenName;

	Tracker() {
	}

	public void enableExceptionReporting(boolean enable) {
		exceptionReporting = enable;
	}

	public void enableAdvertisingIdCollection(boolean enable) {
		advertisingIdCollection = enable;
	}

	public void enableAutoActivityTracking(boolean enable) {
		autoActivityTracking = enable;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		// Nothing leaves the device.
	}
}
