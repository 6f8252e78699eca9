/*
 * Shows places from the local database that lie within a chosen radius of the device on a Google
 * map. Fixes from the GPS and network providers update myLocation. Each load clears the map, and
 * LoadData runs reloadDatas in the background: it waits for a fix, queries every selected table
 * for rows within range, and posts each row to the handler, which adds the marker on the main
 * thread. The info window's name opens DetailFragment with the id and type packed into the marker
 * title. The setting button opens MyLocationSelectionFragment, which shares the handler and sends
 * back a what 1 message that rebuilds selection and the markers.
 */
package zenlero.tbroc.gov.tw;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Locale;

import tw.evtalix.dbhandler.DBHelper;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class MyLocationFragment extends Fragment implements View.OnClickListener,
		LocationListener, OnMapReadyCallback {
	View view;
	GoogleMap map;
	Button nav_back, nav_icon, search, setting;
	TextView nav_title, km1, km10;
	SeekBar searchRange;
	SupportMapFragment mapFragment;
	// volatile because onLocationChanged writes it on the main thread while reloadDatas polls it
	// on the LoadData background thread.
	volatile Location myLocation;
	SQLiteDatabase db;
	Bundle bundle;
	// One flag per entry of tableNames and types, matched by index, so tables whose flag is false
	// are skipped by reloadDatas; all start true, so the first load covers all five.
	boolean[] selection = new boolean[] { true, true, true, true, true };
	LocationManager locationManager;
	String tableNames[] = new String[] { "cal_activity", "siteAll", "foodAll",
			"presentAll", "hotelAll" };
	String[] dataNames;
	int types[] = new int[] { DetailFragment.TYPE_ACTIVITY, DetailFragment.TYPE_SPOT,
			DetailFragment.TYPE_FOOD, DetailFragment.TYPE_GIFT, DetailFragment.TYPE_LIVE };
	ProgressDialog progress;
	// approximate degrees per kilometre
	final float km = 0.009009001f;
	// range is the search radius in km and starts at 5 until the seek bar moves. DBisLite falls
	// back to 1 when the preference is absent.
	int range = 5, DBisLite = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept, so listeners are set up only on the first call. A kept
		// view must be detached from its old parent before it is returned again, because a View
		// can have only one parent.
		if (view == null) {
			SharedPreferences dbVersion = getActivity()
					.getSharedPreferences("dbVersion",
							Context.MODE_PRIVATE);
			// With the default of 1 the lite name list is used; the same preference picks the list
			// in MyLocationSelectionFragment, so names match there.
			DBisLite = dbVersion.getInt("DBisLite", 1);
			view = inflater.inflate(R.layout.tab3_my_location_fragment, null);
			if (DBisLite == 1) {
				dataNames = getResources().getStringArray(R.array.obj_types_lite);
			} else {
				dataNames = getResources().getStringArray(R.array.obj_types);
			}
			db = DBHelper.getInstance();
			locationManager = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);
			// A minimum time of 1 ms and distance of 0 ask for every update; both providers call
			// onLocationChanged, and the latest fix wins.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1, 0, this);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1, 0, this);
			nav_back = (Button) view.findViewById(R.id.nav_back);
			ViewGroup.LayoutParams params = nav_back
					.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);
			nav_title = (TextView) view.findViewById(R.id.nav_title);
			nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Screen.scaled(45));
			nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
			nav_title.setText(R.string.nav_my_location);
			nav_icon = (Button) view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);
			search = (Button) view.findViewById(R.id.search);
			search.setOnClickListener(this);
			params = search.getLayoutParams();
			params.width = Screen.scaled(100);
			params.height = Screen.scaled(60);
			setting = (Button) view.findViewById(R.id.setting);
			setting.setOnClickListener(this);
			// setting reuses the LayoutParams object of search, so both buttons get the 100 by 60
			// size set just above.
			setting.setLayoutParams(params);
			km1 = (TextView) view.findViewById(R.id.km1);
			km1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Screen.scaled(28));
			km1.setPadding(Screen.scaled(15), 0,
					Screen.scaled(15), 0);
			km10 = (TextView) view.findViewById(R.id.km10);
			km10.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Screen.scaled(28));
			km10.setPadding(Screen.scaled(15), 0,
					Screen.scaled(15), 0);
			searchRange = (SeekBar) view.findViewById(R.id.search_range);
			searchRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Progress 0 maps to 1 km, so the radius is never zero; for example, progress
					// 9 gives range 10.
					range = progress + 1;
				}
			});
			// The map fragment of the layout belongs to this fragment's child manager.
			mapFragment = (SupportMapFragment) this
					.getChildFragmentManager().findFragmentById(
							R.id.map_fragment);
			mapFragment.getMapAsync(this);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			// onDestroyView stopped the updates.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1, 0, this);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1, 0, this);
			// A null map means onMapReady has not run yet, and it starts the first load itself.
			if (map != null) {
				map.clear();
				new LoadData().execute("");
			}
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Fixes stop while the view is gone; onCreateView registers again when the kept view is
		// reused.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.getUiSettings().setAllGesturesEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.setMyLocationEnabled(true);
		map.setInfoWindowAdapter(adapter);
		map.setOnInfoWindowClickListener(infoClick);
		// A fix that came before the map centres it now.
		if (myLocation != null)
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					myLocation.getLatitude(), myLocation.getLongitude()), 16));
		// Clearing first keeps markers from an earlier load from being added twice.
		map.clear();
		new LoadData().execute("");
	}

	GoogleMap.InfoWindowAdapter adapter = new GoogleMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null keeps the default window frame, so getInfoContents supplies only its
			// inner view.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.infowindow, null);

			TextView title = (TextView) v.findViewById(R.id.title);
			// Only the name part of "name;;id;;type" is shown; the id and type stay hidden.
			String text[] = marker.getTitle().split(";;");
			title.setText(text[0]);
			return v;
		}
	};

	GoogleMap.OnInfoWindowClickListener infoClick = new GoogleMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {
			// marker title is "name;;id;;type"
			String text[] = marker.getTitle().split(";;");
			DetailFragment frg = new DetailFragment();
			Bundle bundle = new Bundle();
			// text[2] comes from msg.arg1 in the handler, which is one of the DetailFragment type
			// constants from types.
			bundle.putInt("type", Integer.parseInt(text[2]));
			bundle.putString("id", text[1]);
			frg.setArguments(bundle);
			getChildFragmentManager().beginTransaction()
					.addToBackStack("LocationToDetail")
					.setCustomAnimations(R.anim.right_in, R.anim.left_out,
							R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, frg, "LocationToDetail")
					.commit();

		}

	};

	// The Handler binds to the looper of the thread that creates the fragment, so markers added
	// here are created on that thread even when reloadDatas posts from the background.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// One database row: arg1 is the type, arg2 the icon resource, obj the row map. Py is
			// used as latitude and Px as longitude, as in the dist expression.
			case 0:
				@SuppressWarnings("unchecked")
				HashMap<String, String> temp = (HashMap<String, String>) msg.obj;
				map.addMarker(new MarkerOptions()
						.title(temp.get("Name") + ";;" + temp.get("Id") + ";;"
								+ msg.arg1).position(
								new LatLng(Float.parseFloat(temp.get("Py")),
										Float.parseFloat(temp.get("Px"))))
						.icon(BitmapDescriptorFactory.fromResource(msg.arg2)));
				break;
			// Sent by MyLocationSelectionFragment with the joined names of the checked rows; a
			// data name counts as selected when that text appears in the message's string form.
			case 1:
				for (int i = 0; i < dataNames.length; i++) {
					if (msg.toString().contains(dataNames[i])) {
						selection[i] = true;
					} else {
						selection[i] = false;
					}
				}
				map.clear();
				new LoadData().execute("");
				break;
			// Posted by reloadDatas when no provider is enabled, so the Toast is shown from the
			// handler's thread, not the background thread.
			case 2:
				Toast.makeText(getActivity(),
						getString(R.string.location_fail_message),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	public void reloadDatas() {
		// With no enabled provider no fix can come, so the wait below would never end; the user is
		// told instead and the dialog is closed.
		if (locationManager.getProviders(true).size() == 0) {
			handler.sendEmptyMessage(2);
			if (progress != null) {
				progress.dismiss();
			}
		} else {
			// wait for the first location fix; cancelling the load ends the wait
			while (myLocation == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
			// dist is the squared distance in degrees, with Px as longitude and Py as latitude.
			// Locale.US keeps a dot as the decimal sign in the SQL text.
			String columns[] = new String[] {
					"Name",
					"Id",
					"Px",
					"Py",
					String.format(Locale.US, "(" + "(Px-%f)*(Px-%f)+" + "(Py-%f)*(Py"
							+ "-%f)" + ") as dist",
							myLocation.getLongitude(),
							myLocation.getLongitude(),
							myLocation.getLatitude(),
							myLocation.getLatitude()) };

			for (int i = 0; i < selection.length; i++) {
				if (selection[i]) {
					// Squared distance is compared with the squared radius, so no square root is
					// needed: range 5 gives 5 × 0.009009 ≈ 0.045 degrees, squared ≈ 0.00203. A
					// degree of longitude is treated the same as one of latitude.
					Cursor c = db.query(tableNames[i], columns,
							"language=" + getString(R.string.language)
									+ " and dist<"
									+ Math.pow(range * km, 2), null, null, null,
							null);
					addMarkers(c, types[i]);
				}
			}
		}
	}

	public void addMarkers(Cursor c, int type) {
		// drawable stays 0 for any type not listed below.
		int drawable = 0;
		switch (type) {
		case DetailFragment.TYPE_ACTIVITY:
			drawable = R.drawable.active;
			break;
		case DetailFragment.TYPE_SPOT:
			drawable = R.drawable.attraction;
			break;
		case DetailFragment.TYPE_GIFT:
			drawable = R.drawable.store;
			break;
		case DetailFragment.TYPE_FOOD:
			drawable = R.drawable.food_ic;
			break;
		case DetailFragment.TYPE_LIVE:
			drawable = R.drawable.stay;
			break;
		}
		// This runs on the background thread and only copies the columns as strings; the handler
		// parses Px and Py and adds the marker.
		while (c.moveToNext()) {
			HashMap<String, String> temp = new HashMap<>();
			temp.put("Name", c.getString(c.getColumnIndex("Name")));
			temp.put("Id", c.getString(c.getColumnIndex("Id")));
			temp.put("Px", c.getString(c.getColumnIndex("Px")));
			temp.put("Py", c.getString(c.getColumnIndex("Py")));
			handler.obtainMessage(0, type, drawable, temp).sendToTarget();
		}
		c.close();
	}

	// The constructor runs on the thread that creates the task and stores its dialog in the shared
	// progress field, which reloadDatas also dismisses.
	class LoadData extends AsyncTask<String, Integer, String> {
		public LoadData() {
			progress = new ProgressDialog(getActivity());
			progress.setMessage(getString(R.string.please_wait));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling the dialog cancels the task with an interrupt, which ends the sleep loop
			// in reloadDatas.
			progress.setCancelable(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LoadData.this.cancel(true);
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			reloadDatas();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After a cancel, onCancelled runs instead of this method, and the dialog has already
			// closed on its own.
			progress.dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
		// The period is given in seconds.
		analytics.setLocalDispatchPeriod(1800);
		Tracker tracker = analytics
				.newTracker(getString(R.string.ga_trackingId));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		tracker.setScreenName("MyLocation");
		// An empty event hit, carrying the screen name set just above.
		tracker.send(new HitBuilders.EventBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Until the map is ready there is nothing to search on; onMapReady loads the markers.
			if (map == null)
				break;
			map.clear();
			new LoadData().execute("");
			break;
		case R.id.setting:
			MyLocationSelectionFragment frg = new MyLocationSelectionFragment();
			// The selection fragment reports back through this same handler, reaching case 1 when
			// its view is destroyed.
			frg.handler = handler;
			Bundle bundle = new Bundle();
			// The current flags become the initial checks of the list.
			bundle.putBooleanArray("checks", selection);
			frg.setArguments(bundle);
			getChildFragmentManager()
					.beginTransaction()
					.addToBackStack("LocationSelection")
					.setCustomAnimations(R.anim.right_in, R.anim.left_out,
							R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, frg, "LocationSelection")
					.commit();
			break;
		}
	}

	@Override
	public void onLocationChanged(Location myLocation) {
		// The camera moves, at zoom 16, only on the first fix, or in onMapReady when the map comes
		// later. Later fixes only update myLocation for the next query.
		if (this.myLocation == null && map != null) {
			this.myLocation = myLocation;
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					this.myLocation.getLatitude(),
					this.myLocation.getLongitude()), 16));
		} else {
			this.myLocation = myLocation;
		}
	}

	// No handling is needed here; each load checks enabled providers in reloadDatas.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
