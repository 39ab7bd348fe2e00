/*
 * Shows a news-feed grid of stories with a two-story header above it. Stories come either from the
 * server through RestClient or, in offline mode, from SqlDb. Both paths fill the shared
 * storiesList and then call setUpViews. setUpViews moves the first one or two stories into the
 * header and gives the rest to the grid adapter. Loading runs on every resume and on each
 * swipe-to-refresh, and an "update-story-list" broadcast refetches in place. A
 * "BROADCAST_STORY_WISE" broadcast carrying a group opens GroupWiseStories for that group.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.sql.SqlDb;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.tab.GroupWiseStories;
import co.nz.melvono.whstl.tab.adapter.Story.GridGroupStoryListAdapter;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import com.squareup.picasso.Picasso;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllStoriesListFragment extends Fragment {

    private View headerView;
    private GridViewWithHeaderAndFooter mGridStoryView;
    private SwipeRefreshLayout swipeView;
    private SharedPreferenceManager mPreferenceManager;
    private boolean isHeaderAdded;
    private GridGroupStoryListAdapter mGridGroupStoryListAdapter;
    /**
     * Shared by every load path and changed by setUpViews, which removes the header stories from
     * it before handing the remainder to the adapter.
     */
    private List<Story> storiesList;
    private SqlDb mSqlDb;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_fragment_news_feed, container, false);
        mPreferenceManager = new SharedPreferenceManager(getActivity());
        mSqlDb = new SqlDb(getActivity());
        swipeView = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swipeView.setEnabled(true);
        mGridStoryView = (GridViewWithHeaderAndFooter) v.findViewById(R.id.gridNewsFeedStories);
        // Registered once per view and unregistered only in onDestroy, so it keeps listening while
        // paused, unlike mMessageReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("update-story-list"));
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online, the spinner is stopped inside the network callbacks; offline, the
                // database read is synchronous, so the spinner is stopped right here.
                if (!Util.isOfflineMode()) {
                    getAllStoriesList();
                } else {
                    storiesList = mSqlDb.getStoryList();
                    if (storiesList.size() > 0) {
                        setUpViews();
                    }
                    swipeView.setRefreshing(false);
                }

            }
        });
        return v;
    }

    /**
     * Refetches all stories when "update-story-list" arrives; a failed request is ignored and the
     * screen is left as it was.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {

            RestClient.getInstance(getActivity()).getCommonService(mPreferenceManager).getAllStories(new Callback<List<Story>>() {
                @Override
                public void success(List<Story> stories, Response response) {
                    // Refills the existing list object in place instead of replacing the field; if
                    // nothing has loaded yet (field still null), the response is dropped.
                    if (storiesList != null) {
                        storiesList.clear();
                        storiesList.addAll(stories);
                    }

                    // Only rebuilds once setUpViews has already created an adapter, so a broadcast
                    // arriving before the first load does nothing visible.
                    if (storiesList != null && storiesList.size() > 0 && mGridGroupStoryListAdapter != null) {
                        setUpViews();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    };

    /**
     * Fetches the full story list and, on success, rebuilds the header and grid; the spinner is
     * stopped on both success and failure.
     */
    private void getAllStoriesList() {
        RestClient.getInstance(getActivity()).getCommonService(mPreferenceManager).getAllStories(new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {
                swipeView.setRefreshing(false);
                if (storiesList != null) {
                    storiesList.clear();
                }
                // The old list object is emptied first, then the field is pointed at the response
                // list, which setUpViews will trim.
                storiesList = stories;
                if (storiesList != null && storiesList.size() > 0) {
                    setUpViews();
                } else {

                    // An empty or null response shows a toast (while attached) and drops the
                    // header. The adapter is left as it was.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_story_found), Toast.LENGTH_SHORT).show();
                    }
                    mGridStoryView.removeHeaderView(headerView);

                }
            }

            @Override
            public void failure(RetrofitError error) {
                swipeView.setRefreshing(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void setUpViews() {
        // Drops the header added by the previous call; each call adds a fresh one at the end, so
        // without this, repeated loads would stack headers.
        mGridStoryView.removeHeaderView(headerView);
        if (getActivity() != null) {
            int deviceWidth = Util.getDeviceWidth(getActivity());
            int quarterWidth = deviceWidth / 4;
            // width used when the device is rotated
            int calculatedWidth = deviceWidth - quarterWidth;
            int columnWidth, paddingColumnValue = 0, padding = Util.convertDpToPixel(getActivity(), getResources().getInteger(R.integer.grid_padding));
            headerView = getActivity().getLayoutInflater().inflate(R.layout.tab_header_story_grid, null);
            ViewGroup frame1 = (ViewGroup) headerView.findViewById(R.id.frame1);
            ViewGroup frame2 = (ViewGroup) headerView.findViewById(R.id.frame2);
            // Example with deviceWidth 1080 and padding 16 px: when getRotation returns 0, (1080 −
            // 64) / 3 = 338, so frame2 is 338 and frame1 is 1080 − (48 + 338) = 694. Otherwise,
            // using 810, the column is 746 / 3 = 248 and frame1 is 810 − (48 + 248) = 514.
            if (Util.getRotation(getActivity()) == 0) {
                paddingColumnValue = (deviceWidth - (padding * 4));
                columnWidth = paddingColumnValue / 3;
                frame1.getLayoutParams().width = deviceWidth - ((padding * 3) + columnWidth);
                frame2.getLayoutParams().width = columnWidth;
            } else {
                paddingColumnValue = (calculatedWidth - (padding * 4));
                columnWidth = paddingColumnValue / 3;
                frame1.getLayoutParams().width = calculatedWidth - ((padding * 3) + columnWidth);
                frame2.getLayoutParams().width = columnWidth;
            }

            final ImageView imageStory1 = (ImageView) headerView.findViewById(R.id.imageStory1);
            TextView txtStory1 = (TextView) headerView.findViewById(R.id.txtStory1Title);
            // story like
            TextView likeCount = (TextView) headerView.findViewById(R.id.likeCount);
            ImageView likeIcon = (ImageView) headerView.findViewById(R.id.likeIcon);

            // Every shown caller checks that the list is non-empty before calling, so the first
            // header slot is always filled. The second slot is filled only when at least two
            // stories exist.
            if (storiesList.size() >= 1) {
                final Story story1 = storiesList.get(0);
                txtStory1.setText(story1.getHeading());
                likeCount.setText(story1.getLikesCount() + "");
                if (story1.isLiked()) {
                    // From API 21 onward, the theme-aware getDrawable overload is used; older
                    // versions fall back to the single-argument form. The first header story uses
                    // the blue like icons.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.liked_blue, getActivity().getApplicationContext().getTheme()));
                    } else {
                        likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.liked_blue));
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_blue, getActivity().getApplicationContext().getTheme()));
                    } else {
                        likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_blue));
                    }
                }

                if (!Util.isOfflineMode()) {
                    Picasso.with(getActivity()).load(story1.getThumbnail()).into(imageStory1);
                } else {
                    // Offline, the thumbnail value is treated as a file name stored under the
                    // story's own folder, and is read through getImageBitmap.
                    imageStory1.setImageBitmap(getImageBitmap(story1.getStoryID(), story1.getThumbnail()));
                }
                Util.setSecondaryTextStyle(getActivity(), txtStory1);
                // The ID and story are captured in final locals before the removal below, so the
                // click listener still refers to this story.
                final String storyID1 = story1.getStoryID();
                // Removing the header story from the list keeps it out of the grid. For example, 5
                // stories leave 3 for the adapter after both header slots are filled.
                storiesList.remove(0);
                imageStory1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Online, only the story ID is passed. Offline also sets OFFLINE and
                        // passes the Story object itself under STORY_CONTENT.
                        Intent storyIntent = new Intent(getActivity(), TabStoryActivity.class);
                        storyIntent.putExtra("STORY_HEADER", "News Feed");
                        storyIntent.putExtra("storyId", storyID1);
                        if (Util.isOfflineMode()) {
                            storyIntent.putExtra("OFFLINE", true);
                            storyIntent.putExtra("STORY_CONTENT", story1);
                        }
                        startActivity(storyIntent);
                    }
                });

                final ImageView imageStory2 = (ImageView) headerView.findViewById(R.id.imageStory2);
                TextView txtStory2 = (TextView) headerView.findViewById(R.id.txtStory2Title);
                // story like
                TextView likeCount2 = (TextView) headerView.findViewById(R.id.likeCount2);
                ImageView likeIcon2 = (ImageView) headerView.findViewById(R.id.likeIcon2);
                // The size is checked again because the removal above may have emptied the list.
                // With a single story, the second slot's views stay as inflated.
                if (storiesList.size() >= 1) {
                    final Story story2 = storiesList.get(0);
                    txtStory2.setText(story2.getHeading());
                    likeCount2.setText(story2.getLikesCount() + "");
                    if (!Util.isOfflineMode()) {
                        Picasso.with(getActivity()).load(story2.getThumbnail()).into(imageStory2);
                    } else {
                        imageStory2.setImageBitmap(getImageBitmap(story2.getStoryID(), story2.getThumbnail()));
                    }
                    // The second header story uses the white variants of the like icons.
                    if (story2.isLiked()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            likeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.liked_white, getActivity().getApplicationContext().getTheme()));
                        } else {
                            likeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.liked_white));
                        }
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            likeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_white, getActivity().getApplicationContext().getTheme()));
                        } else {
                            likeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_white));
                        }
                    }

                    Util.setSecondaryTextStyle(getActivity(), txtStory2);
                    final String storyID2 = story2.getStoryID();
                    // Drops the second header story so the grid starts at what was originally the
                    // third story.
                    storiesList.remove(0);
                    imageStory2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent storyIntent = new Intent(getActivity(), TabStoryActivity.class);
                            storyIntent.putExtra("STORY_HEADER", "News Feed");
                            storyIntent.putExtra("storyId", storyID2);
                            if (Util.isOfflineMode()) {
                                storyIntent.putExtra("OFFLINE", true);
                                storyIntent.putExtra("STORY_CONTENT", story2);
                            }
                            startActivity(storyIntent);
                        }
                    });
                }
            }

            mGridStoryView.addHeaderView(headerView);
            isHeaderAdded = true;
            // The adapter receives the trimmed storiesList, and the flag is true only when not in
            // offline mode.
            mGridGroupStoryListAdapter = new GridGroupStoryListAdapter(getActivity(), storiesList, !Util.isOfflineMode(), R.layout.tab_grid_stories_item);
            mGridStoryView.setAdapter(mGridGroupStoryListAdapter);
            mGridStoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list the grid shows, which storiesList may no longer be.
                    Story story = (Story) mGridGroupStoryListAdapter.getItem(position);
                    Intent storyIntent = new Intent(getActivity(), TabStoryActivity.class);
                    storyIntent.putExtra("STORY_HEADER", "News Feed");
                    storyIntent.putExtra("storyId", story.getStoryID());
                    if (Util.isOfflineMode()) {
                        storyIntent.putExtra("OFFLINE", true);
                        storyIntent.putExtra("STORY_CONTENT", story);
                    }
                    startActivity(storyIntent);
                }
            });


        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, and unregistered in onPause, so group-selection
        // broadcasts act only while this screen is in front.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("BROADCAST_STORY_WISE"));
        // Stories are reloaded on every resume, from the server or from SqlDb depending on offline
        // mode.
        if (!Util.isOfflineMode()) {
            getAllStoriesList();
        } else {
            storiesList = mSqlDb.getStoryList();
            if (storiesList.size() > 0) {
                setUpViews();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Listens for the group-selection broadcast sent by AllStoryFragment.onListItemClick and opens
     * GroupWiseStories with that group's name and ID. Any other message, such as the
     * close-navigation one, is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                if (message.equalsIgnoreCase("BROADCAST_UPDATE_STORY")) {

                    // The broadcast can arrive after detachment, and starting an activity needs
                    // the host activity.
                    if (getActivity() != null) {
                        Intent groupStoryIntent = new Intent(getActivity(), GroupWiseStories.class);
                        groupStoryIntent.putExtra("groupName", intent.getStringExtra("GROUP_NAME"));
                        groupStoryIntent.putExtra("groupID", intent.getStringExtra("GROUP_ID"));
                        startActivity(groupStoryIntent);
                    }
                }

            }


        }
    };

    /**
     * Reads a cached thumbnail from <filesDir>/app_<storyID>/<imageURL>. Returns null when the
     * file is missing or unreadable, and decodeStream also yields null for undecodable data.
     */
    private Bitmap getImageBitmap(String storyID, String imageURL) {

        Bitmap bitmap = null;
        try {
            File f = new File(getActivity().getFilesDir().getAbsolutePath() + "/app_" + storyID, imageURL);
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
