// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which the registry no longer
// serves in a form that fits this app. Only what the app calls: one token per install, made once
// and kept in the app's own preferences. No Google service is contacted.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	/** Set by the stand-in FirebaseInstanceIdService when it starts. */
	static Context context;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/** The token of this install, or null while no context is known (as Firebase returns null before it has one). */
	public synchronized String getToken() {
		if (context == null) {
			return null;
		}
		SharedPreferences prefs = context.getSharedPreferences("firebase_iid_standin", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = "standin-" + UUID.randomUUID();
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
