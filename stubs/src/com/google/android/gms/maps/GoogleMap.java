// Stand-in for the Google Maps Android API (play-services-maps), which is not served at a version
// that fits this app. A plain renderer stand-in: nothing is drawn. A map that keeps its camera, markers and
// listeners, with only the members the app and android-maps-utils 0.4.3 call. The perform* methods
// stand for the user's taps (the real map turns touches into these listener calls).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0F);
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	/** Ends where moveCamera would; no animation is drawn. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		return new Projection(camera);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers)) {
			marker.remove();
		}
	}

	/** No location layer is drawn by this stand-in. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** Taps on the map outside markers are not simulated by this stand-in. */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	// ---- stand-in only: what the rendered map would show and do ----

	/** The markers now on the map. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** A tap on a marker (the app always sets a listener that takes the tap). */
	public void performMarkerClick(Marker marker) {
		markerClickListener.onMarkerClick(marker);
	}

	/** A tap on the open info window of a marker. */
	public void performInfoWindowClick(Marker marker) {
		infoWindowClickListener.onInfoWindowClick(marker);
	}

	/** Called by Marker.remove(). */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/** The window view the adapter gives for a marker (null: the map's own default window; the app's
	 * getInfoContents always returns null, so it is not asked). */
	public View makeInfoWindow(Marker marker) {
		return infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
	}
}
