// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging). A plain
// Service: the push intent it is started with (as WakeFullBroadcastReciever hands it on) becomes a
// RemoteMessage for onMessageReceived; then the wakeful intent is completed.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			onMessageReceived(new RemoteMessage(intent.getExtras()));
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
