/*
 * Finds the device position once. getLocation listens to GPS, or to the network provider when GPS
 * is off, and starts a five-second timer. Whichever comes first, a provider fix or the timer,
 * cancels the timer. setLastLocation then picks the newer cached fix of the enabled providers and
 * hands it to gotLocation. gotLocation removes both listeners, stores rounded coordinates in the
 * shared static fields and calls the LocationListener, which must be set beforehand.
 */
package co.nz.melvono.whstl.mobile.listners;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used for getting most accurate location
 *
 */
public class GetCurrentLocation {

	private boolean isGpsEnabled = false;
	private boolean isNetworkEnabled = false;
	private Timer timer1;
	private LocationManager locationManager;
 	private Location currentLocation; 
	/**
	 * Lat and lang of current location
	 * 
	 */
	public static double latitude=0, longitude=0;		
	private LocationListener _listener;

	public void setLocationListener(LocationListener locationListener) {
		_listener = locationListener;
	}
	
	/**
	 * Always returns true. The LocationManager comes from the first context only and is reused. If
	 * both flags are true, only GPS is requested. If both are false, nothing is requested, and the
	 * timer finds no cached fix, so the listener is never called. Updates use a 0 ms interval and
	 * a 3 m minimum distance.
	 */
	@SuppressWarnings("MissingPermission")
	public boolean getLocation(Context context, boolean isGpsEnable,boolean isNetworkEnable) {
		this.isGpsEnabled = isGpsEnable;
		this.isNetworkEnabled = isNetworkEnable;
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
		if (isGpsEnabled) {
							locationManager.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, 0, 3,
									locationListenerGps);
		} else if (isNetworkEnabled) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 3,
					locationListenerNetwork);
		}
		timer1 = new Timer();
		timer1.schedule(new GetLastLocation(), 5000);
		return true;
	}

	android.location.LocationListener locationListenerGps = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			timer1.cancel();
			// The fix passed in is not used here; the newest cached fix of the enabled providers
			// is reported instead.
			setLastLocation();
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(locationListenerNetwork);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	android.location.LocationListener locationListenerNetwork = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			timer1.cancel();
			// The received fix is reported first, and then setLastLocation may report a cached
			// one, so the listener can be called twice.
			gotLocation(location);
			setLastLocation();
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(locationListenerGps);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 *  In case of delay or no response from GPS provider, we should display cached location
	 *  
	 */
	class GetLastLocation extends TimerTask {
		@SuppressWarnings("MissingPermission")
		@Override
		public void run() {
			try{
							// Runs on the Timer's background thread, so the listener callback
							// reached from here runs there too; cancel ends the timer.
							timer1.cancel();
							setLastLocation();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("MissingPermission")
	private void setLastLocation(){
		Location gps_loc = null, net_loc = null;
		if (isGpsEnabled)
					gps_loc = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (isNetworkEnabled)
					net_loc = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// A tie in getTime goes to the network fix. If neither provider has a cached fix, nothing
		// is reported.
		if (gps_loc != null && net_loc != null) {

			// use the more recent of the two fixes
			if (gps_loc.getTime() > net_loc.getTime())
				gotLocation(gps_loc);
			else
				gotLocation(net_loc);
			return;

		}
		if (gps_loc != null) {
			gotLocation(gps_loc);
			return;
		}
		if (net_loc != null) {
			gotLocation(net_loc);
			return;
		}
	}
	
	/**
	 * Function to set new coordinates
	 * @param location
	 */
	public void gotLocation(Location location) {
		currentLocation = location;
		try {
			if (currentLocation != null) {
				locationManager.removeUpdates(locationListenerGps);
				locationManager.removeUpdates(locationListenerNetwork);
				// Rounds to six decimal places: -36.8484571 becomes -36848457.1, rounds to
				// -36848457, then divides back to -36.848457.
				latitude = Math.round(currentLocation.getLatitude() * 1000000.0)/1000000.0;
				longitude = Math.round(currentLocation.getLongitude() * 1000000.0)/1000000.0;
				// If no listener was set, this throws after the coordinates are stored, and the
				// catch only prints the stack trace.
				_listener.onLocationUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();		}
	}
}
