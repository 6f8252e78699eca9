// Stand-in for the Google Maps Android API: a marker kept by the map, shown nowhere.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String title;
	private final LatLng position;

	public Marker(String title, LatLng position) {
		this.title = title;
		this.position = position;
	}

	public String getTitle() {
		return title;
	}
}
