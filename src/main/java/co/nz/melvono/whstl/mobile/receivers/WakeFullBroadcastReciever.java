/*
 * Forwards each received broadcast to FirebaseNotificationService by retargeting the same intent
 * at it and starting it through startWakefulService, which holds a wake lock while the service
 * starts.
 */
package co.nz.melvono.whstl.mobile.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import co.nz.melvono.whstl.mobile.services.FirebaseNotificationService;

public class WakeFullBroadcastReciever extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				FirebaseNotificationService.class.getName());
		// setComponent changes the incoming intent in place, so the service gets the broadcast's
		// own action and extras.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
