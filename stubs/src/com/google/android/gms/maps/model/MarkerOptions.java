// Stand-in for the Google Maps Android API (play-services-maps) model, which is not served at a
// version that fits this app. Plain values only; nothing is drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/** Icons are not drawn by this stand-in. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
