// Stand-in for the Google Maps Android API (play-services-maps) model, which is not served at a
// version that fits this app. Plain values only; nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor();
	}
}
