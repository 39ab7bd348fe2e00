// Stand-in for the Google Maps Android API (play-services-maps), which is not served at a version
// that fits this app. A plain renderer stand-in: nothing is drawn. The visible region is worked out from
// the camera for a nominal 1024 x 1024 px map (256 px tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		double half = 512 / (256 * Math.pow(2, camera.zoom)) * 180;
		LatLng t = camera.target;
		return new VisibleRegion(new LatLngBounds(
				new LatLng(Math.max(-90, t.latitude - half), t.longitude - half),
				new LatLng(Math.min(90, t.latitude + half), t.longitude + half)));
	}
}
