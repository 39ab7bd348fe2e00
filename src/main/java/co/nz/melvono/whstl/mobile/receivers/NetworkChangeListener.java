package co.nz.melvono.whstl.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.nz.melvono.whstl.mobile.network.NetworkErrorActivity;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.network.TabNetworkErrorActivity;

/**
 * Receiver to listen the network availability.
 * <p/>
 * Checks whether the network is connected or disconnected.
 */
public class NetworkChangeListener extends BroadcastReceiver {

	/**
	 * Kept static so the static removeErrorView can broadcast. It stays null until the first
	 * onReceive.
	 */
	private static Context mContext;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		mContext = context;
		getConnectivityStatus(context);
	}

	/**
	 * Method to check the network status.
	 *
	 * @param context the Context.
	 */
	public void getConnectivityStatus(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null active network means no network at all. Only that case opens an error screen.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			// connected to the internet
			boolean isConnected = activeNetwork.isConnected();
			if (isConnected) {
				Util.IS_OFFLINE = false;
				//To reload again if internet connected and offline mode available
				Util.IS_OFFLINE_MODE = false;
				removeErrorView();
			} else {
				// A network exists but is not connected. The app is marked offline, but no error
				// screen is shown.
				Util.IS_OFFLINE = true;
			}
		} else {
			// While offline mode is on, no error screen is opened.
			if (!Util.IS_OFFLINE_MODE) {
				if (!isTablet(mContext)) {
					showErrorView();
				} else {
					showTabletErrorView();
				}
			}
		}
	}

	/**
	 * Large and xlarge screen layouts both count as tablets.
	 */
	private static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private void showErrorView() {
		Util.IS_OFFLINE = true;
		// This flag stops a second error screen from opening while one is already shown.
		if (!Util.isNetworkErrorOpen) {
			Intent intent = new Intent(mContext, NetworkErrorActivity.class);
			// A receiver context is not an Activity, so starting an activity needs a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			Util.isNetworkErrorOpen = true;
		}
	}

	/**
	 * Method to show tablet error view.
	 */
	private void showTabletErrorView() {
		Util.IS_OFFLINE = true;
		if (!Util.isNetworkErrorOpen) {
			Intent intent = new Intent(mContext, TabNetworkErrorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			Util.isNetworkErrorOpen = true;
		}
	}

	/**
	 * Method to send broadcast for to the network error screen.
	 */
	public static void removeErrorView() {

		// Does nothing until onReceive has run at least once.
		if (mContext != null) {
			Intent local = new Intent();
			local.setAction("stopActivity");
			mContext.sendBroadcast(local);
		}
	}
}
