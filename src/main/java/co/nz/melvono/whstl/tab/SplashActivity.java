package co.nz.melvono.whstl.tab;

import android.content.Intent;
import android.os.Bundle;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.network.TabNetworkErrorActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tablet twin of the phone SplashActivity, opened by StartActivity on tablets. Offline it opens the
 * tablet network error screen; one second after start it routes to MainActivity (registration)
 * without a session, or to HomeTabActivity with one, then finishes.
 */
public class SplashActivity extends ParentActivity {

	private SharedPreferenceManager mPreferenceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mPreferenceManager = new SharedPreferenceManager(this);
		if (!Util.isNetworkConnected(this)) {
			Util.isNetworkErrorOpen = true;
			Util.IS_OFFLINE = true;
			Intent intent = new Intent(this, TabNetworkErrorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (mPreferenceManager.getBooleanData("AUTO_DOWNLOAD")) {
			Util.downloadStories(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// While the network error screen is open, the routing waits until it has closed.
		if (Util.isNetworkErrorOpen)
			return;
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mPreferenceManager.getStringData("SESSION_TOKEN").equalsIgnoreCase("")) {
							startActivity(new Intent(SplashActivity.this, MainActivity.class));
						} else {
							startActivity(new Intent(SplashActivity.this, HomeTabActivity.class));
						}
						finish();
					}
				});
			}
		}, 1000);
	}
}
