/*
 * Shows a grid of stories for one group, fetched from the server by posting a JSON body of the
 * form {"channels":[groupId]}. onCreateView works out the group id and, if it is non-null, runs
 * getAllStories. That first load creates the adapter over storiesList and wires item clicks that
 * open TabStoryActivity. A local "update-story-list" broadcast runs updateFeeds, which refills
 * that same list in place and notifies the adapter. A single progress dialog reference is shared
 * by both requests and by onDestroyView.
 */
package co.nz.melvono.whstl.tab.story;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.Bind;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.tab.adapter.Story.GridGroupStoryListAdapter;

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

public class GroupStoryListActivity extends Fragment implements View.OnClickListener {

    @Bind(R.id.gridGroupStories)
    GridView gridStoryView;
    /**
     * Created only by a successful getAllStories; updateFeeds skips its notify while this is null.
     */
    private GridGroupStoryListAdapter mGridGroupStoryListAdapter;
    /**
     * Backs the adapter and the click handler. updateFeeds mutates this same list object, so the
     * adapter sees the new items.
     */
    private List<Story> storiesList;
    /**
     * Holds at most one dialog; showProgressDialog dismisses the old one before storing a new one.
     */
    private ProgressDialog progressDialog;
    private String groupName;
    private SharedPreferenceManager preferenceManager;
    /**
     * Either the stored event group id or the groupName argument itself, chosen in onCreateView.
     */
    private String groupId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_activity_group_story_list, container, false);
        gridStoryView = (GridView) v.findViewById(R.id.gridGroupStories);
        preferenceManager = new SharedPreferenceManager(getActivity());
        // The fragment depends on a "groupName" argument being set by whoever creates it.
        groupName = getArguments().getString("groupName");
        // Registered here and unregistered in onDestroyView, so updates arrive only while the view
        // exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("update-story-list"));

        // Example: with groupName "events" (the comparison ignores case) and GROUP_EVENT_ID stored
        // as "e1", the request uses "e1". With groupName "Sports", the request uses "Sports".
        if (groupName.equalsIgnoreCase("Events") && preferenceManager.getStringData("GROUP_EVENT_ID") != null) {
            groupId = preferenceManager.getStringData("GROUP_EVENT_ID");
        } else {
            groupId = getArguments().getString("groupName");
        }
        // When there is no id, no request is made and the grid stays empty.
        if (groupId != null) {
            getAllStories(groupId);
        }
        return v;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            updateFeeds();
        }
    };

    /**
     * Sends the same request as getAllStories but never creates an adapter. If the first load has
     * not succeeded yet, storiesList is null and the response is dropped.
     */
    private void updateFeeds() {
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
        // Stays null only if UTF-8 were unsupported, which the Java platform rules out.
        TypedInput in = null;
        try {
            in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RestClient.getInstance(getActivity()).getCommonService(preferenceManager).getStoriesByGroupId(in, new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {
                dismissProgressDialog();
                if (storiesList != null) {
                    // Clearing and refilling instead of reassigning keeps the adapter's backing
                    // list and the click handler's list the same object.
                    storiesList.clear();
                    storiesList.addAll(stories);
                }
                if (storiesList != null) {
                    if (mGridGroupStoryListAdapter != null)
                        mGridGroupStoryListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing the dialog here keeps it from outliving the view.
        System.gc();
        dismissProgressDialog();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null or empty id leaves the channels array empty, so the body becomes {"channels":[]}.
     */
    private void getAllStories(String groupId) {
        showProgressDialog();
        JSONObject jsonObj = new JSONObject();
        JSONArray arr = new JSONArray();

        if (groupId != null && !groupId.isEmpty())
            arr.put(groupId);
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
        RestClient.getInstance(getActivity()).getCommonService(preferenceManager).getStoriesByGroupId(in, new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {
                dismissProgressDialog();
                // The user may have left the fragment while the request was on its way.
                if (getActivity() == null) {
                    return;
                }
                // Keeps the server's list object itself, which later refreshes change in place.
                storiesList = stories;
                mGridGroupStoryListAdapter = new GridGroupStoryListAdapter(getActivity(), storiesList, !Util.isOfflineMode(), R.layout.tab_grid_stories_item);
                gridStoryView.setAdapter(mGridGroupStoryListAdapter);
                gridStoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent storyIntent = new Intent(getActivity(), TabStoryActivity.class);
                        storyIntent.putExtra("STORY_HEADER", groupName);
                        // The clicked position indexes storiesList, which matches the adapter's
                        // order because both use the same list.
                        storyIntent.putExtra("storyId", storiesList.get(position).getStoryID());
                        startActivity(storyIntent);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                // Only the first load reports failure to the user; a failed refresh just closes
                // the dialog.
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Any exception from showing the dialog is printed and swallowed. Each call dismisses the
     * dialog still showing, then replaces the stored dialog reference.
     */
    private void showProgressDialog() {
        dismissProgressDialog();
        try {
            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when no dialog was ever shown, because of the null and isShowing checks.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
