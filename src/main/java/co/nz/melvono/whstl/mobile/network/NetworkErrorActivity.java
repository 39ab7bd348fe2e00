/*
 * Shows a no-connection screen that the back button cannot leave. If an earlier story download
 * completed, it reveals a link that opens MyStoryActivity in offline mode. Otherwise the screen
 * stays until a "stopActivity" broadcast closes it, and that broadcast is received only while the
 * activity is started.
 */
package co.nz.melvono.whstl.mobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;

/**
 * Activity for no network and no proper response from server, we always prioratize offline mode story view story option if user has downloaded any story previously
 */
public class NetworkErrorActivity extends ParentActivity {

    @Bind(R.id.opps)
    TextView mheader;

    @Bind(R.id.no_conn)
    TextView noConnView;
    @Bind(R.id.no_conn_msg)
    TextView errorMessageView;
    @Bind(R.id.viewOfflineStory)
    TextView viewOfflineStory;

    private SharedPreferenceManager mPreferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_error_view);
        ButterKnife.bind(this);
        setFonts();

        mPreferenceManager = new SharedPreferenceManager(NetworkErrorActivity.this);

        // This only turns the link on; when the flag is false, the link keeps the visibility set
        // in the layout.
        if (mPreferenceManager.getBooleanData("DOWNLOAD_STORY_COMPLETE")) {
            viewOfflineStory.setVisibility(View.VISIBLE);
        }
        viewOfflineStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(NetworkErrorActivity.this, MyStoryActivity.class);
                homeIntent.putExtra("FROM_OFFLINE", true);
                // CLEAR_TOP with NEW_TASK closes activities above an existing MyStoryActivity, so
                // the offline view is not stacked on old screens.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                Util.IS_OFFLINE_MODE = true;
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("stopActivity");
        // Registered in onStart and unregistered in onStop, so a broadcast sent while the screen
        // is stopped is missed.
        registerReceiver(receiver, filter);
    }

    private void setFonts() {
        Util.setHeadingTextStyle(NetworkErrorActivity.this, mheader);
        Util.setSecondaryTextStyle(NetworkErrorActivity.this, noConnView);
        Util.setSecondaryTextStyle(NetworkErrorActivity.this, errorMessageView);
        Util.setSecondaryTextStyle(NetworkErrorActivity.this, viewOfflineStory);
    }

    // finishes this screen when a "stopActivity" broadcast arrives
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets the shared open flag so other code sees this screen as closed.
            Util.isNetworkErrorOpen = false;
            NetworkErrorActivity.this.finish();
        }
    };

    /**
     * Left empty so the back button does nothing here.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }
}
