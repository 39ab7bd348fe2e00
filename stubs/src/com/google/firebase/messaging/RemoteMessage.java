// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging). Reads a push the way
// FCM delivers it in the intent extras: the notification part under "gcm.notification.*" keys, the
// data part in the other keys (minus the "google."/"gcm."/"android." and transport keys).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data = new HashMap<String, String>();
	private final Notification notification;

	public RemoteMessage(Bundle extras) {
		String body = null;
		boolean hasNotification = false;
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (key.startsWith("gcm.notification.")) {
					hasNotification = true;
					if (key.equals("gcm.notification.body")) {
						body = String.valueOf(value);
					}
				} else if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.startsWith("android.") && !key.equals("from")
						&& !key.equals("message_type") && !key.equals("collapse_key") && value != null) {
					data.put(key, String.valueOf(value));
				}
			}
		}
		notification = hasNotification ? new Notification(body) : null;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
