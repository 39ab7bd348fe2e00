/*
 * Turns each received Firebase message that carries a notification payload into a system
 * notification whose tap opens the story screen, choosing the phone or tablet activity by screen
 * size. Messages without a notification part are ignored. When the data map holds a non-empty
 * storyId, it is added as an extra together with a fixed header.
 */
package co.nz.melvono.whstl.mobile.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseNotificationService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		RemoteMessage.Notification notification = remoteMessage.getNotification();
		// storyId is null when the data map has no such key.
		String storyId = remoteMessage.getData().get("storyId");
		if (notification != null) {
			sendNotification(notification.getBody(), storyId);
		}
	}

	private void sendNotification(String messageBody, String storyId) {

		Intent storyIntent;
		if (!isTablet(getApplicationContext())) {
			storyIntent = new Intent(getApplicationContext(), StoryActivity.class);
		} else {
			storyIntent = new Intent(getApplicationContext(), TabStoryActivity.class);
		}

		// CLEAR_TOP removes activities above an existing instance of the story activity, so the
		// tap does not stack a second copy on top of them.
		storyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (storyId != null && !storyId.isEmpty()) {
			storyIntent.putExtra("STORY_HEADER", "News Feed");
			storyIntent.putExtra("storyId", storyId);
		}
		// The request code is the current time cut to an int, so each notification gets its own
		// PendingIntent instead of updating an earlier one; FLAG_ONE_SHOT lets it fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(),
				storyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.logo)
						.setContentTitle(getString(R.string.app_name))
						.setContentText(messageBody)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Every notification uses ID 0, so a new one replaces any still shown.
		notificationManager.notify(0, notificationBuilder.build());
	}

	/**
	 * Utility method to get the tablet value.
	 *
	 * @param context the context.
	 * @return isLargeScreenDevice.
	 */
	private static boolean isTablet(Context context) {
		// Only the large and extra-large size classes count as tablets, since the masked size
		// values rise from small through normal, large and xlarge.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
