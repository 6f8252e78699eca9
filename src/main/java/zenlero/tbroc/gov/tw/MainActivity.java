/*
 * Tabbed main screen: a FragmentTabHost holds five tab fragments, and a shortcut menu or about
 * page can be laid over them in realtabcontent. Whether each overlay is showing is tracked by
 * static flags in Screen. shortCutBack pops the overlays, and tab changes, shortcut clicks and
 * backClick call it before acting on tabs or each tab's child back stack. setCurrentTab turns a
 * shortcut click into a tab index plus a message to that fragment's static handler.
 * onActivityResult forwards results to the summer photo upload, the Facebook session and a Twitter
 * posting task. doUpdate fetches the database URL, downloads and unzips the file, records its name
 * as the version and reloads DBHelper.
 */
package zenlero.tbroc.gov.tw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import dramevik.tbroc.gov.tw.summer.SummerSolsticeFragment;
import dramevik.tbroc.gov.tw.summer.SummerUploadPhoto;

import tw.evtalix.dbhandler.DBDownloader;
import tw.evtalix.dbhandler.DBHelper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class MainActivity extends FragmentActivity {

	FragmentTabHost tabHost;
	/**
	 * Set in onTabChanged to the fragment whose tag equals the selected tab's id.
	 */
	Fragment currentFragment;
	TabWidget tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		// Raising realtabcontent makes the overlay fragments added there draw above the tab
		// content and tab bar.
		findViewById(R.id.realtabcontent).bringToFront();


		// 增加TAB
		createTabs();
	}

	/**
	 * Create Tabs
	 */
	void createTabs() {
		// 新建TabHost並設定內容
		tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// setup must run before any addTab; the tab fragments are placed in R.id.tabcontent.
		tabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);
		// 新建第一個分頁
		View tabview = getLayoutInflater().inflate(R.layout.tabitem, null);
		ImageView img = (ImageView) tabview.findViewById(R.id.tabicon);
		TextView title = (TextView) tabview.findViewById(R.id.tabtext);
		img.setImageResource(R.drawable.event);
		title.setText(R.string.tab1);
		// The tab tag is the localized title, which the FragmentTabHost also uses as the fragment
		// tag looked up in onTabChanged. The order of the addTab calls fixes the indexes used by
		// setCurrentTab: 0 events, 1 travel, 2 location, 3 about, 4 summer.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab1))
				.setIndicator(tabview), TopicEventFragment.class, null);

		// 新建第二個分頁
		tabview = getLayoutInflater().inflate(R.layout.tabitem, null);
		img = (ImageView) tabview.findViewById(R.id.tabicon);
		title = (TextView) tabview.findViewById(R.id.tabtext);
		img.setImageResource(R.drawable.travel);
		title.setText(R.string.tab2);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab2))
				.setIndicator(tabview), TravelsFragment.class, null);
		// 新建第三個分頁
		tabview = getLayoutInflater().inflate(R.layout.tabitem, null);
		img = (ImageView) tabview.findViewById(R.id.tabicon);
		title = (TextView) tabview.findViewById(R.id.tabtext);
		img.setImageResource(R.drawable.location);
		title.setText(R.string.tab3);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab3))
				.setIndicator(tabview), MyLocationFragment.class, null);
		
		// 新建第四個分頁
		tabview = getLayoutInflater().inflate(R.layout.tabitem, null);
		img = (ImageView) tabview.findViewById(R.id.tabicon);
		title = (TextView) tabview.findViewById(R.id.tabtext);
		img.setImageResource(R.drawable.about);
		title.setText(R.string.tab5);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab5))
				.setIndicator(tabview), AboutCalendarFragment.class, null);

		// 新建第五個分頁
		tabview = getLayoutInflater().inflate(R.layout.tabitem, null);
		img = (ImageView) tabview.findViewById(R.id.tabicon);
		title = (TextView) tabview.findViewById(R.id.tabtext);
		img.setImageResource(R.drawable.sun);
		title.setText(R.string.tab4);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab4))
				.setIndicator(tabview), SummerSolsticeFragment.class, null);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Any open overlay is closed first so it does not stay on top of the newly chosen
				// tab.
				shortCutBack(null);
				// 傳入的tabId即為先前設定的Tab名稱
				// 正是用來搜尋FragmentManager的Tag
				currentFragment = getSupportFragmentManager()
						.findFragmentByTag(tabId);
			}

		});

		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// *****GA***** Get an Analytics tracker
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// 1800 seconds, i.e. hits are dispatched every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);//調整資料傳送到Google Analytics 時間間隔
		// 真正利用analytics取得Tracker實體物件,取得後才能設定Tracker
		Tracker tracker = analytics.newTracker(getString(R.string.ga_trackingId));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		//設定螢幕名稱,如此在報表上即可以看到螢幕名稱
		tracker.setScreenName("MainActivity");
		//送出事件資料
		tracker.send(new HitBuilders.EventBuilder().build());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		// RESULT_OK lets a caller waiting on it, as IndexActivity does for request 0, finish as
		// well.
		setResult(RESULT_OK);
		super.finish();
		// overridePendingTransition must follow finish to replace the default exit animation.
		this.overridePendingTransition(0, R.anim.stop_500ms);

	}

	@Override
	public void onBackPressed() {
		backClick(null);
	}

	/**
	 * 返回鍵處理，
	 * 先關閉捷徑或關於頁面，否則返回目前分頁的上一頁，沒有上一頁就直接結束
	 * */
	public void backClick(View v) {

		// Overlays take priority over tab navigation; both branches call shortCutBack, which
		// clears whichever overlays are showing.
		if (Screen.isShortCutShow()) {
			shortCutBack(v);
		}else if(Screen.isAboutShow()){
			shortCutBack(v);
		}
		else 
		
		{

				// The fragment in tabcontent is the current tab, and nested pages live in its
				// child manager; with no child entries left, back leaves the activity.
				if (this.getSupportFragmentManager()
						.findFragmentById(R.id.tabcontent)
						.getChildFragmentManager().getBackStackEntryCount() == 0) {
					finish();
				} else {
					this.getSupportFragmentManager()
							.findFragmentById(R.id.tabcontent)
							.getChildFragmentManager().popBackStack();
				}
			
		}

	}

	/**
	 * 
	 * @param v
	 * 依點擊的捷徑切換分頁，並通知對應Fragment的Handler
	 */
	public void setCurrentTab(View v) {
		// Overlays are closed before switching so the shortcut menu does not cover the target tab.
		shortCutBack(v);

		switch (v.getId()) {
		case R.id.sc_activity_layout:
			tabHost.setCurrentTab(0);
			// obtainMessage() with no argument sends what = 0 to the event tab's static handler.
			TopicEventFragment
			.handler.obtainMessage().sendToTarget();
			break;
		case R.id.sc_travel_layout:
			tabHost.setCurrentTab(1);
			break;
		case R.id.sct_event:
			tabHost.setCurrentTab(1);
			// The message's what value selects the travel sub-page, 0 to 5; for example, sct_food
			// switches to tab 1 and sends what = 2.
			TravelsFragment.pageHandler.obtainMessage(0).sendToTarget();
			break;
		case R.id.sct_spot:
			tabHost.setCurrentTab(1);
			TravelsFragment.pageHandler.obtainMessage(1).sendToTarget();
			break;
		case R.id.sct_food:
			tabHost.setCurrentTab(1);
			TravelsFragment.pageHandler.obtainMessage(2).sendToTarget();
			break;
		case R.id.sct_gift:
			tabHost.setCurrentTab(1);
			TravelsFragment.pageHandler.obtainMessage(3).sendToTarget();
			break;
		case R.id.sct_live:
			tabHost.setCurrentTab(1);
			TravelsFragment.pageHandler.obtainMessage(4).sendToTarget();
			break;
		case R.id.sct_public:
			tabHost.setCurrentTab(1);
			TravelsFragment.pageHandler.obtainMessage(5).sendToTarget();
			break;
		case R.id.sc_location_layout:
			tabHost.setCurrentTab(2);
			break;
		case R.id.sc_foodmap_layout:
			// The food map opens the external site in a browser and leaves the current tab
			// unchanged.
			Intent pl = new Intent("android.intent.action.VIEW",
					Uri.parse("http://tourism-portal.example/gourmet/coupon.jsp"));
			startActivity(pl);
			break;
		case R.id.sc_about_layout:
			tabHost.setCurrentTab(3);
			break;
		}

	}

	/**
	 * 如果捷徑或關於頁面存在的話返回上一頁
	 * */
	public void shortCutBack(View v) {
		if (Screen.isShortCutShow()) {
			// Each showing overlay pops one back-stack entry, so with both flags set two entries
			// are popped; the flag is cleared to match.
			this.getSupportFragmentManager().popBackStack();
			Screen.setShortCutDisplay(false);
		}
		if (Screen.isAboutShow()) {
			this.getSupportFragmentManager().popBackStack();
			Screen.setAboutDisplay(false);
		}
		
	}

	/**
	 * 若捷徑選單不存在便導到捷徑頁面
	 * */
	public void showShortcut(View v) {
		// The flag stops a second shortcut menu being stacked. The transaction is on the back
		// stack so shortCutBack's pop removes it, with right_in on entry and right_out on pop
		// exit.
		if (!Screen.isShortCutShow()) {
			ShortCutFragment scf = new ShortCutFragment();FragmentTransaction transaction = getSupportFragmentManager().beginTransaction() 
			.addToBackStack("shortCut").setCustomAnimations(R.anim.right_in, 
			0,0,R.anim.right_out).add(R.id.realtabcontent, scf, "shortCut"); 
			transaction.commit(); 
			Screen.setShortCutDisplay(true);
		}
	}
	
	public void showAbout()
	{ 
		// Same pattern as showShortcut, but under the "About" tag and flag, so shortCutBack can
		// remove it.
		if (!Screen.isAboutShow()) {
			AboutCalendarFragment acf = new AboutCalendarFragment();FragmentTransaction transaction = getSupportFragmentManager().beginTransaction() 
			.addToBackStack("About").setCustomAnimations(R.anim.right_in, 
			0,0,R.anim.right_out).add(R.id.realtabcontent, acf, "About"); 
			transaction.commit(); 
			Screen.setAboutDisplay(true);
		}
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SummerUploadPhoto onActivityResult
		if (requestCode == 235) {
			Log.i("e01", "requestCode = " + requestCode);
				SummerUploadPhoto.setImage();
		}

		// The active Facebook session must see every result to finish its login flow.
		if (Session.getActiveSession() != null) {
			// Facebook onActivityResult
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);

		}

		Log.i("FBTest", "" + requestCode);

		// /////////////////////////////////////
		// 監聽Twitter API傳來的resultCode，
		// 若登入成功便發出Twitter貼文
		// ////////////////////////////////////

		if (resultCode == 1) {
			// resultCode 1 marks a successful Twitter login whose Intent carries the OAuth keys
			// and the text to post.
			new TwitterUpdate().execute(data);
		}

	}

	/**
	 * 處理Twitter的背景工作*/
	class TwitterUpdate extends AsyncTask<Intent, Integer, String> {
		/**
		 * The dialog is built when the task is constructed on the main thread, so the Activity
		 * context is available for it.
		 */
		ProgressDialog progress = new ProgressDialog(MainActivity.this);

		public TwitterUpdate() {

			progress.setCancelable(false);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Loading...");
		}

		@Override
		protected String doInBackground(Intent... params) {

			// The Intent extras consumer_key, consumer_secret, oauth_token, oauth_token_secret and
			// text come from the Twitter login result.
			Intent data = params[0];

			/**
			 * 設定twitter 的user
			 * */
			Configuration twConfig = new ConfigurationBuilder()
					.setOAuthConsumerKey(data.getStringExtra("consumer_key"))
					.setOAuthConsumerSecret(
							data.getStringExtra("consumer_secret"))
					.setOAuthAccessToken(data.getStringExtra("oauth_token"))
					.setOAuthAccessTokenSecret(
							data.getStringExtra("oauth_token_secret")).build();
			/**
			 * 設定twitter 的factory
			 * */
			Twitter tw = new TwitterFactory(twConfig).getInstance();

			/**
			 * 設定twitter 發文的文字
			 * */

			String text = data.getStringExtra("text");

			try {
				// A failure returns the exception text, so onPostExecute reads any non-null result
				// as a failed post.
				tw.updateStatus(text);
			} catch (TwitterException e) {
				e.printStackTrace();
				return e.toString();
			}

			return null;
		}

		// before進行之前[UI]
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			// A failed post is not reported as shared.
			Toast.makeText(MainActivity.this, result == null ? R.string.saved : R.string.share_failed,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * MainActivity的更新按鈕，點擊後取得DB URL並自動下載
	 * @param v
	 *            不會用到...
	 */
	public void doUpdate(View v) {
		// The database URL lookup runs in this background task; the "" argument passed to execute
		// is not read.
		new AsyncTask<String, Integer, String>() {
			String dbUrl;

			@Override
			protected String doInBackground(String... params) {

				SharedPreferences mPrefs = getSharedPreferences("dbVersion",
						MODE_PRIVATE);

				URL buildUrl;
				try {
					buildUrl = new URL(getResources().getString(
							R.string.db_download_path));

					ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

					// With no active network dbUrl stays null, and onPostExecute then shows the
					// missing-data toast.
					if (manager.getActiveNetworkInfo() != null) {

						BufferedReader in = new BufferedReader(
								new InputStreamReader(buildUrl.openConnection()
										.getInputStream()));
						// The server's first response line is the database zip URL.
						dbUrl = in.readLine();// 取得db的Url
						in.close();

						if (mPrefs.getInt("DBisLite", 1) == 1) {
							// For the lite database, "…/db.zip" becomes "…/db_lite.zip"; replace
							// changes every ".zip" occurrence in the string.
							dbUrl = dbUrl.replace(".zip", "_lite.zip");
						}
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return dbUrl;
			}

			@Override
			protected void onPostExecute(String result) {
				// Without the database's address there is nothing to download.
				if (result == null) {
					Toast.makeText(MainActivity.this, R.string.cant_find_traffic_data,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The downloader's onPostExecute is overridden to chain unzipping. mWakeLock,
				// mProgressDialog and zipFile come from DBDownloader, and a non-null result is its
				// error message.
				DBDownloader dbD = new DBDownloader(MainActivity.this) {

					@Override
					protected void onPostExecute(String result) {

						// Destroy Progress Dialog
						mWakeLock.release();
						mProgressDialog.dismiss();
						if (result != null) {
							// The database in use and its version stay as they are.
							Log.i("DBDownload",
									"Download error:" + result);
							Toast.makeText(MainActivity.this, R.string.cant_find_traffic_data,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							Log.i("DBDownload", "File downloaded");
						}

						// The unzip runs only after a successful download.
						DBDownloader.UnZiper unziper = new DBDownloader.UnZiper(
								MainActivity.this) {

							@Override
							protected void onPostExecute(String result) {

								mWakeLock.release();

								// Destroy Progress Dialog
								mProgressDialog.dismiss();
								// The zip is deleted after extraction; DBHelper.reload then
								// reopens the database so later queries see the new file.
								zipFile.delete();// 把zip刪掉
								forgetVersion(result);
								DBHelper.reload();
							}

						};

						// The unzip task runs asynchronously, so the lines below execute before
						// extraction finishes.
						unziper.execute(getResources().getString(
								R.string.db_file_path));

						SharedPreferences mPrefs = getSharedPreferences(
								"dbVersion", MODE_PRIVATE);

						Log.i("FileName", "ZipFileName:" + zipFile.getName());
						// The zip file name is recorded as the version string that IndexActivity
						// later passes to DBVersionChecker.
						mPrefs.edit()
								.putString("version", zipFile.getName())
								.commit();
					}

				};

				dbD.execute(result);

			}

		}.execute("");

	}
	

}
