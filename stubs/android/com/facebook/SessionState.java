// Stand-in for the Facebook SDK: states a sign-in session reports to its callback.
package com.facebook;

public enum SessionState {
	OPENED
}
