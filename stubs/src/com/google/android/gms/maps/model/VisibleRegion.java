// Stand-in for the Google Maps Android API (play-services-maps) model, which is not served at a
// version that fits this app. Plain values only; nothing is drawn.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
