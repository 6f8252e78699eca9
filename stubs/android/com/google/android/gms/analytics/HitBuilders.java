// Stand-in for the Google Analytics hit builders: builds a plain map of hit fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {

		private final Map<String, String> fields = new HashMap<String, String>();

		public EventBuilder() {
			fields.put("&t", "event");
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}
}
