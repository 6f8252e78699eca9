// Stand-in for the Google Maps Android API: callback that receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
