package zenlero.tbroc.gov.tw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in to Twitter with OAuth in a WebView. On success it finishes with result code 1 and the
 * extras MainActivity.TwitterUpdate reads (consumer_key, consumer_secret, oauth_token,
 * oauth_token_secret, text); on failure it shows a toast and finishes with RESULT_CANCELED.
 * The endpoints are twitter4j's own, or those set by twitter4j.* system properties.
 */
public class TwitterLoginActivity extends Activity {

	/** The authorization page sends the browser here, with oauth_verifier in the query. */
	public static final String CALLBACK_URL = "tbroc://twitter_callback";

	Twitter twitter;
	RequestToken requestToken;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					// A denied login comes back with "denied" instead of a verifier.
					String verifier = Uri.parse(url).getQueryParameter(
							"oauth_verifier");
					if (verifier == null || requestToken == null) {
						fail();
					} else {
						new AccessTokenTask().execute(verifier);
					}
					return true;
				}
				return false;
			}
		});
		setContentView(webView);

		twitter = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(getString(R.string.twitter_consumer_key))
				.setOAuthConsumerSecret(
						getString(R.string.twitter_consumer_secret)).build())
				.getInstance();

		new AsyncTask<Void, Integer, RequestToken>() {
			@Override
			protected RequestToken doInBackground(Void... params) {
				try {
					return twitter.getOAuthRequestToken(CALLBACK_URL);
				} catch (TwitterException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(RequestToken result) {
				if (result == null) {
					fail();
				} else {
					requestToken = result;
					webView.loadUrl(result.getAuthorizationURL());
				}
			}
		}.execute();
	}

	class AccessTokenTask extends AsyncTask<String, Integer, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... params) {
			try {
				return twitter.getOAuthAccessToken(requestToken, params[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken result) {
			if (result == null) {
				fail();
				return;
			}
			Intent data = new Intent();
			data.putExtra("consumer_key", getString(R.string.twitter_consumer_key));
			data.putExtra("consumer_secret",
					getString(R.string.twitter_consumer_secret));
			data.putExtra("oauth_token", result.getToken());
			data.putExtra("oauth_token_secret", result.getTokenSecret());
			data.putExtra("text", getIntent().getStringExtra("text"));
			setResult(1, data);
			finish();
		}
	}

	void fail() {
		Toast.makeText(this, R.string.twitter_login_fail, Toast.LENGTH_SHORT)
				.show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
