package co.nz.melvono.whstl.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.adapter.AllStoryListAdapter;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.story.GroupStoryListActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllStoriesActivity extends AbstractNavigationDrawerActivity {

    /**
     * The NavigationDrawerFragment in the story activity
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * The DrawerLayout of story list activity
     */
    private DrawerLayout drawerLayout;
    /**
     * The SharedPreferenceManager which handle all preferences
     */
    private SharedPreferenceManager mPreferenceManager;
    /**
     * This will hold the groups fetched from the back end
     */
    private List<Group> mGroups;
    /**
     * The custom toolbar for holding navigation icon along with other menu items
     */
    Toolbar toolbar;
    /**
     * SwipeRefreshLayout which helps to refresh the group list immediately
     */
    private SwipeRefreshLayout mSwipeView;
    /**
     * The list view will be showing all the groups.
     */
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout replaces the one set by ActionBarParentActivity.onCreate.
        setContentView(R.layout.activity_all_stories);
        mPreferenceManager = new SharedPreferenceManager(getApplicationContext());

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        /**
         * Initialize the toolbar and place in action bar
         */
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The custom header view is added inside the toolbar. Its menu icon opens the drawer, and
        // its filter icon is hidden on this screen.
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        toolbar.addView(view);
        TextView headerText = (TextView) view.findViewById(R.id.groupName);
        Util.setHeaderTextStyle(this, headerText);
        headerText.setText(R.string.all_stories);
        /**
         * Listen to menu click inside toolbar
         */
        ImageView menu = (ImageView) view.findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        ImageView filterView = (ImageView) view.findViewById(R.id.filter);
        filterView.setVisibility(View.INVISIBLE);
        /**
         * Initialize the swipe view and call WS to fetch group list
         */
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.groupsSwipe);
        mSwipeView.setEnabled(true);
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchGroupList();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int groupItemIndex, long id) {

                Intent intent = new Intent(getApplicationContext(), GroupStoryListActivity.class);
                // groupItemIndex indexes mGroups, the same list handed to the adapter, so
                // positions match. No rows exist to click before the first successful fetch sets
                // it.
                intent.putExtra("groupName", mGroups.get(groupItemIndex).getGroupName());
                intent.putExtra("groupID", mGroups.get(groupItemIndex).getGroupID());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The group list is fetched again on every resume, not only on first creation.
        fetchGroupList();
        /**
         * Set the current selected item in the navigation drawer
         */
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, Constant.MENU_ALL_STORIES);
    }

    /**
     * Fetch all the group list from the back end
     */
    private void fetchGroupList() {

        RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager).getGroupList(new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groupList, Response response) {
                /**
                 * Pass the group list to story adapter class
                 */
                mGroups = groupList;
                mSwipeView.setRefreshing(false);
                // The adapter is replaced on every successful fetch, including pull-to-refresh.
                if (getApplicationContext() != null) {
                    AllStoryListAdapter storyListAdapter = new AllStoryListAdapter(getApplicationContext(), R.layout.all_story_row, groupList);
                    listView.setAdapter(storyListAdapter);
                }
                // Each successful load refreshes the saved events group ID used by the Events
                // drawer item.
                saveEventsListID(groupList);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure only the spinner stops, and the list keeps whatever it last showed.
                mSwipeView.setRefreshing(false);
            }
        });
    }

    /**
     * Find and push the events list ID to shared preferences
     */
    private void saveEventsListID(List<Group> groupList) {

        // The name match ignores case. If several groups are named "Events", the last one wins.
        // When none matches, any previously saved ID is left in place.
        for (Group group : groupList) {
            if (group.getGroupName().equalsIgnoreCase("Events")) {
                mPreferenceManager.setStringData("GROUP_EVENT_ID", group.getGroupID());
            }
        }
    }

    /**
     * Close the navigation drawer when end user clicking on item inside navigation drawer
     */
    @Override
    protected void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }
}
