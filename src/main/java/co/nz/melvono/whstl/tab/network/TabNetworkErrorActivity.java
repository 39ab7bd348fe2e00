/*
 * Full-screen notice shown when the network is unavailable, with back navigation turned off.
 * onCreate inflates the layout, binds the views and styles the text. It shows the offline-story
 * link only when a stored flag says downloads finished. Tapping that link opens the home tab
 * screen marked as offline and closes this one. A receiver registered from onStart to onStop lets
 * a "stopActivity" broadcast close the screen and reset the static open flag.
 */
package co.nz.melvono.whstl.tab.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.HomeTabActivity;

public class TabNetworkErrorActivity extends ParentActivity {


    @Bind(R.id.opps)
    TextView mheader;

    @Bind(R.id.no_conn)
    TextView noConnView;

    @Bind(R.id.no_conn_msg)
    TextView errorMessageView;

    @Bind(R.id.viewOfflineStory)
    TextView viewOfflineStory;

    @Nullable
    @Bind(R.id.backIcon)
    ImageView backIcon;

    private SharedPreferenceManager mPreferenceManager;


    // Closes this screen when a "stopActivity" broadcast arrives
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the static flag before closing, so it no longer reports this screen as open.
            Util.isNetworkErrorOpen = false;
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_network_error_view);
        ButterKnife.bind(this);
        setFonts();
        mPreferenceManager = new SharedPreferenceManager(this);


        // The link is made visible only when the stored flag is true; otherwise it keeps whatever
        // visibility the layout gives it.
        if (mPreferenceManager.getBooleanData("DOWNLOAD_STORY_COMPLETE")) {
            viewOfflineStory.setVisibility(View.VISIBLE);
        }

        // backIcon is bound as optional, so a layout without it leaves the field null; this check
        // avoids a crash in that case.
        if (null != backIcon) {
            backIcon.setVisibility(View.INVISIBLE);
        }

        viewOfflineStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent refresh = new Intent(TabNetworkErrorActivity.this, HomeTabActivity.class);
                refresh.putExtra("FROM_OFFLINE", true);
                // CLEAR_TOP removes activities above an existing HomeTabActivity in the task
                // instead of stacking a new copy on top of them.
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(refresh);
                Util.IS_OFFLINE_MODE = true;
                finish();
            }
        });
    }

    @Override
    protected void onStart() {

        super.onStart();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("stopActivity");
        // Registration here is paired with unregisterReceiver in onStop. Moving only one of them
        // would either leak the receiver or make onStop throw for a receiver that is not
        // registered.
        registerReceiver(receiver, filter1);

    }

    private void setFonts() {
        Util.setHeadingTextStyle(this, mheader);
        Util.setSecondaryTextStyle(this, noConnView);
        Util.setSecondaryTextStyle(this, errorMessageView);
        Util.setSecondaryTextStyle(this, viewOfflineStory);
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(receiver);
    }

}
