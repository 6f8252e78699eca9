// Stand-in for the Facebook SDK: the signed-in user as the "me" request returns it.
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphUser {

	private final JSONObject json = new JSONObject();

	/**
	 * In the SDK, GraphUser is an interface; this stub builds users through a constructor instead.
	 */
	public GraphUser(String id, String name, String email, String pictureUrl) {
		try {
			json.put("id", id);
			json.put("name", name);
			json.put("email", email);
			json.put("picture", new JSONObject().put("data",
					new JSONObject().put("url", pictureUrl)));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getId() {
		return json.optString("id");
	}

	public String getName() {
		return json.optString("name");
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
