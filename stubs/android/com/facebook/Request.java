// Stand-in for the Facebook SDK graph request: the "me" request answers with the session's
// signed-in user, without any network.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {

		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	void run() {
		GraphUser user = session.getUser();
		FacebookException error = user == null ? new FacebookException("Session is not open")
				: null;
		if (callback != null) {
			callback.onCompleted(user, new Response(this, error));
		}
	}
}
