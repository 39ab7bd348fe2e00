/*
 * Shows the all-stories screen and places its fragments by orientation. In landscape a list fills
 * the main area beside a visible right column that holds the story panel, or a no-network panel
 * when offline. In portrait, when online, the list fills the main area and a right-hand drawer,
 * opened from the toolbar button, holds the story panel; offline, the drawer gets the no-network
 * panel instead. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * closes the right drawer through closeDrawer, as does the exit item from the navigation drawer
 * callback.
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
import co.nz.melvono.whstl.tab.fragments.AllStoriesListFragment;
import co.nz.melvono.whstl.tab.fragments.AllStoryFragment;
import co.nz.melvono.whstl.tab.fragments.FilterFragment;
import co.nz.melvono.whstl.tab.fragments.NoNetworkFragment;

public class AllStoriesActivity extends AbstractBottomNavigationActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Read by the portrait menu button listener and by closeDrawer; it is assigned in onCreate for
     * both orientations.
     */
    private DrawerLayout drawerLayout;
    private ImageView mRightMenuBtn;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView ourStoryTV;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_all_stories);
        // Paired with the unregister in onDestroy, so the receiver lives as long as the activity.
        // Any local broadcast with this action closes the right drawer.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("BROADCAST_CLOSE_NAVIGATION"));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The header view is inflated with no parent and added to the toolbar, and the screen
        // title is set on its ourStory text view.
        View logo = getLayoutInflater().inflate(R.layout.tab_action_bar_view, null);
        toolbar.addView(logo);
        ourStoryTV = (TextView) logo.findViewById(R.id.ourStory);
        Util.setHeaderTextStyle(this, ourStoryTV);
        ourStoryTV.setText(R.string.all_stories);

        // Util.getRotation gives 1 for landscape and 0 for portrait here. For any other value only
        // the toolbar is set up and no fragments are added.
        if (Util.getRotation(this) == 1) {
            //Landscape
            rightLayout = (LinearLayout) findViewById(R.id.layoutRight);
            leftLayout= (LinearLayout) findViewById(R.id.layoutLeft);

            // The right column first gets the filter panel when online, or the no-network panel
            // when offline.
            if (!Util.isOfflineMode()) {
                FilterFragment filterFragment = new FilterFragment();
                getFragmentManager().beginTransaction().replace(R.id.layoutRight, filterFragment).commit();
            }else{
                NoNetworkFragment noNetworkFragment=new NoNetworkFragment();
                getFragmentManager().beginTransaction().replace(R.id.layoutRight,noNetworkFragment).commit();
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            AllStoryFragment allStoryFragment = new AllStoryFragment();
            // The same Bundle is given to both fragments below. SHOW_CROSS_BTN is false in this
            // fixed column and true in the portrait drawer. The OFFLINE key is put into this same
            // object later, so allStoryFragment's arguments carry it too.
            Bundle bundle = new Bundle();
            bundle.putBoolean("SHOW_CROSS_BTN", false);
            allStoryFragment.setArguments(bundle);
            // Offline, the no-network panel keeps the right column, as the drawer does in portrait.
            if (!Util.isOfflineMode()) {
                // Transactions commit in order, so online this replace takes out the
                // FilterFragment added above and AllStoryFragment is what stays in layoutRight.
                getFragmentManager().beginTransaction().replace(R.id.layoutRight, allStoryFragment).commit();
            }
            AllStoriesListFragment storiesListFragment = new AllStoriesListFragment();
            bundle.putBoolean("OFFLINE", Util.isOfflineMode());
            storiesListFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.mainFragment, storiesListFragment).commit();
            // A width of 0 with weight 0.75 makes the parent LinearLayout size the left column by
            // weight against the right column.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.75f);
            leftLayout.setLayoutParams(param);
            rightLayout.setVisibility(View.VISIBLE);

        } else if (Util.getRotation(this) == 0) {

            //Portrait
            mRightMenuBtn = (ImageView) findViewById(R.id.menuBtn);
            // In portrait the story panel sits in a drawer on the right edge, and this button is
            // the way to open it.
            mRightMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            });

            // Online, the story panel with its close button goes into the drawer and the list goes
            // into the main area. Offline, only the drawer is filled, and mainFragment keeps
            // whatever the layout gives it.
            if (!Util.isOfflineMode()) {
                AllStoryFragment allStoryFragment = new AllStoryFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("SHOW_CROSS_BTN", true);
                allStoryFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.navigation_drawer, allStoryFragment).commit();
                AllStoriesListFragment storiesListFragment = new AllStoriesListFragment();
                bundle.putBoolean("OFFLINE", Util.isOfflineMode());
                storiesListFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.mainFragment, storiesListFragment).commit();
            }else{
                NoNetworkFragment noNetworkFragment=new NoNetworkFragment();
                getFragmentManager().beginTransaction().replace(R.id.navigation_drawer,noNetworkFragment).commit();
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mRightMenuBtn.setVisibility(View.VISIBLE);
            mRightMenuBtn.setImageDrawable(getResources().getDrawable(R.drawable.all_story));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this screen's menu constant to the base class setup on every resume, not just on
        // first creation.
        setUp(MENU_ALL_STORY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Only MENU_EXIT has an effect; every other position is ignored.
        switch (position) {
            case Constant.MENU_EXIT:
                closeDrawer();
                break;
        }
    }

    private void closeDrawer() {
        // The null check and the caught exception let a broadcast or a menu pick that arrives at
        // any point do nothing instead of crashing; the exception is only printed.
        try {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As a field initializer this exists before onCreate registers it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeDrawer();
        }
    };
}
