/*
 * Shows the stories of one group in a grid and opens a story screen when an item is tapped.
 * onCreate reads the group name and id from the launching intent and sets the header. It places an
 * AllStoryFragment either in a right-hand drawer opened by the menu button or in a fixed side
 * layout, then adds the custom toolbar view and loads the stories. While the screen is resumed, a
 * local broadcast receiver lets other screens close the drawer or switch the grid to another
 * group. Loading posts the group id to the server and shows a progress dialog until the reply,
 * then rebuilds the grid adapter from the result.
 */
package co.nz.melvono.whstl.tab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.tab.adapter.Story.GridGroupStoryListAdapter;
import co.nz.melvono.whstl.tab.fragments.AllStoryFragment;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class GroupWiseStories extends AbstractBottomNavigationActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {
    private DrawerLayout drawerLayout;
    private ImageView backIcon;
    private String groupName, groupId;
    private TextView mGroupHeader;
    private GridView gridStoryView;
    private List<Story> storiesList;
    private ProgressDialog progressDialog;
    private TextView ourStoriesTV;
    private SharedPreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_wise_story);

        preferenceManager = new SharedPreferenceManager(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        gridStoryView = (GridView) findViewById(R.id.gridGroupStories);

        Intent intent = getIntent();

        groupName = intent.getStringExtra("groupName");

        groupId = intent.getStringExtra("groupID");

        mGroupHeader = (TextView) findViewById(R.id.groupName);
        Util.setHeaderTextStyle(this, mGroupHeader);
        setHeaderName(groupName);

        // With rotation value 0, the story menu lives in the drawer and shows its close button.
        // With value 1, it goes into layoutRight without one, and no menu button listener is set.
        // Any other value adds no fragment.
        if (Util.getRotation(this) == 0) {
            AllStoryFragment leftMenuFragment = new AllStoryFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("SHOW_CROSS_BTN", true);
            leftMenuFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.navigation_drawer, leftMenuFragment).commit();
            ImageView mRightMenuBtn = (ImageView) findViewById(R.id.menuBtn);
            mRightMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            });
        } else if (Util.getRotation(this) == 1) {
            AllStoryFragment leftMenuFragment = new AllStoryFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("SHOW_CROSS_BTN", false);
            leftMenuFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.layoutRight, leftMenuFragment).commit();
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // The inflated tab_action_bar_view is added inside the toolbar, so the title text and back
        // icon are looked up in that view rather than in the activity layout.
        View view = getLayoutInflater().inflate(
                R.layout.tab_action_bar_view, null);
        toolbar.addView(view);

        ourStoriesTV = (TextView) view.findViewById(R.id.ourStory);
        Util.setHeaderTextStyle(this, ourStoriesTV);
        backIcon = (ImageView) view.findViewById(R.id.backIcon);
        backIcon.setVisibility(View.VISIBLE);
        getAllStories(groupId);
    }

    Toolbar toolbar;

    /**
     * Handles intents whose action is BROADCAST_STORY_WISE and branches on their message extra.
     * Messages other than the two handled ones are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * Get extra data included in the Intent
             */
            String message = intent.getStringExtra("message");
            if (message.equalsIgnoreCase("BROADCAST_CLOSE_NAVIGATION")) {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            } else if (message.equalsIgnoreCase("BROADCAST_UPDATE_STORY")) {
                // Loads the new group's stories and updates the header. The groupId field keeps
                // the id from the launching intent, but groupName is updated, so later taps pass
                // the new name as the story header.
                getAllStories(intent.getStringExtra("GROUP_ID"));
                groupName = intent.getStringExtra("GROUP_NAME");
                setHeaderName(groupName);
                // closeDrawer throws IllegalArgumentException when the layout has no drawer with
                // right gravity, so that exception is caught and printed here.
                try {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        // The receiver is added here and removed in onPause, so broadcasts sent while this screen
        // is paused or stopped do not reach it.
        super.onResume();
        /**
         * Broadcast receiver for story updates and drawer closing
         */
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("BROADCAST_STORY_WISE"));
        setUp(MENU_ALL_STORY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    public void onBackClick(View v) {
        finish();
    }

    /**
     * Sets the header text only when the header view was found; a null name leaves the header
     * empty.
     */
    private void setHeaderName(String headerName) {
        if (mGroupHeader != null) {
            mGroupHeader.setText(headerName);
            if ("wpp".equals("safeguard")) {
                mGroupHeader.setAllCaps(true);
            }
        }
    }

    /**
     * This method will be invoked when an navigation drawer item is selected
     *
     * @param position navigation item position
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Only Constant.MENU_EXIT is handled, by closing the right drawer if there is one; every
        // other position does nothing.
        switch (position) {
            case Constant.MENU_EXIT:
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
                break;
        }
    }

    /**
     * Sends the request body {"channels":[groupId]} as UTF-8 JSON, so for id 42 the server
     * receives {"channels":["42"]}.
     */
    private void getAllStories(String groupId) {
        showProgressDialog();
        JSONObject jsonObj = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(groupId);
        try {
            jsonObj.put("channels", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObj.toString();
        TypedInput in = null;
        // UTF-8 is a charset that every Java platform must support, so this catch is not reached
        // and in holds the encoded body.
        try {
            in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RestClient.getInstance(this).getCommonService(preferenceManager).getStoriesByGroupId(in, new retrofit.Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {
                dismissProgressDialog();
                // Stored in a field so the item click listener reads whichever list the latest
                // reply brought.
                storiesList = stories;
                // A null or empty result shows a "No stories found" dialog and empties the grid,
                // so no earlier item is left to tap.
                if (stories != null && stories.size() >= 1) {
                    // The third argument is true when the app is not in offline mode.
                    GridGroupStoryListAdapter mGridGroupStoryListAdapter = new GridGroupStoryListAdapter(GroupWiseStories.this, storiesList, Util.isOfflineMode() ? false : true, R.layout.tab_grid_stories_item);
                    gridStoryView.setAdapter(mGridGroupStoryListAdapter);
                    gridStoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent storyIntent = new Intent(GroupWiseStories.this, TabStoryActivity.class);
                            storyIntent.putExtra("STORY_HEADER", groupName);
                            // position indexes storiesList, which is the same list the adapter was
                            // built from in this reply.
                            storyIntent.putExtra("storyId", storiesList.get(position).getStoryID());
                            startActivity(storyIntent);
                        }
                    });
                } else {
                    gridStoryView.setAdapter(null);
                    new AlertDialog.Builder(GroupWiseStories.this)
                            .setTitle("Oops!")
                            .setMessage("No stories found")
                            .setPositiveButton(android.R.string.ok, new DialogInterface
                                    .OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The dialog is dismissed on both outcomes, so it does not stay on screen after a
                // reply.
                dismissProgressDialog();
                Toast.makeText(GroupWiseStories.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * ProgressDialog.show can throw when the activity's window is gone. The exception is printed,
     * and progressDialog keeps its earlier value.
     */
    private void showProgressDialog() {
        try {
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        try {
            // The null check covers a reply that arrives after showing the dialog failed on the
            // first request.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }
}
