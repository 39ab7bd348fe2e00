/*
 * Shows a group's stories as a grid and opens the tapped story in StoryActivity. onCreate reads
 * the group name and id from the intent. It puts the name either into the layout's mTextView2 or,
 * when that view is not visible, into a new centred TextView in the top layout. onResume calls
 * getAllStories whenever a group id is present; it posts the id under "channels", and the success
 * callback either clears the grid with an alert or fills it. showProgressDialog and
 * dismissProgressDialog share the progressDialog field around each request.
 */
package co.nz.melvono.whstl.mobile.story;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.Story.GridGroupStoryListAdapter;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class GroupStoryListActivity extends ParentActivity implements View.OnClickListener {

    @Bind(R.id.gridGroupStories)
    GridView gridStoryView;
    @Bind(R.id.layoutTop)
    RelativeLayout mRelativeLayoutTop;

    @Bind(R.id.imageBack)
    ImageView imageBack;
    @Bind(R.id.mTextView2)
    TextView mTextView2;

    private ProgressDialog progressDialog;

    private String groupName;
    private String groupId;
    /**
     * Every successful response sets this list, even to null or empty, and the tap handler reads
     * it to turn a grid position into a story id.
     */
    private List<Story> storiesList;
    private SharedPreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_story_list);
        ButterKnife.bind(this);

        preferenceManager = new SharedPreferenceManager(this);
        imageBack.setOnClickListener(this);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");
        groupId = intent.getStringExtra("groupID");

        // Which title path runs depends only on the visibility mTextView2 has in the inflated
        // layout.
        if (mTextView2.getVisibility() == View.VISIBLE) {
//        Show the group name in the layout's own title view
            mTextView2.setText(groupName);
            mTextView2.setTextColor(getResources().getColor(R.color.group_story_title));
            mTextView2.setTextSize(25);

            // This compares two fixed strings that differ, so the condition is always false and
            // the title is never switched to all caps.
            if ("wpp".equals("safeguard")) {
                mTextView2.setAllCaps(true);
            }
            Util.setHeaderTextStyle(this, mTextView2);
        } else {
//        Otherwise add a centred title view to the top layout
            TextView txtCustomActionBar = new TextView(this);
            txtCustomActionBar.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // Margins are in pixels, and the two rules centre the title both ways in the top
            // layout.
            rp.setMargins(10, 0, 10, 0);
            txtCustomActionBar.setText(groupName);
            txtCustomActionBar.setTextColor(getResources().getColor(R.color.group_story_title));
            txtCustomActionBar.setTextSize(25);
            Util.setHeaderTextStyle(this, txtCustomActionBar);

            // This is the same always-false check, so this title also keeps its case.
            if ("wpp".equals("safeguard")) {
                txtCustomActionBar.setAllCaps(true);
            }

            mRelativeLayoutTop.addView(txtCustomActionBar, rp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume fetches again, so returning from a story reloads the grid; without a groupID
        // extra nothing is requested.
        if (groupId != null) {
            getAllStories(groupId);
        }
    }

    private void getAllStories(String groupId) {
        showProgressDialog();
        JSONObject jsonObj = new JSONObject();
        JSONArray arr = new JSONArray();
        // A null or empty id posts {"channels":[]}, while an id of "7" posts {"channels":["7"]}.
        if (groupId != null && !groupId.isEmpty()) arr.put(groupId);
        try {
            jsonObj.put("channels", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObj.toString();
        TypedInput in = null;
        try {
            in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unlike the staff-offer request, this call takes only the JSON body, and its callbacks
        // arrive on the main thread.
        RestClient.getInstance(this).getCommonService(preferenceManager).getStoriesByGroupId(in, new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {

                dismissProgressDialog();
                storiesList = stories;

                // A null or empty result shows an alert and clears the grid, so no row of the old
                // list is left to tap.
                if (null == stories || stories.size() < 1) {
                    gridStoryView.setAdapter(null);
                    new AlertDialog.Builder(GroupStoryListActivity.this)
                            .setTitle("Oops!")
                            .setMessage("No stories found")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // The third argument is true exactly when Util.isOfflineMode() returns false.
                    GridGroupStoryListAdapter gridAdapter = new GridGroupStoryListAdapter(GroupStoryListActivity.this, storiesList, Util.isOfflineMode() ? false : true, R.layout.grid_stories_item);
                    gridStoryView.setAdapter(gridAdapter);
                    gridStoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(GroupStoryListActivity.this, StoryActivity.class);
                            // The group name travels as STORY_HEADER alongside the chosen story's
                            // id.
                            intent.putExtra("STORY_HEADER", groupName);
                            // Position indexes storiesList, the same list that was handed to the
                            // adapter.
                            intent.putExtra("storyId", storiesList.get(position).getStoryID());
                            startActivity(intent);
                        }
                    });
                }

            }
            @Override
            public void failure(RetrofitError error) {
                // A failed request leaves the grid's previous adapter in place and shows only a
                // toast.
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only imageBack is given this listener, so any click finishes the activity.
     */
    @Override
    public void onClick(View v) {
        finish();
    }


    private void showProgressDialog() {
        try {
            // If show throws, the exception is printed and progressDialog keeps the dialog from
            // the previous call.
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This closes only the dialog stored by the latest show call and does nothing when none is
     * showing. Exceptions are printed, not rethrown.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
