/*
 * Hosts the news feed home screen and its side panel inside a drawer layout with a custom toolbar
 * title. onCreate fills the panels according to Util.getRotation and offline mode. Value 1 puts a
 * filter or no-network fragment in a fixed right pane and the news feed in the main pane. Value 0
 * puts a navigation or no-network fragment in a right drawer opened by the menu button. A local
 * broadcast receiver, added in onCreate and removed in onDestroy, closes that drawer on request.
 */
package co.nz.melvono.whstl.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.fragments.FilterFragment;
import co.nz.melvono.whstl.tab.fragments.NewsFeedFragment;
import co.nz.melvono.whstl.tab.fragments.NoNetworkFragment;

public class HomeTabActivity extends AbstractBottomNavigationActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {
    private DrawerLayout drawerLayout;
    private LinearLayout rightLayout;
    private LinearLayout leftLayout;
    Toolbar toolbar;
    private ImageView mRightMenuBtn;
    private TextView ourStoryTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_activity_navigation_drawer);

        // Registered for the whole life of the activity rather than only while resumed, so a
        // BROADCAST_CLOSE_NAVIGATION intent closes the drawer even when this screen is in the
        // background.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("BROADCAST_CLOSE_NAVIGATION"));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        View view = getLayoutInflater().inflate(
                R.layout.tab_action_bar_view, null);
        toolbar.addView(view);

        ourStoryTV = (TextView) view.findViewById(R.id.ourStory);

        Util.setHeaderTextStyle(this, ourStoryTV);

        ourStoryTV.setText(R.string.menu_news_feed);
        // Util.getRotation is read again for the else branch. A value other than 0 or 1 leaves
        // both panes empty and the drawer lock mode unchanged.
        if (Util.getRotation(this) == 1) {
            rightLayout = (LinearLayout) findViewById(R.id.layoutRight);
            leftLayout = (LinearLayout) findViewById(R.id.layoutLeft);
            if (!Util.isOfflineMode()) {
                FilterFragment rightfragment = new FilterFragment();
                getFragmentManager().beginTransaction().replace(R.id.layoutRight, rightfragment).commit();
            } else {
                NoNetworkFragment rightfragment = new NoNetworkFragment();
                getFragmentManager().beginTransaction().replace(R.id.layoutRight, rightfragment).commit();
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            NewsFeedFragment mainFragment = new NewsFeedFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("OFFLINE", Util.isOfflineMode());
            mainFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.mainFragment, mainFragment).commit();
            // Width 0 with weight 0.75 gives the left pane its weighted share of the row alongside
            // the right pane, which is made visible next.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 0.75f);
            leftLayout.setLayoutParams(param);
            rightLayout.setVisibility(View.VISIBLE);
        } else if (Util.getRotation(this) == 0) {
            mRightMenuBtn = (ImageView) findViewById(R.id.menuBtn);
            mRightMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            });
            // When offline, the no-network fragment fills the drawer and this branch places no
            // news feed fragment in the main pane. When online, the drawer gets the navigation
            // fragment and the main pane gets the news feed.
            if (Util.isOfflineMode()) {
                NoNetworkFragment leftMenuFragment = new NoNetworkFragment();
                getFragmentManager().beginTransaction().replace(R.id.navigation_drawer, leftMenuFragment).commit();
            }
            if (!Util.isOfflineMode()) {
                NavigationDrawerFragment leftMenuFragment = new NavigationDrawerFragment();
                getFragmentManager().beginTransaction().replace(R.id.navigation_drawer, leftMenuFragment).commit();

                NewsFeedFragment mainFragment = new NewsFeedFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("OFFLINE", Util.isOfflineMode());
                mainFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.mainFragment, mainFragment).commit();
            } else {
                NoNetworkFragment leftMenuFragment = new NoNetworkFragment();
                getFragmentManager().beginTransaction().replace(R.id.navigation_drawer, leftMenuFragment).commit();
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mRightMenuBtn.setVisibility(View.VISIBLE);
            mRightMenuBtn.setImageDrawable(getResources().getDrawable(R.drawable.all_story));
        }
    }

    /**
     * Closes the drawer for any intent that matches its filter; no extras are read.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeDrawer();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        setUp(MENU_NEWS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * DrawerLayout.closeDrawer throws IllegalArgumentException when no drawer has right gravity.
     * Catching every exception keeps a close request from crashing the screen.
     */
    private void closeDrawer() {
        try {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Only Constant.MENU_EXIT acts, by closing the drawer; other positions are ignored.
        switch (position) {
            case Constant.MENU_EXIT:
                closeDrawer();
                break;
        }
    }
}
