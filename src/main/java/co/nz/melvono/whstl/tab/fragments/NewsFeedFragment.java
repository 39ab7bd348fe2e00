/*
 * Shows the user's news feed as a grid with a header card. The first story fills a large tile and
 * the second a side tile, and the remaining stories go into the grid body. Online, stories come
 * from the server through getStoriesByGroupId with an empty "channels" list. Offline, they are
 * read from the local SqlDb. Both paths end in setUpViews, which consumes the first one or two
 * stories from storiesList, so that field holds only the grid's stories afterwards.
 * Pull-to-refresh, the "update-story-list" broadcast and resuming the fragment reload the data or
 * check for a reward to show.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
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

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.awards.MyAwardResultsActivity;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.sql.SqlDb;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.MyAwardMessage;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.tab.adapter.Story.GridGroupStoryListAdapter;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import com.squareup.picasso.Picasso;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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

public class NewsFeedFragment extends Fragment {

    private SharedPreferenceManager mPreferenceManager;
    /**
     * Reassigned on every load, either to the server's list or to the SqlDb list. After setUpViews
     * it no longer includes the one or two stories shown in the header.
     */
    private List<Story> storiesList;
    private GridGroupStoryListAdapter mGridGroupStoryListAdapter;
    private GridViewWithHeaderAndFooter mGridStoryView;
    /**
     * Set to true each time setUpViews attaches a header.
     */
    private boolean isHeaderAdded;
    private SwipeRefreshLayout swipeView;
    /**
     * Rebuilt by each setUpViews call. The previous instance is removed from the grid first, so at
     * most one header is attached at a time.
     */
    private View headerView;
    private SqlDb mSqlDb;

    /**
     * Paired with the register call in onCreateView and the unregister in onDestroyView, so the
     * feed reloads on broadcasts for as long as the view exists.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFeeds();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_fragment_news_feed, container, false);

        mPreferenceManager = new SharedPreferenceManager(getActivity());
        mSqlDb = new SqlDb(getActivity());
        // Registered before the first load starts, so a broadcast sent during the initial fetch
        // still triggers updateFeeds.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("update-story-list"));


        swipeView = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        // Refresh must be enabled for the swipe gesture to call the listener below.
        swipeView.setEnabled(true);

        mGridStoryView = (GridViewWithHeaderAndFooter) v.findViewById(R.id.gridNewsFeedStories);
        if (!Util.isOfflineMode()) {
            getMyNewsFeed();
        } else {
            storiesList = mSqlDb.getStoryList();
            // The header needs at least one story, so an empty offline list leaves the grid
            // unchanged.
            if (storiesList.size() > 0) {
                setUpViews();
            }
        }
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!Util.isOfflineMode()) {
                    // Each online refresh also checks for a reward, in addition to the check made
                    // on every resume.
                    checkForRewards();
                    getMyNewsFeed();
                } else {
                    storiesList = mSqlDb.getStoryList();
                    if (storiesList.size() > 0) {
                        setUpViews();
                    }
                    // The offline read is synchronous, so the spinner can stop at once. Online,
                    // the spinner is stopped in getMyNewsFeed's callbacks instead.
                    swipeView.setRefreshing(false);
                }
            }
        });

        return v;
    }

    private void updateFeeds() {
        // Builds the same request body as getMyNewsFeed: an object holding an empty "channels"
        // array. It differs only in that it leaves the refresh spinner alone.
        JSONObject jsonObj = new JSONObject();
        JSONArray arr = new JSONArray();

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

        RestClient.getInstance(getActivity()).getCommonService(mPreferenceManager).getStoriesByGroupId(in, new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {
                // The fragment may have detached while the request was in flight. Without an
                // activity, neither the dialog nor the header can be built.
                if (getActivity() == null) {
                    return;
                }

                // As in getMyNewsFeed, the server's list becomes the field, also when no earlier
                // load has set one.
                if (storiesList != null) {
                    storiesList.clear();
                }
                storiesList = stories;

                // The grid is rebuilt whenever stories came back, whether or not an earlier load
                // has built it. Otherwise the "No stories found" dialog is shown.
                if (storiesList != null && storiesList.size() > 0) {

                    setUpViews();


                } else {
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle("Oops!")
                            .setMessage("No stories found")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // As in getMyNewsFeed the header goes, which also tells the grid that the list
                    // it shows was emptied above.
                    mGridStoryView.removeHeaderView(headerView);
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }


    /**
     * Called on first display and on refresh while online. It sends the body {"channels":[]} as
     * UTF-8 JSON and then hands the result to setUpViews.
     */
    private void getMyNewsFeed() {

        JSONObject jsonObj = new JSONObject();
        JSONArray arr = new JSONArray();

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

        RestClient.getInstance(getActivity()).getCommonService(mPreferenceManager).getStoriesByGroupId(in, new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {
                // The spinner is stopped before the attach check, so it stops even when the
                // response arrives after the fragment has detached.
                swipeView.setRefreshing(false);
                if (getActivity() == null) {
                    return;
                }
                // Clearing the old list also clears the adapter that still holds it, because
                // setUpViews passed that same list to the adapter.
                if (storiesList != null) {
                    storiesList.clear();
                }
                storiesList = stories;

                if (storiesList != null && storiesList.size() > 0) {

                    setUpViews();


                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Oops!")
                            .setMessage("No stories found")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // Removing the header leaves only the grid body, which is now empty because
                    // the old list was cleared above.
                    mGridStoryView.removeHeaderView(headerView);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Failures only stop the spinner. The previous content stays on screen.
                swipeView.setRefreshing(false);

            }
        });

    }

    /**
     * Requires storiesList to be non-empty, because story 0 is read without a check; each caller
     * tests size() > 0 first. The method builds a new header from the first one or two stories,
     * removes them from the list, and gives the rest to a new adapter. For example, five stories
     * become one large tile, one side tile and three grid items.
     */
    private void setUpViews() {

        // Detaches the previous header before a new one is inflated, so repeated loads don't stack
        // headers.
        mGridStoryView.removeHeaderView(headerView);

        if (getActivity() != null) {

            int deviceWidth = Util.getDeviceWidth(getActivity());
            // Three quarters of the device width, rounded down by integer division. For example,
            // 1080 gives 1080 - 270 = 810. It is used when Util.getRotation returns a value other
            // than 0.
            int calculatedWidth = deviceWidth - ((deviceWidth / 4));
            int padding = Util.convertDpToPixel(getActivity(), getResources().getInteger(R.integer.grid_padding));
            headerView = getActivity().getLayoutInflater().inflate(R.layout.tab_header_story_grid, null);
            ViewGroup frame1 = (ViewGroup) headerView.findViewById(R.id.frame1);
            ViewGroup frame2 = (ViewGroup) headerView.findViewById(R.id.frame2);
            if (Util.getRotation(getActivity()) == 0) {
                // The width is split into three columns with four paddings. The side tile takes
                // one column and the large tile takes the rest, minus three paddings. For example,
                // with width 1080 and padding 16: column = (1080 - 64) / 3 = 338, frame1 = 1080 -
                // (48 + 338) = 694, frame2 = 338.
                int columnWidth = (deviceWidth - (padding * 4)) / 3;
                frame1.getLayoutParams().width = deviceWidth - ((padding * 3) + (columnWidth));
                frame2.getLayoutParams().width = columnWidth;
            } else {
                // The same split applied to the reduced width. For example, with 810 and padding
                // 16: column = (810 - 64) / 3 = 248, frame1 = 810 - (48 + 248) = 514.
                int columnWidth = (calculatedWidth - (padding * 4)) / 3;
                frame1.getLayoutParams().width = calculatedWidth - ((padding * 3) + (columnWidth));
                frame2.getLayoutParams().width = columnWidth;
            }
            ImageView imageStory1 = (ImageView) headerView.findViewById(R.id.imageStory1);
            TextView txtStory1 = (TextView) headerView.findViewById(R.id.txtStory1Title);
            TextView likeCount = (TextView) headerView.findViewById(R.id.likeCount);
            ImageView likeIcon = (ImageView) headerView.findViewById(R.id.likeIcon);
            final Story story1 = storiesList.get(0);
            txtStory1.setText(story1.getHeading());
            likeCount.setText("" + story1.getLikesCount());

            if (story1.isLiked()) {
                // getDrawable(int, Theme) is available from Lollipop on, so older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.liked_blue, getActivity().getApplicationContext().getTheme()));
                } else {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.liked_blue));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_blue, getActivity().getApplicationContext().getTheme()));
                } else {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_blue));
                }
            }
            // Online, the thumbnail is loaded by Picasso. Offline, it is treated as a file name
            // inside the story's local folder, and a failed decode yields a null bitmap.
            if(!Util.isOfflineMode()) {
                Picasso.with(getActivity()).load(story1.getThumbnail()).into(imageStory1);
            } else{
                imageStory1.setImageBitmap(getImageBitmap(story1.getStoryID(),story1.getThumbnail()));
            }
            Util.setSecondaryTextStyle(getActivity(), txtStory1);

            // story 1 id
            final String storyID1 = story1.getStoryID();

            // removing this image from the list
            storiesList.remove(0);

            final ImageView imageStory2 = (ImageView) headerView.findViewById(R.id.imageStory2);
            TextView txtStory2 = (TextView) headerView.findViewById(R.id.txtStory2Title);
            TextView likeCount2 = (TextView) headerView.findViewById(R.id.likeCount2);
            ImageView likeIcon2 = (ImageView) headerView.findViewById(R.id.likeIcon2);
            // At this point one story has already been removed, so a size of at least 1 means the
            // original list had at least two stories.
            if (storiesList.size() >= 1) {  // keeping this condition as if 2 stories are only available with single in list (as 1 our already plotted as big icon)

                // Captured as final so that the click listener below can put it into the intent.
                final Story story2 = storiesList.get(0);
                txtStory2.setText(story2.getHeading());
                likeCount2.setText("" + story2.getLikesCount());

                if (!Util.isOfflineMode()) {
                    Picasso.with(getActivity()).load(story2.getThumbnail()).into(imageStory2);
                } else {
                    imageStory2.setImageBitmap(getImageBitmap(story2.getStoryID(), story2.getThumbnail()));
                }

                if (story2.isLiked()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        likeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.liked_white, getActivity().getApplicationContext().getTheme()));
                    } else {
                        likeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.liked_white));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        likeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_white, getActivity().getApplicationContext().getTheme()));
                    } else {
                        likeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_white));
                    }
                }

                Util.setSecondaryTextStyle(getActivity(), txtStory2);

                //story 2 id
                final String storyID2 = story2.getStoryID();

                // removing this image from the list
                storiesList.remove(0);

                imageStory2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent storyIntent = new Intent(getActivity(), TabStoryActivity.class);
                        storyIntent.putExtra("STORY_HEADER", "News Feed");
                        storyIntent.putExtra("storyId", storyID2);
                        // Offline, the whole Story is passed along with the OFFLINE flag, in
                        // addition to the id.
                        if (Util.isOfflineMode()) {
                            storyIntent.putExtra("OFFLINE", true);
                            storyIntent.putExtra("STORY_CONTENT", story2);
                        }
                        startActivity(storyIntent);
                    }
                });

            } else {
                // keeping this condition as if 2 stories found then remaining items (only one left) will overlap and text will be big enough so hiding it
                frame2.setVisibility(View.GONE);
            }

            // Added before setAdapter below, and again on every rebuild, because the header was
            // removed at the top of this method.
            mGridStoryView.addHeaderView(headerView);
            isHeaderAdded = true;

            imageStory1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            // The adapter is given the trimmed list, so it shows only the stories that are not in
            // the header.
            mGridGroupStoryListAdapter = new GridGroupStoryListAdapter(getActivity(), storiesList, !Util.isOfflineMode(), R.layout.tab_grid_stories_item);
            mGridStoryView.setAdapter(mGridGroupStoryListAdapter);

            mGridStoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes the list the adapter shows (the trimmed storiesList
                    // it was given), even after the field has moved to another list.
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
        // Paired with the register in onCreateView, so the receiver lives exactly as long as the
        // fragment's view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen can open the award screen again if the
        // server still reports a reward.
        checkForRewards();
    }

    private void checkForRewards() {

        // The result is used only to decide whether to open MyAwardResultsActivity, with the
        // user's first name and points as extras.
        RestClient.getInstance(getActivity()).getCommonService(mPreferenceManager).checkForRewards(new Callback<MyAwardMessage>() {
            @Override
            public void success(MyAwardMessage myAwardMessage, Response response) {
                // The award screen opens only while the fragment is attached and when the first
                // name is non-null and non-empty. Other responses and failures are ignored silently.
                if (getActivity() != null && myAwardMessage != null && myAwardMessage.getFirstName() != null && !myAwardMessage.getFirstName().isEmpty()) {
                    Intent intent = new Intent(getActivity(), MyAwardResultsActivity.class);
                    intent.putExtra("USER_NAME", myAwardMessage.getFirstName());
                    intent.putExtra("POINTS", myAwardMessage.getPoints());
                    startActivity(intent);
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reloads the same way as first display: from the server when online, and from SqlDb when
     * offline, where an empty list leaves the grid unchanged.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!Util.isOfflineMode()) {
                getMyNewsFeed();
            } else {
                storiesList =  mSqlDb.getStoryList();
                if (storiesList.size() > 0) {
                    setUpViews();
                }
            }
        }
    };

    /**
     * Decodes the file imageName inside the app's files dir + "/app_" + storyId, where
     * DownloadService saves it. Returns null when the file is missing
     * or cannot be decoded as an image.
     */
    private Bitmap getImageBitmap(String storyId, String imageName) {

        // Remains null if opening or reading the file throws, and null is what the caller then
        // passes to setImageBitmap.
        Bitmap bitmap = null;
        try {
            File f = new File(getActivity().getFilesDir().getAbsolutePath() + "/app_" + storyId, imageName);
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
