/*
 * Lists the users found by a search, with the search text shown above the list. onCreate takes the
 * SearchResponse and the text from the intent extras and hands the user list and user data to
 * UsersListAdapter. A KillReceiver registered for AwardNowActivity.CLEAR_STACK_BROADCAST finishes
 * this screen once an award is sent, and onDestroy unregisters it. Tapping the top layout or the
 * back control also finishes the screen.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.UsersListAdapter;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.SearchResponse;

public class AwardSomeoneActivity extends ParentActivity {


    @Bind(R.id.headerText)
    TextView headerTV;
    @Bind(R.id.list)
    ListView listView;
    @Bind(R.id.layoutTop)
    LinearLayout topLayout;
    @Bind(R.id.search_text)
    TextView searchTextView;
    private SearchResponse searchResponse;
    private UsersListAdapter usersListAdapter;
    private String searchText;
    private KillReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_someone);
        ButterKnife.bind(this);
        headerTV.setText(R.string.award_someone);
        receiver = new KillReceiver();
        // The filter matches only broadcasts typed text/plain, which AwardNowActivity sets on its
        // intent; this registration pairs with the unregister in onDestroy.
        this.registerReceiver(receiver, IntentFilter.create(AwardNowActivity.CLEAR_STACK_BROADCAST, "text/plain"));
        Util.setSecondaryTextStyle(this, headerTV);
        // The caller must put the extras under these exact keys, or getSerializable returns null
        // and the adapter setup below throws.
        searchResponse = (SearchResponse) getIntent().getExtras().getSerializable("SEACRCH_RESPONSE");
        searchText = getIntent().getExtras().getString("SEARCH_TEXT");
        searchTextView.setText(searchText);
        usersListAdapter = new UsersListAdapter(this, R.layout.user_list, searchResponse.getUsersList(), searchResponse.getUserData());
        listView.setAdapter(usersListAdapter);
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (Util.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    public void onBackClick(View v) {
        finish();
    }

    private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            finish();
        }
    }

    /**
     * Required because the receiver was registered in onCreate; skipping it would leave the
     * receiver registered after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
