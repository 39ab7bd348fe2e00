// Stand-in for the Google Maps Android API (play-services-maps), which is not served at a version
// that fits this app. A plain renderer stand-in: nothing is drawn.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
