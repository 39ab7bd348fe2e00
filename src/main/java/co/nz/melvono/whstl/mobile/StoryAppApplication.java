/*
 * Sets up process-wide state and keeps a connectivity receiver in step with activity pauses and
 * resumes. On start it gives Util the application context and registers the receiver. It copies
 * two font assets into private storage and sets them as default typefaces. It then fetches common
 * data and stores its password-validation text in shared preferences. onActivityPaused and
 * onActivityResumed unregister and re-register the receiver, and the static isReceiverRegistered
 * flag stops registerReceivers from registering it twice.
 */
package co.nz.melvono.whstl.mobile;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.receivers.NetworkChangeListener;
import co.nz.melvono.whstl.mobile.utils.FontsOverride;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.WhstlData;

import java.io.FileOutputStream;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoryAppApplication extends Application {

    /**
     * Static, so it is shared by every instance in the process. registerReceivers sets it to true,
     * and only a successful unregister in unRegisterNetworkReceiver sets it back to false.
     */
    public static boolean isReceiverRegistered = false;


    private NetworkChangeListener networkChangeReceiver;
    private SharedPreferenceManager preferenceManager;
    /**
     * Is the app in foreground
     */
    private boolean foreground = false;
    /**
     * Is app on paused state
     */
    private boolean paused = true;

    @Override
    public void onCreate() {
        super.onCreate();
        Util.setContext(getApplicationContext());

        //Network broadcast receiver life cycle handler registered
        networkChangeReceiver = new NetworkChangeListener();
        // Must follow the construction of networkChangeReceiver, because registerReceivers passes
        // that field to registerReceiver.
        registerReceivers();

        //Copy font files to local device
        copyFile(getApplicationContext(), getString(R.string.secondary));
        // The boolean results are ignored; a failed copy only prints a message and setup carries
        // on.
        copyFile(getApplicationContext(), getString(R.string.heading));

        //Override default fonts with secondary font.
        FontsOverride.setDefaultFont(this, "DEFAULT", getString(R.string.secondary));
        FontsOverride.setDefaultFont(this, "MONOSPACE", getString(R.string.secondary));
        // DEFAULT and MONOSPACE get the secondary font and SERIF gets the heading font, using the
        // file names copied above.
        FontsOverride.setDefaultFont(this, "SERIF", getString(R.string.heading));

        // Created before the request below because the success callback writes through it.
        preferenceManager = new SharedPreferenceManager(this);
        // Asynchronous, so onCreate returns before any result arrives; on failure nothing is
        // stored.
        RestClient.getInstance(this).getCommonService().getCommonWhstlData(new Callback<WhstlData>() {
            @Override
            public void success(WhstlData whstlData, Response response) {
                // Saves the server's password-validation text under the key PASSWORD_HINT.
                preferenceManager.setStringData("PASSWORD_HINT", whstlData.getPasswordValidation());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Copies the asset of the same name into the app's private files directory in 1 KB chunks,
     * replacing any earlier copy because MODE_PRIVATE does not append. Returns true on success;
     * any exception, such as a missing asset, is caught, printed and returned as false.
     */
    private boolean copyFile(Context context, String fileName) {
        boolean status;
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            InputStream in = context.getAssets().open(fileName);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the len
            // bytes actually read, so a final chunk of 300 bytes writes 300 bytes, not 1024.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            status = true;
        } catch (Exception e) {
            System.out.println("Exception in copyFile:: " + e.getMessage());
            status = false;
        }
        return status;
    }

    /**
     * Registers for CONNECTIVITY_ACTION broadcasts only while the flag is false. A resume that is
     * not preceded by an unregister therefore does not register the receiver a second time.
     */
    private void registerReceivers() {
        //Network broadcast receiver registered
        if(!isReceiverRegistered) {
            registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isReceiverRegistered = true;
        }
    }


    /**
     * Marks the app paused and removes the receiver and any error overlay; the foreground flag is
     * left as it is.
     */
    public void onActivityPaused() {
        paused = true;
        unRegisterNetworkReceiver();
    }

    /**
     * Called when an activity resumes; marks the app as in foreground and
     * registers the network receiver again.
     */
    public void onActivityResumed() {
        paused = false;
        foreground = true;
        // Does nothing if the receiver is still registered, for example when no pause has happened
        // since the last registration.
        registerReceivers();
    }

    /**
     * It will remove the overlay view if it exists and unregister
     * network broadcast receiver.
     */
    private void unRegisterNetworkReceiver() {
        //Remove overlay view if exist
        NetworkChangeListener.removeErrorView();

        //Network broadcast receiver is unregistered
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is caught and printed, and the flag is then left
            // unchanged.
            if (networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver);
                isReceiverRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
