/*
 * Startup screen: it stores the display metrics in Screen and registers the device for GCM push,
 * reporting the registration id to a server on a plain thread. It then creates the DBHelper and
 * normalises the "dbVersion" preferences. When online, it starts ad loading and a WeatherLoader
 * task that parses a city weather XML into Screen. Finally it runs DBVersionChecker with the
 * stored database version. onStart configures an Analytics tracker, and onActivityResult closes
 * this screen when request 0 comes back with RESULT_OK.
 */
package zenlero.tbroc.gov.tw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tw.evtalix.dbhandler.DBHelper;
import tw.evtalix.dbhandler.DBVersionChecker;

public class IndexActivity extends Activity {
	
	/**
	 * GCM registration id; it is set on the main thread in onCreate before the reporting thread
	 * starts, and that thread appends it to the server URL.
	 */
	String regId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_index);
		

		// 取得螢幕資訊並存入Screen類別中
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen keeps width, height and density statically so other screens can size themselves
		// without their own DisplayMetrics lookup.
		Screen.setScreenSize(dm.widthPixels, dm.heightPixels, dm.density);
		
		// 印出螢幕資訊
		Log.i("ScreenInfo", "widthPx: " + dm.widthPixels + "  heightPx: "
				+ dm.heightPixels);
		Log.i("ScreenInfo", "density: " + dm.density + "  densityDPI: "
				+ dm.densityDpi);
		Log.i("ScreenInfo", "ScaledDensity: " + dm.scaledDensity + "  xdpi: "
				+ dm.xdpi + "  ydpi: " + dm.ydpi);
		

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means no stored registration, so registration is requested and the id is
		// read again.
		if (regId.equals(""))
		{
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			regId = GCMRegistrar.getRegistrationId(this);
			Log.i("@@@", regId.length() + " -- @@@@@@@@@@@@ -- " + regId);
		}
		else
		{
			Log.i("@@@", regId.length() + " -- Already registered :-- " + regId);
		}
		
		
		// The report runs on its own thread because Android rejects network access on the main
		// thread; only the first response line is read, and failures are just printed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String filePath = "http://tourism-portal.example/app/android_recevier.do?method=insert&appId=1&token=" + regId;
					InputStream ins = new BufferedInputStream(
							new java.net.URL(filePath).openStream(), 1024);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(ins, "UTF-8"));
					String result = br.readLine();
					br.close();
					Log.i("@@@", "DownloadPath=" + result);
					Log.i("@@@", regId.length() + " -- sendMsgID -- " + regId);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		
		// 取得DBHelper物件實體
		DBHelper.newInstance(this);

		SharedPreferences mPrefs = getSharedPreferences("dbVersion", MODE_PRIVATE);
		// "0" is the version used when no database download has yet recorded one;
		// MainActivity.doUpdate later stores the zip file name here.
		String version = mPrefs.getString("version", "0");
		SharedPreferences.Editor spe = mPrefs.edit();

		// DBisLite defaults to 1, which makes doUpdate pick the "_lite.zip" database; values 1 or
		// 2 are written back unchanged, so a missing key is stored as 1.
		if (mPrefs.getInt("DBisLite", 1) == 1) {
			spe.putInt("DBisLite", 1);
		} else if (mPrefs.getInt("DBisLite", 1) == 2) {
			spe.putInt("DBisLite", 2);
		}
		
		spe.commit();

		// 假如有連線到網路就載入廣告與氣象資訊
		if (Screen.haveInternet(this)) {
			// AD廣告資源載入
			new AdHandler(this, getString(R.string.adurl));
			// 氣象資料載入
			WeatherLoader wl = new WeatherLoader();
			wl.execute(getResources().getString(R.string.weathers));
		}

		// 丟出背景工作檢查DB版本
		DBVersionChecker dbVC = new DBVersionChecker(this);
		// The stored version string is handed to the background checker, which decides on the
		// database update.
		dbVC.execute(version);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
		
		// *****GA***** Get an Analytics tracker
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// The dispatch period is in seconds, so hits are sent every 1800 s, i.e. 30 minutes.
		analytics.setLocalDispatchPeriod(1800);//調整資料傳送到Google Analytics 時間間隔
		// 真正利用analytics取得Tracker實體物件,取得後才能設定Tracker
		Tracker tracker = analytics.newTracker(getString(R.string.ga_trackingId));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		//設定螢幕名稱,如此在報表上即可以看到螢幕名稱
		tracker.setScreenName("IndexActivity");
		//送出事件資料
		tracker.send(new HitBuilders.EventBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// MainActivity.finish always sets RESULT_OK, so a child started with request code 0
		// closing normally also closes this screen, with no transition animation.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
			this.overridePendingTransition(0, 0);
		}
	}

	/**
	 * 由XML取得城市氣象列表 return HashMap<String,City> :
	 * Key:城市名稱,Value:City(天氣與溫度)
	 * */
	public static HashMap<String, City> getCityList(InputStream in) {
		// The map is never null: a parse or read error returns whatever was collected so far,
		// possibly nothing.
		HashMap<String, City> ret = new HashMap<String, City>();
		try {
			// 準備進行分析xml格式
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 不處理DOCTYPE，避免載入外部實體
			try {
				// Rejecting DOCTYPE keeps external entities out; parsers without this feature fall
				// back to not expanding entity references.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);

			// 取得城市清單
			Element root = doc.getDocumentElement();
			NodeList cityElements = root.getElementsByTagName("city");
			// 一一列出所有城市
			for (int i = 0; i < cityElements.getLength(); i++) {
				City city = new City();
				// getElementsByTagName finds <city> at any depth in document order. For example,
				// <city name="A" weather="w" temp="25"/> yields key "A" mapped to a City with
				// weather "w" and temperature "25"; a repeated name keeps the later element.
				Element cityElement = (Element) cityElements.item(i);
				city.setWeatherResource(cityElement.getAttribute("weather"));
				city.setTemperature(cityElement.getAttribute("temp"));
				ret.put(cityElement.getAttribute("name"), city);
			}
			return ret;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 載入天氣資訊的背景工作*/
	class WeatherLoader extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is the weather feed URL from resources; the result is stored in Screen
				// rather than returned, so the task always yields null.
				URL url = new URL(params[0]);

				// 取得所有城市的氣象資料
				HashMap<String, City> cities = getCityList(url.openStream());
				// 儲存氣象資訊進Screen類別resource
				Screen.setWeatherData(cities);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	


}
