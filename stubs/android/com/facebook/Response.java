// Stand-in for the Facebook SDK: the answer to a request.
package com.facebook;

public class Response {

	private final Request request;
	private final FacebookException error;

	Response(Request request, FacebookException error) {
		this.request = request;
		this.error = error;
	}

	public Request getRequest() {
		return request;
	}

	/** null when the request succeeded. */
	public FacebookException getError() {
		return error;
	}
}
