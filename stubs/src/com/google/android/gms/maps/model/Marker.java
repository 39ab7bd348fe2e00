// Stand-in for the Google Maps Android API (play-services-maps) model, which is not served at a
// version that fits this app. Plain values only; nothing is drawn. A marker kept by its GoogleMap; its info window
// is the view the map's InfoWindowAdapter gives when it is shown.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private LatLng position;
	private final String snippet;
	private View infoWindow;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		infoWindow = map.makeInfoWindow(this);
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void remove() {
		hideInfoWindow();
		map.removeMarker(this);
	}

	// ---- stand-in only ----

	/** The view of the open info window (null when closed or when the map's default window is used). */
	public View getInfoWindowView() {
		return infoWindow;
	}
}
