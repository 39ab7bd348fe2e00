// Stand-in for the Google Maps Android API (play-services-maps) model, which is not served at a
// version that fits this app. Plain values only; nothing is drawn, so an icon carries no picture.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
