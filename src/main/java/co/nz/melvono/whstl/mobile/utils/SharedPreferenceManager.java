/*
 * Reads and writes string and boolean values under fixed keys in the private WHSTL_PREFERENCES
 * file.
 */
package co.nz.melvono.whstl.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file (not the default one). A missing string reads as "", a missing
 * flag as false.
 */
public class SharedPreferenceManager {

    private static final String PREFERENCES = "WHSTL_PREFERENCES";
    private final SharedPreferences preferences;

    public SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getStringData(String key) {
        return preferences.getString(key, "");
    }

    public void setStringData(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanData(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clearPreference(String key) {
        // After removal, the getters return their defaults: "" for strings and false for flags.
        preferences.edit().remove(key).apply();
    }
}
