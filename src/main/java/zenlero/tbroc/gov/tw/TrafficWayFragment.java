/*
 * Shows a map with a marker for a destination given in the arguments, centres it on the device's
 * position, and lists route descriptions fetched between the two. onCreateView builds the view
 * once and asks for the map asynchronously; onMapReady does the rest of the setup. It registers
 * for location updates, adds the marker, moves the camera, and starts RouteGetter when a last
 * known position exists. Later fixes only move the camera, and the updates are removed in
 * onDestroy. RouteGetter downloads on a background thread behind a non-cancelable progress dialog,
 * then parses a JSON "results" array into list cells on the UI thread.
 */
package zenlero.tbroc.gov.tw;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevik.tbroc.gov.tw.listitem.TrafficRouteCell;

public class TrafficWayFragment extends Fragment implements LocationListener,
		OnMapReadyCallback {

	SupportMapFragment mapFragment;
	GoogleMap map;
	ListView infoList;
	View view;
	Bundle bundle;
	LocationManager lm;
	ArrayAdapter<TrafficRouteCell> adapter;
	ArrayList<TrafficRouteCell> viewList;

	Button nav_back, nav_icon;
	TextView nav_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.traffic_way_fragment, null);

			bundle = getArguments();

			nav_back = (Button) view.findViewById(R.id.nav_back);
			LayoutParams params = nav_back.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);

			nav_title = (TextView) view.findViewById(R.id.nav_title);
			nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
			nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
			nav_title.setText(R.string.nav_traffic);

			nav_icon = (Button) view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);

			view.findViewById(R.id.map_layout).getLayoutParams().height = Screen
					.scaled(600);
			// The map fragment is found in the child fragment manager, where the inflated layout
			// places it. The field keeps it so onDestroyView can remove it.
			if (mapFragment == null) {
				mapFragment = (SupportMapFragment) getChildFragmentManager()
						.findFragmentById(R.id.traffic_map_fragment);
			}
			mapFragment.getMapAsync(this);
		} else {
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null)
				viewGroup.removeView(view);
		}

		return view;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// If no last position is known, these zeros stay and the camera is centred on latitude 0,
		// longitude 0.
		double nowLat = 0;
		double nowLon = 0;

		map = googleMap;
		map.getUiSettings().setAllGesturesEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.setMyLocationEnabled(true);

		// 取得目前位置座標
		Location position = null;
		lm = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		// The network provider is used when enabled; otherwise GPS is asked, whether or not it is
		// enabled. Updates come at most once per 1000 ms and after at least 1 m of movement.
		// getLastKnownLocation may return null.
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
					1, this);
			position = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} else {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,
					this);
			position = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		if (position != null) {
			nowLat = position.getLatitude();
			nowLon = position.getLongitude();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.location_fail_message), Toast.LENGTH_SHORT).show();
		}

		LatLng nowPosition = new LatLng(nowLat, nowLon);
		int markId;
		// The detail type passed in the arguments picks the marker icon.
		switch(bundle.getInt("type")){
			case DetailFragment.TYPE_ACTIVITY : 
				markId = R.drawable.active;
				break;			
			case DetailFragment.TYPE_SPOT : 
				markId = R.drawable.attraction;
				break;
			case DetailFragment.TYPE_GIFT : 
				markId = R.drawable.store;
				break;
			case DetailFragment.TYPE_FOOD : 
				markId = R.drawable.food_ic;
				break;
			case DetailFragment.TYPE_LIVE : 
				markId = R.drawable.stay;
				break;
			default :
				markId = 0;
				break;
		}
		
		// The arguments must hold name, latitude and longitude (as floats), type and style.
		map.addMarker(new MarkerOptions()
				.title(bundle.getString("name"))
				.position(new LatLng(bundle.getFloat("latitude"), bundle.getFloat("longitude")))
				.icon(BitmapDescriptorFactory.fromResource(markId)));
		
		// The camera follows the device, not the marker, at zoom 16.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(nowPosition, 16));
		infoList = (ListView) view.findViewById(R.id.info_list);

		// Routes are fetched only when a start position is known; later location updates never
		// trigger a fetch.
		if (position != null) {
			String style = bundle.getString("style");
			// Both ends are "lat,lon" text. The start uses double values and the end float values,
			// for example "1.5,2.25".
			String from = String.valueOf(position.getLatitude()) + "," + position.getLongitude();
			String to = String.valueOf(bundle.getFloat("latitude")) + "," + bundle.getFloat("longitude");
			new RouteGetter().execute(from, to, style);
		}
	}

	@Override
	public void onDestroyView() {
		// The map fragment is released only when this fragment is really being removed. A view
		// torn down for the back stack keeps it, and the location updates, for reuse.
		// The map belongs to this fragment's child manager, which is already stopped here.
		FragmentManager fm = getChildFragmentManager();
		// isRemoving is false when the view is only torn down for the back stack.
		if (isRemoving()) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(mapFragment);
			ft.commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Also when the activity finishes, which destroys this fragment without removing it. The
		// updates exist only once the map was ready.
		if (lm != null)
			lm.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each new fix recentres the camera at the same zoom, discarding any pan the user made.
		LatLng nowPosition = new LatLng(location.getLatitude(),
				location.getLongitude());
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(nowPosition, 16));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	// 車程資訊取得
	class RouteGetter extends AsyncTask<String, Integer, String> {
		/**
		 * Fetches route text for a from, to and mode triple and fills the list under the map. The
		 * three %s are filled in that order from the execute arguments, without URL encoding.
		 */
		final String urlString = "http://routes.example/traffic.do?from=%s&to=%s&mode=%s";
		ProgressDialog progress;

		public RouteGetter() {
			// The dialog is created with the current activity and cannot be cancelled, so it
			// blocks input until onPostExecute dismisses it.
			progress = new ProgressDialog(getActivity());
			progress.setCancelable(false);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getString(R.string.loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the start, params[1] the destination and params[2] the style, as passed
			// in onMapReady.
			String urlStr = String.format(urlString, params[0], params[1],
					params[2]);
			Log.i("JSON", urlStr);

			String result = null;
			try {
				URL url = new URL(urlStr);
				StringBuilder sb = new StringBuilder();

				BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

				String str;
				// Lines are joined without their line breaks. That is harmless for JSON, and an
				// empty body gives "".
				while ((str = reader.readLine()) != null) {
					sb.append(str);
				}

				result = sb.toString();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Null here means an IOException, which onPostExecute reports apart from an empty
			// reply.
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The page was left, or its activity made anew, while the routes loaded: the dialog
			// went with the old window.
			if (!isAdded())
				return;

			if (result == null) {
				// the download failed in doInBackground
				Toast.makeText(getActivity(), "IOException", Toast.LENGTH_SHORT).show();
			} else if (result.equals("")) {
				Toast.makeText(getActivity(), R.string.cant_find_traffic_data,
						Toast.LENGTH_SHORT).show();
			} else {
				Log.i("JSON", result);
				try {
					int image;
					// 依模式給予 icon
					if (bundle.getString("style").equals("driving")) {
						image = R.drawable.bycar;
					} else {
						image = R.drawable.bywalk;
					}

					// On a JSONException the cells parsed so far are kept, and they are still
					// shown below.
					viewList = new ArrayList<TrafficRouteCell>();
					JSONObject obj = new JSONObject(result);
					JSONArray routes = obj.getJSONArray("results");
					// Each entry of "results" must have a "description" string, which becomes one
					// row.
					for (int i = 0; i < routes.length(); i++) {
						JSONObject route = routes.getJSONObject(i);
						viewList.add(new TrafficRouteCell(route
								.getString("description"), image));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Layout id 0 is never inflated, because getView is overridden. Each row view
				// comes from its cell, and convertView is ignored.
				adapter = new ArrayAdapter<TrafficRouteCell>(getActivity(),
						0, viewList) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						return viewList.get(position).getView(
								getActivity().getLayoutInflater(), parent);
					}
				};
				infoList.setAdapter(adapter);
			}
			// Reached on the null, empty and parsed paths alike, once the fragment is still added.
			progress.dismiss();
		}
	}
}
