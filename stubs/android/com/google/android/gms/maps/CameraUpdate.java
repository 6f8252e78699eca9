// Stand-in for the Google Maps Android API: a camera move holding its target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	LatLng getTarget() {
		return target;
	}

	float getZoom() {
		return zoom;
	}
}
