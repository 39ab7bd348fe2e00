/*
 * Loads stories near a location from the server and shows them in a grid, where tapping an item
 * opens that story in TabStoryActivity. The first load uses the coordinates held in
 * GetCurrentLocation. Later loads are triggered by the "BROADCAST_UPDATE_NEARBY_STORY" local
 * broadcast, which is received only while the fragment is started. Each successful response
 * replaces the contents of one shared list, and the grid's adapter reads from that same list.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.listners.GetCurrentLocation;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.tab.adapter.Story.GridMapStoriesAdapter;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NearbyFragment extends Fragment {

    /**
     * Rebuilt on every non-empty result, and kept so that an empty result can tell the current
     * adapter that its list was cleared.
     */
    GridMapStoriesAdapter mGridMapStoriesAdapter;
    private SharedPreferenceManager preferenceManager;
    private GridView gridStoryView;
    /**
     * Created once and never reassigned, so it is never null. Each adapter is given this same
     * list, so clearing or filling it changes what that adapter shows.
     */
    private List<Story> storiesList = new ArrayList<>();
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // When the broadcast carries no coordinates, the values that GetCurrentLocation holds
            // at the moment of receipt are used instead.
            Double lat = intent.getDoubleExtra("EXTRA_LAT",GetCurrentLocation.latitude);
            Double lon = intent.getDoubleExtra("EXTRA_LON",GetCurrentLocation.longitude);
            getAllStories(lat, lon);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nearby, container, false);

        preferenceManager = new SharedPreferenceManager(getActivity());
        gridStoryView = (GridView) v.findViewById(R.id.gridStories);
       // The grid is found before this call, because the success callback sets the adapter on it.
       getAllStories(GetCurrentLocation.latitude, GetCurrentLocation.longitude);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts sent while the fragment is stopped
        // are not received and cause no reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("BROADCAST_UPDATE_NEARBY_STORY"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister since the fragment is no longer visible
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    private void getAllStories(double lat, double lng) {

        // Sends the coordinates and the fixed string "100" with the request. The callbacks below
        // then replace the list contents in place rather than swapping in the server's list.
        RestClient.getInstance(getActivity()).getCommonService(preferenceManager).searchNearByStories(lat, lng, "100",new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {

                // Clearing before adding makes the new results replace the old ones: five old
                // stories followed by three new ones leave three, not eight.
                if (storiesList != null) {
                    storiesList.clear();
                }
                if(stories!=null) {
                    storiesList.addAll(stories);
                }
                if (storiesList != null && storiesList.size() > 0) {

                    // Not rebuilt when the result is empty; that case is handled by the else
                    // branch below.
                    mGridMapStoriesAdapter = new GridMapStoriesAdapter(getActivity(), storiesList, !Util.isOfflineMode());
                    gridStoryView.setAdapter(mGridMapStoriesAdapter);

                    gridStoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            Intent storyIntent = new Intent(getActivity(), TabStoryActivity.class);
                            storyIntent.putExtra("STORY_HEADER", "News Feed");
                            // The position indexes storiesList, which is the adapter's own list,
                            // so it picks the story that was tapped.
                            storyIntent.putExtra("storyId", storiesList.get(position).getStoryID());
                            startActivity(storyIntent);
                        }
                    });

                } else {
                    // At this point the list is already empty, so notifying the existing adapter
                    // empties the grid. If no adapter was ever set, the grid is left unchanged.
                    if (mGridMapStoriesAdapter != null) {
                        mGridMapStoriesAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // The response can arrive after the fragment has detached, and getActivity() then
                // returns null. The toast is skipped in that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
