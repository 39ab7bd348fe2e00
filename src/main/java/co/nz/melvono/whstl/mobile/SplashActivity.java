package co.nz.melvono.whstl.mobile;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.NetworkErrorActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends ParentActivity{

	private SharedPreferenceManager mPreferenceManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ButterKnife.bind(this);
		mPreferenceManager=new SharedPreferenceManager(this);
		// When offline, the network error screen opens in a new task, and the one-second routing
		// in onStart waits until it has closed.
		if(!Util.isNetworkConnected(this))
		{
			Util.isNetworkErrorOpen = true;
			Util.IS_OFFLINE = true;
			Intent intent = new Intent(this,
					NetworkErrorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			// Stories are fetched at launch only when online and the saved auto-download flag is
			// set.
			if(mPreferenceManager.getBooleanData("AUTO_DOWNLOAD")){
				Util.downloadStories(this);
			}

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (!Util.isNetworkErrorOpen)
			onAppStart();
	}
	
	public void onAppStart() {
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// The single task ends the timer's thread.
				timer.cancel();
				// TimerTask runs on a background thread, and starting activities and finishing
				// must happen on the UI thread.
				SplashActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// No session token yet: send the user to register or log in
						if (mPreferenceManager.getStringData("SESSION_TOKEN").
								equalsIgnoreCase("")) {
                            Intent registerIntent = new Intent(SplashActivity.this,
                                    RegisterLoginActivity.class);
                            startActivity(registerIntent);

						} else {
							goToHome();
						}
						// The splash screen closes in both branches, so back never returns to it.
						finish();
					}
				});
			}
		};
		// Delay in milliseconds: routing happens one second after the splash screen starts.
		timer.schedule(timerTask, 1000);
	}


	private void goToHome() {
		Intent homeIntent = new Intent(SplashActivity.this, MyStoryActivity.class);
		startActivity(homeIntent);
	}


}
