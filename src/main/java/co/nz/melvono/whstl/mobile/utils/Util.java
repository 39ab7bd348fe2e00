package co.nz.melvono.whstl.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.services.DownloadService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the phone and tablet screens: the app context, network and offline
 * state, screen metrics, dates and the fonts of the text styles.
 */
public class Util {

    /** True while the device has no connection. */
    public static boolean IS_OFFLINE = false;
    /** True once the user chose to read the downloaded stories; cleared when the network is back. */
    public static boolean IS_OFFLINE_MODE = false;
    /** True while the network error screen is shown. */
    public static boolean isNetworkErrorOpen = false;

    private static Context context;
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static void setContext(Context appContext) {
        context = appContext;
    }

    /** The Application, as set by StoryAppApplication. */
    public static Context getContext() {
        return context;
    }

    public static boolean isOfflineMode() {
        return IS_OFFLINE_MODE;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Starts the offline download of the stories and their images. */
    public static void downloadStories(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int convertDpToPixel(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    /** 1 in landscape, 0 in portrait. */
    public static int getRotation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    /** Large and xlarge screens count as tablets. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Formats a time in epoch seconds as a date, e.g. "05 Mar 2024". */
    public static String convertISODatetoString(long seconds) {
        return new SimpleDateFormat("dd MMM yyyy").format(new Date(seconds * 1000));
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void setPrimaryTextStyle(Context context, TextView view) {
        setFont(context, view, R.string.secondary);
    }

    public static void setSecondaryTextStyle(Context context, TextView view) {
        setFont(context, view, R.string.secondary);
    }

    public static void setHeadingTextStyle(Context context, TextView view) {
        setFont(context, view, R.string.heading);
    }

    public static void setHeaderTextStyle(Context context, TextView view) {
        setFont(context, view, R.string.heading);
    }

    public static void setContentHeaderTextStyle(Context context, TextView view) {
        setFont(context, view, R.string.heading);
    }

    public static void setMenuItemTextStyle(Context context, TextView view) {
        setFont(context, view, R.string.heading);
    }

    public static void setPrimaryButtonTextStyle(Context context, TextView view) {
        setFont(context, view, R.string.heading);
    }

    public static void setSecondaryButtonTextStyle(Context context, TextView view) {
        setFont(context, view, R.string.secondary);
    }

    /** Sets the asset font named by the string fontName; a null view is left alone. */
    private static void setFont(Context context, TextView view, int fontName) {
        if (view == null) {
            return;
        }
        String asset = context.getString(fontName);
        Typeface typeface = typefaces.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            typefaces.put(asset, typeface);
        }
        view.setTypeface(typeface);
    }
}
