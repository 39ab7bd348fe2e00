package co.nz.melvono.whstl.mobile.listners;

/**
 * Called after GetCurrentLocation has updated its static latitude and longitude.
 */
public interface LocationListener {
	/**
	 * Function to update location
	 *
	 */
	void onLocationUpdate();

}
