/*
 * Lists the story groups fetched from the server, reloading them on each resume and on
 * swipe-to-refresh. Tapping a row broadcasts "BROADCAST_STORY_WISE" with the group's name and ID,
 * which AllStoriesListFragment's mMessageReceiver turns into a GroupWiseStories launch. The
 * optional cross button sends close-navigation broadcasts instead. Each successful load also
 * stores the ID of the group named "Events" in shared preferences.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.Group;
import co.nz.melvono.whstl.tab.adapter.AllStoryListAdapter;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllStoryFragment extends ListFragment {

    private List<Group> mGroups;
    private SharedPreferenceManager mPreferenceManager;
    private SwipeRefreshLayout mSwipeView;
    /**
     * Read from the "SHOW_CROSS_BTN" argument. It stays false without arguments, and then the
     * button keeps the visibility set in the layout.
     */
    private boolean showCrossBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new SharedPreferenceManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Groups are refetched on every resume, not just when the view is first created.
        fetchGroupList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_all_story_fargment, container, false);
        mPreferenceManager = new SharedPreferenceManager(getActivity());
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.groupsSwipe);
        mSwipeView.setEnabled(true);
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                fetchGroupList();
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            showCrossBtn = bundle.getBoolean("SHOW_CROSS_BTN");
        }

        ImageView menuExit = (ImageView) view.findViewById(R.id.menuExit);

        if (showCrossBtn) {
            menuExit.setVisibility(View.VISIBLE);
        }
        menuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two broadcasts go out: a bare "BROADCAST_CLOSE_NAVIGATION" action, and the same
                // request wrapped in a "BROADCAST_STORY_WISE" message for receivers listening on
                // that action.
                Intent intent = new Intent("BROADCAST_CLOSE_NAVIGATION");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                Intent storyWiseIntent = new Intent("BROADCAST_STORY_WISE");
                storyWiseIntent.putExtra("message", "BROADCAST_CLOSE_NAVIGATION");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(storyWiseIntent);

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void fetchGroupList() {
        RestClient.getInstance(getActivity()).getCommonService(mPreferenceManager).getGroupList(new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groupList, Response response) {
                // mGroups holds the same list passed to the adapter, so a row position in
                // onListItemClick indexes it directly.
                mGroups = groupList;
                mSwipeView.setRefreshing(false);
                if (getActivity() != null) {
                    AllStoryListAdapter adapter = new AllStoryListAdapter(getActivity(), R.layout.all_story_row, groupList);
                    setListAdapter(adapter);

                }
                // Runs even when detached, so the Events ID is still saved although no adapter was
                // set.
                saveEventsListID(groupList);
            }

            @Override
            public void failure(RetrofitError error) {
                mSwipeView.setRefreshing(false);
            }
        });
    }

    /**
     * Matches the name case-insensitively. If several groups match, the last one's ID is stored;
     * if none match, any earlier stored value is left unchanged.
     */
    private void saveEventsListID(List<Group> groupList) {
        for (Group group : groupList) {
            if (group.getGroupName().equalsIgnoreCase("Events")) {
                mPreferenceManager.setStringData("GROUP_EVENT_ID",group.getGroupID());
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent("BROADCAST_STORY_WISE");
        intent.putExtra("message", "BROADCAST_UPDATE_STORY");
        // Assumes a successful load has set mGroups, which holds because rows only exist after
        // setListAdapter has run.
        intent.putExtra("GROUP_NAME", mGroups.get(position).getGroupName());
        intent.putExtra("GROUP_ID", mGroups.get(position).getGroupID());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
