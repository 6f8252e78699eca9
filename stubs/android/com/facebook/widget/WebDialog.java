// Stand-in for the Facebook SDK web dialog: the feed dialog posts at once, without a screen,
// and reports the posted fields plus a post_id to its listener.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.UUID;

public class WebDialog {

	public interface OnCompleteListener {

		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {

		private final Bundle parameters = new Bundle();
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context) {
		}

		public FeedDialogBuilder setName(String name) {
			parameters.putString("name", name);
			return this;
		}

		public FeedDialogBuilder setDescription(String description) {
			parameters.putString("description", description);
			return this;
		}

		public FeedDialogBuilder setLink(String link) {
			parameters.putString("link", link);
			return this;
		}

		public FeedDialogBuilder setPicture(String picture) {
			parameters.putString("picture", picture);
			return this;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(new Bundle(parameters), listener);
		}
	}

	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Bundle parameters, OnCompleteListener listener) {
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		Bundle values = new Bundle(parameters);
		values.putString("post_id", UUID.randomUUID().toString().replace("-", ""));
		if (listener != null) {
			listener.onComplete(values, null);
		}
	}
}
