// Stand-in for the Facebook SDK sign-in session. There is always an active session; opening it
// signs in, without any screen or network, the user named by the system properties
// facebook.user.name (default "Test User") and facebook.user.email (default
// "test.user@localhost"). The user id is made from the e-mail address.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.UUID;

public class Session {

	public interface StatusCallback {

		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private String accessToken = "";
	private GraphUser user;

	private Session() {
	}

	public static synchronized Session getActiveSession() {
		if (activeSession == null) {
			activeSession = new Session();
		}
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = getActiveSession();
		session.open();
		if (callback != null) {
			callback.call(session, SessionState.OPENED, null);
		}
		return session;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		// Sign-in needs no screen here, so there is no result to take.
		return false;
	}

	GraphUser getUser() {
		return user;
	}

	private void open() {
		String name = System.getProperty("facebook.user.name", "Test User");
		String email = System.getProperty("facebook.user.email", "test.user@localhost");
		String id = String.valueOf(100000000000000L + (email.hashCode() & 0x7fffffffL));
		user = new GraphUser(id, name, email, "http://profile.example/" + id + ".jpg");
		accessToken = UUID.randomUUID().toString().replace("-", "");
	}
}
