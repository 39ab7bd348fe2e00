// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid). A plain Service that
// calls onTokenRefresh() when it is started with the token-refresh action
// com.google.firebase.INSTANCE_ID_EVENT.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	private static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FirebaseInstanceId.context = getApplicationContext();
		if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
			onTokenRefresh();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
