/*
 * Shows a feed of stories in a screen with a left navigation drawer, where the first story fills a
 * tappable header and the rest fill a grid below it. On each resume and each pull-to-refresh,
 * online mode checks the server for an award and then fetches the stories, while offline mode
 * reads them from the local database. A local broadcast named "update-story-list" also refetches
 * them from the server. Every loader writes into the shared storiesList field and then calls
 * setUpViews, which takes the list's first entry for the header, so the list must be non-empty
 * before that call.
 */
package co.nz.melvono.whstl.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.adapter.Story.GridGroupStoryListAdapter;
import co.nz.melvono.whstl.mobile.awards.MyAwardResultsActivity;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.sql.SqlDb;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.MyAwardMessage;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import com.squareup.picasso.Picasso;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class MyStoryActivity extends AbstractNavigationDrawerActivity {

	/**
	 * Header currently attached to the grid, kept so the next rebuild or an empty result can
	 * detach it before anything else is added; it stays null until setUpViews first runs.
	 */
	private View headerView;

	/**
	 * Intent extra key for the awardee's first name, which checkForRewards passes to
	 * MyAwardResultsActivity; POINTS below is the matching key for the points.
	 */
	public static final String USER_NAME = "USER_NAME";
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private DrawerLayout drawerLayout;
	private GridViewWithHeaderAndFooter mGridStoryView;
	private GridGroupStoryListAdapter mGridGroupStoryListAdapter;
	private SharedPreferenceManager mPreferenceManager;
	private SqlDb mSqlDb;
	private SwipeRefreshLayout swipeView;
	/**
	 * After setUpViews this holds only the grid stories, because the header story is removed from
	 * it. The same list object is given to the grid adapter and is read by the grid's item click
	 * handler.
	 */
	private List<Story> storiesList;
	Toolbar toolbar;
	public static final String POINTS = "POINTS";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so a broadcast only refetches the
	 * stories while the activity exists.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateFeeds();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_feed);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toolbar = (Toolbar)findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

		/* inflate the common header**/
		View logo = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		// The inflated actionbar_view supplies the title, the menu button and the filter button
		// inside the toolbar.
		toolbar.addView(logo);
		TextView ourStoryTV = (TextView) logo.findViewById(R.id.groupName);
		Util.setHeaderTextStyle(this, ourStoryTV);
		ourStoryTV.setText(R.string.my_story_feed);
		ImageView menuView  = (ImageView)logo.findViewById(R.id.menu);
		menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		ImageView filterView  = (ImageView)logo.findViewById(R.id.filter);
		filterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The filter screen opens only with a network connection; otherwise the user gets
				// a long toast.
				if(Util.isNetworkConnected(MyStoryActivity.this)){
					Intent filterIntent = new Intent(MyStoryActivity.this,
							GroupFiltersActivity.class);
					startActivity(filterIntent);
				}else{
					Toast.makeText(MyStoryActivity.this, getResources().getString(R.string.no_internet_error),
							Toast.LENGTH_LONG).show();
				}

			}
		});
		mPreferenceManager = new SharedPreferenceManager(
				getApplicationContext());
		mSqlDb = new SqlDb(getApplicationContext());
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
				new IntentFilter("update-story-list"));
		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeView.setEnabled(true);

        mGridStoryView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridNewsFeedStories);
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Online refresh stops its spinner inside getMyNewsFeed's callbacks. Offline
                // refresh has no request, so it stops the spinner at once, and an empty local list
                // leaves the current views as they are.
                if(!Util.isOfflineMode()) {
					checkForRewards();
					getMyNewsFeed();
                }
                else{
                    storiesList = mSqlDb.getStoryList();
                    if (storiesList.size() > 0){
                        setUpViews();
                    }
                    swipeView.setRefreshing(false);
                }
            }
        });

	}

    /**
     * The award screen opens only when the server returns a message with a non-empty first name. A
     * null message, an empty name or a failed request all do nothing.
     */
    private void checkForRewards(){
        RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager)
                .checkForRewards(new Callback<MyAwardMessage>() {
                    @Override
                    public void success(MyAwardMessage myAwardMessage, Response response) {
                        if(myAwardMessage!=null && myAwardMessage.getFirstName()!=null && !myAwardMessage.getFirstName().isEmpty()){
                            Intent intent = new Intent(getApplicationContext(), MyAwardResultsActivity.class);
                            intent.putExtra(USER_NAME, myAwardMessage.getFirstName());
                            intent.putExtra(POINTS, myAwardMessage.getPoints());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                });
    }


	@Override
	protected void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.LEFT);
	}
	@Override
	public void onDestroy() {
		// Unregister since the activity is about to be closed.
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
	}


	@Override
	public void onResume() {
		super.onResume();

		// Runs on every return to the screen, so the award check and the feed request repeat on
		// each resume, not just on the first start.
		if (!Util.isOfflineMode()) {
            checkForRewards();
			getMyNewsFeed();
		} else {
			storiesList = mSqlDb.getStoryList();
			if (storiesList.size() > 0)
				setUpViews();
		}
		// The drawer fragment is set up again on each resume and is given the news-feed menu id.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout,
				 Constant.MENU_NEWS_FEED);
	}

	/**
	 * Refetches the feed when the broadcast arrives. Unlike getMyNewsFeed, it never touches the
	 * refresh spinner, it copies the results into the existing list object instead of replacing
	 * it, and it ignores failures silently.
	 */
	private void updateFeeds() {


		// build the request body in json
		JSONObject jsonObj = new JSONObject();
		JSONArray arr = new JSONArray();
		try {
			// The request body is always {"channels":[]}, an empty channel list.
			jsonObj.put("channels", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObj.toString();

		TypedInput in = null;
		// Java requires every platform to support UTF-8, so this catch is not expected to run.
		try {
			in = new TypedByteArray("application/json",
					json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager)
				.getStoriesByGroupId(in, new Callback<List<Story>>() {
					@Override
					public void success(List<Story> stories, Response response) {
						// Reuses the current list object when there is one, so the list is the
						// same object before and after the update.
						if (storiesList != null)
							storiesList.clear();
						else
							storiesList = new ArrayList<Story>();
						storiesList.addAll(stories);
						// Any non-empty result rebuilds the views, also when no earlier load had
						// built them.
						if (storiesList != null && storiesList.size() > 0) {
							setUpViews();
						} else {
							new AlertDialog.Builder(MyStoryActivity.this)
									.setTitle("Oops!")
									.setMessage("No stories found")
									.setPositiveButton(android.R.string.ok,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();
							// The grid's list was emptied above: no stale story is left to tap.
							mGridStoryView.removeHeaderView(headerView);
							mGridStoryView.setAdapter(null);

						}

					}

					@Override
					public void failure(RetrofitError error) {

					}
				});
	}


	/**
	 * Main feed load, used by onResume and by pull-to-refresh. Both callbacks end the refresh
	 * spinner, and a failed request shows a short server-error toast.
	 */
	private void getMyNewsFeed() {

		// build the request body in json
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
			in = new TypedByteArray("application/json",
					json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager)
				.getStoriesByGroupId(in, new Callback<List<Story>>() {
					@Override
					public void success(List<Story> stories, Response response) {
                        swipeView.setRefreshing(false);
						if (storiesList != null)
							storiesList.clear();
						// Replaces the field with the server's own list object; the clear on the
						// line above empties the previous list first.
						storiesList = stories;
						if (storiesList != null && storiesList.size() > 0) {
							setUpViews();
						} else {
							new AlertDialog.Builder(MyStoryActivity.this)
									.setTitle("Oops!")
									.setMessage("No stories found")
									.setPositiveButton(android.R.string.ok,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();
							// With no stories, the previous top-story header and grid are removed so
							// no stale story is left to tap.
							mGridStoryView.removeHeaderView(headerView);
							mGridStoryView.setAdapter(null);
						}

					}

					@Override
					public void failure(RetrofitError error) {
                        swipeView.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error),
                                Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Rebuilds the header and grid from storiesList, whose size must be at least 1. It detaches
	 * the old header first so that repeated loads do not stack headers on the grid.
	 */
	private void setUpViews() {
        mGridStoryView.removeHeaderView(headerView);
		if (getApplicationContext() != null) {
			headerView = getLayoutInflater().inflate(
                    R.layout.header_story_grid, null);

			// Define the views displayed in the header.
			ImageView imageStory1 = (ImageView) headerView.findViewById(R.id.imageStory1);
			TextView txtStory1 = (TextView) headerView.findViewById(R.id.txtStory1Title);
            TextView likeCount = (TextView) headerView.findViewById(R.id.likeCount);
            ImageView likeIcon = (ImageView) headerView.findViewById(R.id.likeIcon);

			// The story is held in a final local so the header's click handler still reaches it
			// after it is removed from the list further down.
			final Story story = storiesList.get(0);
			txtStory1.setText(story.getHeading());
            likeCount.setText(story.getLikesCount()+"");
            // A filled blue icon marks a liked story and an outlined one an unliked story. From
            // API 21 up, the theme-aware getDrawable overload is used.
            if(story.isLiked())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.liked_blue,
                            getApplicationContext().getApplicationContext().getTheme()));
                } else {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.liked_blue));
                }
            else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_blue,
                            getApplicationContext().getApplicationContext().getTheme()));
                } else {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_outer_blue));
                }

			// Online, Picasso loads the thumbnail value. Offline, the same value is used as a file
			// name in the story's local folder.
			if (!Util.isOfflineMode()) {
				Picasso.with(getApplicationContext())
                    .load(story.getThumbnail())
					.into(imageStory1);
			} else {
				// getImageBitmap returns null when the file can't be read, and the header image is
				// then set to null.
				imageStory1
						.setImageBitmap(getImageBitmap(story.getStoryID(),
								story.getThumbnail()));
			}
			Util.setSecondaryTextStyle(getApplicationContext(), txtStory1);
			final String storyID = story.getStoryID();
			// Set the header view to the grid.
			mGridStoryView.addHeaderView(headerView);
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent storyIntent = new Intent(getApplicationContext(),
							StoryActivity.class);
					// Offline taps also pass the whole Story object along with the OFFLINE flag,
					// so StoryActivity gets the content without a request.
					storyIntent.putExtra("STORY_HEADER", getString(R.string.my_story_feed));
					storyIntent.putExtra("storyId", storyID);
					if (Util.isOfflineMode()) {
						storyIntent.putExtra("OFFLINE", true);
						storyIntent.putExtra("STORY_CONTENT", story);
					}
					startActivity(storyIntent);
				}
			});

			// Removes the header story so the grid shows only the rest. For example, 5 loaded
			// stories give the header story 0 and the grid stories 1 to 4.
			storiesList.remove(0);
			mGridGroupStoryListAdapter = new GridGroupStoryListAdapter(getApplicationContext(), storiesList, !Util.isOfflineMode(),
					R.layout.grid_stories_item);

			mGridStoryView.setAdapter(mGridGroupStoryListAdapter);
			mGridStoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads from the same trimmed list the adapter was given.
					Story story = storiesList.get(position);
					Intent storyIntent = new Intent(getApplicationContext(),
							StoryActivity.class);
					// Grid taps pass the fixed title "News Feed", while header taps pass the
					// my_story_feed string.
					storyIntent.putExtra("STORY_HEADER", "News Feed");
					storyIntent.putExtra("storyId", story.getStoryID());
					if(Util.isOfflineMode()){
						storyIntent.putExtra("OFFLINE", true);
						storyIntent.putExtra("STORY_CONTENT", story);
					}
					startActivity(storyIntent);
				}
			});
		}

	}






	/**
	 * Reads <filesDir>/app_<storyId>/<imageName>; for storyId "42" and "a.jpg" that is
	 * <filesDir>/app_42/a.jpg. A missing file or a read error is printed and gives null.
	 */
	private Bitmap getImageBitmap(String storyId, String imageName) {
		Bitmap bitmap = null;
		try {
			File f = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/app_"+storyId,
					imageName);
			FileInputStream in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
