/*
 * Shows one story on a tablet screen. Online, it loads the story from the REST service through
 * Retrofit callbacks; offline, it takes the story from the launching intent and reads images from
 * local files. setStoryView rebuilds the whole screen inside the single ScrollView and sets the
 * shared rootLayout field, and every add* helper appends to that field, so the helpers only work
 * after setStoryView has run. Likes, poll votes, comment posts and a local "COMMENT-DELETE"
 * broadcast all refresh the screen by calling fetchStoryDetails. The comments section shows a
 * short preview, and a separate screen opens the full list.
 */
package co.nz.melvono.whstl.tab.story;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.Story.GalleryGridAdapter;
import co.nz.melvono.whstl.mobile.adapter.Story.StoryImageActivity;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.sql.SqlDb;
import co.nz.melvono.whstl.mobile.story.GalleryActivity;
import co.nz.melvono.whstl.mobile.story.VideoActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.APIResponse;
import co.nz.melvono.whstl.mobile.vo.story.Answer;
import co.nz.melvono.whstl.mobile.vo.story.Comment;
import co.nz.melvono.whstl.mobile.vo.story.ContentElement;
import co.nz.melvono.whstl.mobile.vo.story.FeedbackResult;
import co.nz.melvono.whstl.mobile.vo.story.GalleryContent;
import co.nz.melvono.whstl.mobile.vo.story.Poll;
import co.nz.melvono.whstl.mobile.vo.story.PollFeedback;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.tab.adapter.Story.CommentsListAdapter;
import co.nz.melvono.whstl.tab.adapter.Story.GridGroupStoryListAdapter;

import com.squareup.picasso.Picasso;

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

/**
 * The whole screen is built in code at run time. Apart from the header and the comment bar from
 * the layout, every view hangs off rootLayout or the two section containers.
 */
public class TabStoryActivity extends ParentActivity {

    private TextView headerTV;

    /**
     * Story list for the side grid. In online mode each fetchStoryList response replaces it; in
     * offline mode it is read from SqlDb.
     */
    private List<Story> storiesList;
    private GridGroupStoryListAdapter mGridGroupStoryListAdapter;
    private TextView likeBtn;
    /**
     * Preview subset of the current story's comments, at most Constant.STORY_PAGE_COMMENTS_NO
     * items. getLatestComments refills it in place, and it is passed to CommentsListAdapter.
     */
    private List<Comment> mCommentList = new ArrayList<>();
    /**
     * Null means no comment list view exists yet. addBeFirstCommenter resets it to null so that
     * getLatestComments builds a new list instead of updating one.
     */
    private CommentsListAdapter mCommentListAdapter;
    private SwipeRefreshLayout mSwipeView;
    /**
     * Container inside the inflated story header. setStoryView reassigns it each time it builds
     * the screen, and the body, poll, comment and divider helpers all append to whatever it points
     * to.
     */
    private LinearLayout rootLayout;
    /**
     * Placeholder row that invites the first comment. It is only created in online mode, which is
     * why the methods that toggle it check for null.
     */
    private TextView firstCommentView;
    /**
     * Id of the story on screen. It comes from the "storyId" extra on first launch and from the
     * saved "StoryId" key after recreation, and a tap in the story grid changes it.
     */
    private String storyId;
    private LayoutInflater mLayoutInflater;
    private EditText editCmntView;
    private TextView headerText;
    /**
     * Set once in onCreate from Util.isOfflineMode. It chooses between URL loading with Picasso
     * and local file decoding, and it is passed to the gallery screens.
     */
    private boolean isOnline;
    private SharedPreferenceManager mPreferenceManager;
    /**
     * Section that holds the comments header, the placeholder, the preview list and the "see all"
     * row. setStoryView recreates it for each story in online mode.
     */
    private LinearLayout commentsSectionContainer;
    private ScrollView rootScrollView;
    private GridView gridStories;
    /**
     * Reassigned by each poll or poll-result section, so it always points to the last poll section
     * built.
     */
    private LinearLayout pollSectionContainer;
    /**
     * Only one dialog reference is kept. A second showProgressDialog before a dismiss overwrites
     * the reference to the first dialog.
     */
    private ProgressDialog progressDialog;
    private SqlDb mSqlDb;

    /**
     * Preview list view. getListViewHeight measures against it, and getLatestComments resizes it
     * in place.
     */
    ListView mCommentsListView;

    /**
     * In online mode the story itself is not loaded here, because onResume runs right after
     * onCreate and calls fetchStoryDetails. Here the activity only restores the id, draws the
     * header and, when Util.getRotation returns 1, fills the story grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_story);

        mPreferenceManager = new SharedPreferenceManager(this);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSqlDb = new SqlDb(this);
        headerTV = (TextView) findViewById(R.id.headerText);
        headerText = (TextView) findViewById(R.id.headerStory);
        // Only the left compound drawable (index 0) of the header is tinted, with SRC_ATOP, so its
        // shape stays and its colour becomes primary_color.
        if (headerText != null) {
            Drawable[] drawables = headerText.getCompoundDrawables();
            if (drawables[0] != null) {
                drawables[0].setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
        rootScrollView = (ScrollView) findViewById(R.id.scrollView);
        Intent intent = getIntent();
        // On a fresh start, the id and header text come from the intent. After recreation, only
        // the id is restored and setBasicUI is not called again.
        if (savedInstanceState == null) {
            if (intent != null) {
                storyId = intent.getStringExtra("storyId");
                setBasicUI(intent.getStringExtra("STORY_HEADER"));
            }
        } else {
            storyId = savedInstanceState.getString("StoryId");
        }
        // Offline, the whole Story object is passed in as a serializable extra under
        // "STORY_CONTENT" and drawn at once. If that extra is absent, setStoryView gets null and
        // draws nothing.
        if (Util.isOfflineMode()) {
            isOnline = false;
            Story story = (Story) getIntent().getSerializableExtra("STORY_CONTENT");
            setStoryView(story);
        } else {
            isOnline = true;
        }

        // gridStories is only looked up in this branch. setStoryListView is only reached from
        // here, so the grid is never touched when Util.getRotation returns anything other than 1.
        if (Util.getRotation(TabStoryActivity.this) == 1) {
            gridStories = (GridView) findViewById(R.id.gridStories);
            if (!Util.isOfflineMode()) {
                fetchStoryList();
            } else {
                storiesList = mSqlDb.getStoryList();
                // An empty offline list leaves the grid without an adapter. No dialog is shown
                // here, unlike the online path.
                if (storiesList.size() > 0) {
                    setStoryListView();
                }
            }
        }

        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.storyRefresh);
        mSwipeView.setEnabled(true);
        // The spinner is turned off at once rather than when the reply arrives. fetchStoryDetails
        // also turns it off in both of its callbacks. With no story id a pull does nothing, and
        // the spinner stays in whatever state the layout gives it.
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (storyId != null) {
                    mSwipeView.setRefreshing(false);
                    fetchStoryDetails(storyId);
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key differs in case from the intent's "storyId" extra, and onCreate reads each from
        // its own source.
        outState.putString("StoryId", storyId);
    }

    /**
     * Requests the story list, sending {"channels": []} as a UTF-8 JSON body. If the body cannot
     * be built, `in` stays null and is passed to the service as it is.
     */
    private void fetchStoryList() {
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

        RestClient.getInstance(this).getCommonService(mPreferenceManager).getStoriesByGroupId(in ,new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {
                // The previous list is cleared before the reference is replaced, so any earlier
                // adapter that still holds the old list sees it empty.
                if (storiesList != null) {
                    storiesList.clear();
                }
                storiesList = stories;
                if (storiesList != null && storiesList.size() > 0) {
                    setStoryListView();
                } else {
                    // An empty or null reply shows a modal "No stories found" dialog, and the grid
                    // keeps whatever it showed before.
                    new AlertDialog.Builder(TabStoryActivity.this)
                            .setTitle("Oops!")
                            .setMessage("No stories found")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(TabStoryActivity.this,getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new adapter is built on every call. The click listener reads storiesList when the tap
     * happens, so it always uses the latest list, not the one the adapter was built with.
     */
    private void setStoryListView() {
        mGridGroupStoryListAdapter = new GridGroupStoryListAdapter(this, storiesList, !Util.isOfflineMode(), R.layout.tab_list_stories_item);
        gridStories.setAdapter(mGridGroupStoryListAdapter);
        gridStories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Online, a tap sets the new story id and waits for the server reply to rebuild
                // the screen. Offline, the screen is cleared and rebuilt at once from the Story
                // object already in the list.
                if (!Util.isOfflineMode()) {
                    storyId = storiesList.get(position).getStoryID();
                    fetchStoryDetails(storyId);
                } else {
                    mSwipeView.setRefreshing(false);
                    // A ScrollView accepts only one direct child, so the old story view must be
                    // removed before setStoryView adds the new header view.
                    rootScrollView.removeAllViews();
                    storyId = storiesList.get(position).getStoryID();
                    setStoryView(storiesList.get(position));
                }
            }
        });
    }

    /**
     * Binds ButterKnife views before the header text is set. It is only called on a fresh start,
     * not after recreation.
     */
    private void setBasicUI(String headerName) {
        ButterKnife.bind(this);
        setHeader(headerName);
    }

    private void setHeader(String headerName) {
        headerTV.setText(headerName);
        Util.setHeaderTextStyle(this, headerTV);
    }

    /**
     * Shared refresh path for pull-to-refresh, onResume, likes, poll confirmation and
     * comment-delete broadcasts. On success it replaces the whole ScrollView content with a screen
     * rebuilt from the returned story.
     */
    private void fetchStoryDetails(String storyId) {
        RestClient.getInstance(this).getCommonService(mPreferenceManager).getStoryByStoryId(storyId, new Callback<Story>() {
            @Override
            public void success(Story story, Response response) {
                mSwipeView.setRefreshing(false);
                rootScrollView.removeAllViews();
                setStoryView(story);
            }

            @Override
            public void failure(RetrofitError error) {
                mSwipeView.setRefreshing(false);
                Toast.makeText(TabStoryActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the full story screen in a fixed order: header view, body elements, then (online
     * only) the like count and comments section, and then the comment bar. The body helpers depend
     * on rootLayout, so its assignment from the freshly inflated header must come before
     * addStoryBodyView. A null story leaves the screen empty.
     */
    private void setStoryView(final Story story) {
        if (story != null) {
            // The current rootLayout (null on the first build) is given only as the parent for
            // layout parameters, and attachToRoot is false. The new view is attached later through
            // rootScrollView.addView.
            View storyHeaderView = mLayoutInflater.inflate(R.layout.tab_story_title_view, rootLayout, false);
            rootLayout = (LinearLayout) storyHeaderView.findViewById(R.id.rootLayout);
            likeBtn = (TextView) storyHeaderView.findViewById(R.id.likeCount);
            ImageView storyHeaderImage = (ImageView) storyHeaderView.findViewById(R.id.storyHeaderImage);
            TextView storyTextView = (TextView) storyHeaderView.findViewById(R.id.storyTitle);
            TextView storyDate = (TextView) storyHeaderView.findViewById(R.id.storyDate);
            storyTextView.setPadding(40, 0, 0, 0);
            storyDate.setPadding(40, 10, 0, 0);
            Util.setHeadingTextStyle(this, storyTextView);
            Util.setSecondaryTextStyle(this, storyDate);

            // Online, the thumbnail value is loaded as a URL. Offline, the same value is used as a
            // file name in the story's local folder (see getImageBitmap).
            if (isOnline) {
                Picasso.with(this).load(story.getThumbnail()).into(storyHeaderImage);
            } else {
                storyHeaderImage.setImageBitmap(getImageBitmap(storyId, story.getThumbnail()));
            }

            storyTextView.setText(story.getHeading());
            storyDate.setText(getString(R.string.story_date_prefix) + " " + Util.convertISODatetoString(story.getIsoCreatedOn()));
            rootScrollView.addView(storyHeaderView);
            // getBody() must not be null here; the content elements are drawn in the order the
            // list gives them.
            List<ContentElement> contentElementList = story.getBody().getContentElements();
            addStoryBodyView(contentElementList);
            if (!Util.isOfflineMode()) {
                likeBtn.setVisibility(View.VISIBLE);
                likeBtn.setText("" + story.getLikesCount());
                setLikeBtn(story.isLiked());
                // The listener captures this Story object and sends the opposite of its liked
                // flag. Because a successful like refetches and rebuilds the screen, the next tap
                // captures the updated story.
                likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likeDislikeStory(!story.isLiked());
                    }
                });

                // The comments section is added after the body, so it always follows the story
                // content and any polls in rootLayout.
                commentsSectionContainer = new LinearLayout(this);
                commentsSectionContainer.setBackgroundColor(getResources().getColor(R.color.comments_section_bg));
                commentsSectionContainer.setOrientation(LinearLayout.VERTICAL);
                rootLayout.addView(commentsSectionContainer);

                commentsSectionContainer.addView(addContentHeaderWithColor("Comments"));
                commentsSectionContainer.addView(addDividerView());

                firstCommentView = new TextView(this);
                // The "FirstComment" tag is set here; this class only reaches the placeholder
                // through the firstCommentView field.
                firstCommentView.setTag("FirstComment");
                firstCommentView.setText("There are no comments yet,\nwhy not be the first!");
                firstCommentView.setGravity(Gravity.CENTER);
                firstCommentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_text));
                Util.setSecondaryTextStyle(this, firstCommentView);
                firstCommentView.setTextColor(getResources().getColor(R.color.comment_section_text_color));

                LinearLayout.LayoutParams setAllParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                setAllParams.setMargins(40, (int) getResources().getDimension(R.dimen.no_comment_padding), 40, (int) getResources().getDimension(R.dimen.no_comment_padding));
                setAllParams.gravity = Gravity.CENTER;
                commentsSectionContainer.addView(firstCommentView, setAllParams);
            }
            List<Comment> commentList = story.getComments();
            // Comments are only drawn online. Offline, the comment list in the story is ignored.
            if (!Util.isOfflineMode()) {
                addCommentView(commentList, story.getTotalCommentsCount());
            }
            final Button postCmntBtn = (Button) storyHeaderView.findViewById(R.id.btnPostComment);
            // The comment bar is looked up in the activity layout, while the button and edit field
            // come from the inflated header view. The bar's visibility is set from the offline
            // flag at the end of this method.
            final LinearLayout postCommentBar = (LinearLayout) findViewById(R.id.postCommentBar);
            editCmntView = (EditText) storyHeaderView.findViewById(R.id.editComment);
            Util.setPrimaryButtonTextStyle(this, postCmntBtn);
            Util.setSecondaryTextStyle(this, editCmntView);

            postCmntBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace-only input is rejected with a toast. Valid text is sent
                    // untrimmed.
                    if (editCmntView.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_comment), Toast.LENGTH_LONG).show();
                    } else {
                        callPostCommentService(editCmntView.getText().toString());
                    }
                }
            });

            if (Util.isOfflineMode()) {
                postCommentBar.setVisibility(View.GONE);
            } else {
                postCommentBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The two states differ only in the right-hand icon: liked_blue when liked, like_outer_black
     * when not.
     */
    private void setLikeBtn(boolean isLiked) {
        if (isLiked) {
            likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.liked_blue, 0);
            likeBtn.setTextColor(getResources().getColor(R.color.primary_color));
        } else {
            likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.like_outer_black, 0);
            likeBtn.setTextColor(getResources().getColor(R.color.primary_color));
        }
    }

    /**
     * Sends {"story_id", "like"} with the requested new state. A progress dialog stays up until
     * the reply or the failure arrives.
     */
    private void likeDislikeStory(boolean isLiked) {
        showProgressDialog();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("story_id", storyId);
            jsonObj.put("like", isLiked);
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

        RestClient.getInstance(this).getCommonService(mPreferenceManager).likeStory(in , new Callback<APIResponse>() {
            @Override
            public void success(APIResponse apiResponse, Response response) {
                // On success, a local "update-story-list" broadcast lets any registered receiver
                // refresh its list. The story is then refetched, so the count and icon come from
                // the server rather than being changed here.
                if (apiResponse != null && apiResponse.getSuccess()) {
                    Intent intent = new Intent("update-story-list");
                    LocalBroadcastManager.getInstance(TabStoryActivity.this).sendBroadcast(intent);
                    fetchStoryDetails(storyId);
                    dismissProgressDialog();
                } else {
                    // A null response body falls back to the generic server error text; otherwise
                    // the server's own message is shown.
                    Toast.makeText(TabStoryActivity.this, apiResponse != null ? apiResponse.getMessage() : getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(TabStoryActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Draws a votable poll: the question, one radio button per answer and a "vote now" button,
     * inside a new section appended to rootLayout.
     */
    private void addPollView(Poll poll, final String pollId) {
        if (poll != null) {
            pollSectionContainer = new LinearLayout(this);
            pollSectionContainer.setPadding(0, 0, 0, 50);
            pollSectionContainer.setBackgroundColor(getResources().getColor(R.color.poll_section_bg));
            pollSectionContainer.setOrientation(LinearLayout.VERTICAL);
            rootLayout.addView(pollSectionContainer);

            pollSectionContainer.addView(addContentHeader("Poll"));
            pollSectionContainer.addView(addDividerView());
            TextView contentTextView = new TextView(this);
            contentTextView.setText(poll.getQuestion());
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_text));
            Util.setSecondaryTextStyle(this, contentTextView);
            contentTextView.setTextColor(getResources().getColor(R.color.poll_question));
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(40, 40, 40, 0);
            pollSectionContainer.addView(contentTextView, textViewParams);

            final RadioGroup radioGroup = new RadioGroup(this);
            radioGroup.setOrientation(RadioGroup.VERTICAL);
            View pollAnswerView = mLayoutInflater.inflate(R.layout.poll_view, rootLayout, false);

            LinearLayout pollAnswersLL = (LinearLayout) pollAnswerView.findViewById(R.id.pollAnswerView);
            LinearLayout votePollLL = (LinearLayout) pollAnswerView.findViewById(R.id.voteBtnLL);

            for (Answer answer : poll.getAnswers()) {
                RadioButton answerBtn = new RadioButton(this);
                answerBtn.setText(answer.getAnswerText());
                answerBtn.setPadding(10, 10, 10, 10);
                answerBtn.setTag(answer.getAnswerId());
                // Each answer id doubles as the RadioButton's view id. The id must parse as a
                // decimal int; otherwise Integer.parseInt throws and the screen build stops here.
                answerBtn.setId(Integer.parseInt(answer.getAnswerId()));
                answerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_text));
                answerBtn.setTextColor(getResources().getColor(R.color.radio_btn_selector));
                // setButtonTintList exists only from Lollipop on. Older devices keep the default
                // radio button colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    answerBtn.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_color)));
                }
                radioGroup.addView(answerBtn);
            }

            LinearLayout.LayoutParams radioGroupParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pollAnswersLL.addView(radioGroup, radioGroupParams);

            Button voteBtn = new Button(this);
            voteBtn.setAllCaps(false);
            voteBtn.setText(R.string.vote_now);
            voteBtn.setSingleLine();
            voteBtn.setGravity(Gravity.CENTER);
            voteBtn.setPadding(20, 20, 20, 20);
            voteBtn.setBackground(getResources().getDrawable(R.drawable.curve_corner_blue));
            voteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_text));
            voteBtn.setTextColor(getResources().getColor(R.color.white_text));
            Util.setPrimaryButtonTextStyle(this, voteBtn);

            voteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked radio button's id is the answer id
                    postPoll(radioGroup.getCheckedRadioButtonId(), pollId);
                }
            });

            LinearLayout.LayoutParams voteViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.tab_comments_item_height));
            voteViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            votePollLL.addView(voteBtn, voteViewParams);
            LinearLayout.LayoutParams pollsParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pollsParam.setMargins(40, 20, 40, 40);
            pollSectionContainer.addView(pollAnswerView, pollsParam);
        }
    }

    /**
     * Draws poll results. The question sits in an inner block with the poll background. Each
     * answer then gets, in the outer block, its text, a bar scaled to its percentage, a "count
     * vote pct%" line and a divider.
     */
    private void addPollResultView(FeedbackResult pollResult) {
        if (pollResult != null) {
            pollSectionContainer = new LinearLayout(this);
            pollSectionContainer.setPadding(0, 0, 0, 50);
            pollSectionContainer.setBackgroundColor(getResources().getColor(R.color.comments_section_bg));
            pollSectionContainer.setOrientation(LinearLayout.VERTICAL);
            rootLayout.addView(pollSectionContainer);

            LinearLayout pollSectionQuestionContainer = new LinearLayout(this);
            pollSectionQuestionContainer.setPadding(0, 0, 0, 50);
            pollSectionQuestionContainer.setBackgroundColor(getResources().getColor(R.color.poll_section_bg));
            pollSectionQuestionContainer.setOrientation(LinearLayout.VERTICAL);
            pollSectionContainer.addView(pollSectionQuestionContainer);

            pollSectionQuestionContainer.addView(addContentHeader("Poll"));
            pollSectionQuestionContainer.addView(addDividerView());
            TextView contentTextView = new TextView(this);
            contentTextView.setText(pollResult.getQuestion());
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_text));
            Util.setSecondaryTextStyle(this, contentTextView);
            contentTextView.setTextColor(getResources().getColor(R.color.poll_question));
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(40, 40, 40, 0);
            pollSectionQuestionContainer.addView(contentTextView, textViewParams);

            List<PollFeedback> feedbackList = pollResult.getPollFeedback();

            for (PollFeedback feedback : feedbackList) {
                TextView answerTV = new TextView(this);
                answerTV.setText(feedback.getAnswerText());
                answerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_text));
                Util.setSecondaryTextStyle(this, answerTV);
                // The answer the user chose uses the selected-result colour, and all other answers
                // use the unselected colour.
                if (feedback.isSelected())
                    answerTV.setTextColor(getResources().getColor(R.color.poll_selected_result));
                else
                    answerTV.setTextColor(getResources().getColor(R.color.poll_unselected_result));
                LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                answerParams.setMargins(40, 40, 40, 0);
                pollSectionContainer.addView(answerTV, answerParams);

                View barView = new View(this);
                barView.setBackground(getResources().getDrawable(R.drawable.poll_results_bg));
                // The bar is 25 px high, and its width comes from getBarWidth, so a 0% answer
                // still shows a short bar.
                LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams((int) getBarWidth(feedback.getPercentage()), 25);
                barParams.setMargins(40, 10, 40, 10);
                pollSectionContainer.addView(barView, barParams);

                TextView voteNo = new TextView(this);
                voteNo.setText(feedback.getCount() + " vote " + feedback.getPercentage() + "%");
                voteNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_text_small));
                Util.setSecondaryTextStyle(this, voteNo);
                voteNo.setTextColor(getResources().getColor(R.color.poll_unselected_result));
                LinearLayout.LayoutParams voteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                voteParams.setMargins(40, 5, 40, 0);
                pollSectionContainer.addView(voteNo, voteParams);
                pollSectionContainer.addView(addDividerView());
            }
        }
    }

    /**
     * Scales the percentage over the device width minus 100 px. Example: width 1200 at 25% gives
     * (1100 × 25) / 100 = 275. Any result of 0 or less, such as 0%, becomes 10 so the bar stays
     * visible.
     */
    private double getBarWidth(double percentage) {
        double width = ((Util.getDeviceWidth(this) - 100) * percentage) / 100;
        if (width <= 0) {
            width = 10;
        }
        return width;
    }

    /**
     * Sends {"poll_id", "answer_id"} as JSON. The reply body is ignored, and success only leads to
     * the confirmation dialog.
     */
    private void postPoll(int answerId, String pollId) {

        showProgressDialog();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("poll_id", pollId);
            jsonObj.put("answer_id", answerId);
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


        RestClient.getInstance(this).getCommonService(mPreferenceManager).postPolls(in , new Callback<PollFeedback>() {
            @Override
            public void success(PollFeedback apiResponse, Response response) {
                dismissProgressDialog();
                showPollsConfirmationDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                Toast.makeText(TabStoryActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so its confirm button is the only way out. That button
     * dismisses it and reloads the story, which rebuilds the poll section from the server's
     * current data.
     */
    private void showPollsConfirmationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = mLayoutInflater.inflate(R.layout.poll_confirmation_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        TextView viewResult = (TextView) dialogView.findViewById(R.id.confirmBtn);
        Util.setHeadingTextStyle(this, title);
        Util.setSecondaryTextStyle(this, message);
        Util.setSecondaryTextStyle(this, viewResult);

        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                fetchStoryDetails(storyId);
            }
        });
        alertDialog.show();

    }

    private void addPostCommentView() {
    }

    /**
     * Removes the view with id postCommentView from rootLayout if one is present; otherwise it
     * does nothing.
     */
    private void removePostCommentView() {
        View postCommentView = rootLayout.findViewById(R.id.postCommentView);
        if (postCommentView != null)
            rootLayout.removeView(postCommentView);
    }

    /**
     * Adds, or updates in place, the row that leads to the full comment list. It searches
     * rootLayout for a view tagged "SEE_ALL_TAG" and only inflates a new row when none is found,
     * which prevents duplicate rows after repeated comment refreshes. Example: 10 comments give
     * "View (10 − STORY_PAGE_COMMENTS_NO) more comments" and "3 of 10".
     */
    private void addSeeAllCommentView(int totalComments) {
        RelativeLayout seeAllView = (RelativeLayout) rootLayout.findViewWithTag("SEE_ALL_TAG");
        if (seeAllView == null) {
            View viewCommentsLayout = mLayoutInflater.inflate(R.layout.view_comments_layout, rootLayout, false);
            LinearLayout.LayoutParams viewCommentsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            viewCommentsParams.setMargins(40, 20, 20, 0);

            TextView viewAllComments = (TextView) viewCommentsLayout.findViewById(R.id.viewComments);
            viewAllComments.setText("View " + (totalComments - Constant.STORY_PAGE_COMMENTS_NO) + " more comments");
            if ("tenantone".equals("tenanttwo")) {
                Util.setHeaderTextStyle(getApplicationContext(), viewAllComments);
            }

            TextView commentsCount = (TextView) viewCommentsLayout.findViewById(R.id.commentCount);
            commentsCount.setText("3" + " of " + totalComments);

            // A new row is appended to the comments section, after the preview list.
            commentsSectionContainer.addView(viewCommentsLayout, viewCommentsParams);
            viewAllComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full comment screen for the current story id, passed under the
                    // "storyId" extra.
                    Intent commentIntent = new Intent(TabStoryActivity.this, CommentsActivity.class);
                    commentIntent.putExtra("storyId", storyId);
                    startActivity(commentIntent);
                }
            });

            viewAllComments.setTextColor(getResources().getColor(R.color.comment_section_text_color));
            commentsCount.setTextColor(getResources().getColor(R.color.comment_section_text_color));


        } else {

            TextView viewAllComments = (TextView) seeAllView.findViewById(R.id.viewComments);
            if (viewAllComments != null) {
                viewAllComments.setText("View " + (totalComments - Constant.STORY_PAGE_COMMENTS_NO) + " more comments");
                if ("tenantone".equals("tenanttwo")) {
                    Util.setHeaderTextStyle(getApplicationContext(), viewAllComments);
                }
            }
            TextView commentsCount = (TextView) seeAllView.findViewById(R.id.commentCount);
            if (commentsCount != null) {
                commentsCount.setText("3" + " of " + totalComments);
            }

            viewAllComments.setTextColor(getResources().getColor(R.color.comment_section_text_color));
            commentsCount.setTextColor(getResources().getColor(R.color.comment_section_text_color));
        }
    }

    /**
     * Draws the comment preview: at most STORY_PAGE_COMMENTS_NO comments, taken from the start of
     * the list. If the total count is above that limit, the "see all" row follows. A null or empty
     * list shows the first-comment placeholder instead.
     */
    private void addCommentView(final List<Comment> commentsList, int totalCommentCount) {


        if (commentsList != null && commentsList.size() > 0) {
            if (commentsList.size() > Constant.STORY_PAGE_COMMENTS_NO) {
                // subList returns a view backed by the given list, not a copy, so mCommentList and
                // the story's comment list share storage.
                mCommentList = commentsList.subList(0, Constant.STORY_PAGE_COMMENTS_NO);
            } else {
                mCommentList = commentsList;
            }

            mCommentsListView = new ListView(this);
            mCommentsListView.setVisibility(View.VISIBLE);

            mCommentListAdapter = new CommentsListAdapter(this, mCommentList, storyId);
            mCommentsListView.setAdapter(mCommentListAdapter);
            // The list lives inside a ScrollView. Asking the parent not to intercept lets the list
            // receive its own touch events, and returning false leaves normal list handling in
            // place.
            mCommentsListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            // A ListView inside a ScrollView gets no useful height of its own, so it is given a
            // fixed height equal to the measured height of all its rows.
            LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getListViewHeight());
            gridParams.setMargins(40, 40, 40, 0);

            commentsSectionContainer.addView(mCommentsListView, gridParams);

            // The placeholder is hidden in both branches, and the "see all" row is only added when
            // the server's total is above the preview limit.
            if (totalCommentCount > Constant.STORY_PAGE_COMMENTS_NO) {
                removeFirstCommenterView();
                addSeeAllCommentView(totalCommentCount);
            } else {
                removeFirstCommenterView();
            }
        } else {
            addBeFirstCommenter();
        }
    }

    /**
     * Clearing the adapter makes the next getLatestComments build a new list view through
     * addCommentView instead of updating the missing one.
     */
    private void addBeFirstCommenter() {
        if (firstCommentView != null) {
            mCommentListAdapter = null;
            firstCommentView.setVisibility(View.VISIBLE);
        }
    }

    private void removeFirstCommenterView() {
        if (firstCommentView != null) {
            firstCommentView.setVisibility(View.GONE);
        }
    }
    /**
     * Sums each row's height from the adapter, measured with measure(0, 0), which is an
     * unspecified size spec. It then adds 10 px and one divider height between each pair of rows.
     * Example: 3 rows of 120 px with 2 px dividers give 360 + 10 + 4 = 374. mCommentListAdapter
     * and mCommentsListView must both be set.
     */
    private int getListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < mCommentListAdapter.getCount(); i++) {
            View listItem = mCommentListAdapter.getView(i, null, mCommentsListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        totalHeight += 10 + (mCommentsListView.getDividerHeight() * (mCommentListAdapter.getCount() - 1));
        return totalHeight;
    }

    /**
     * Posts {"story_id", "comment"} for the current story. On success it reloads the preview,
     * clears the input and toggles the soft keyboard.
     */
    private void callPostCommentService(String comment) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("story_id", storyId);
            jsonObj.put("comment", comment);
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

        RestClient.getInstance(this).getCommonService(mPreferenceManager).postStoryComment(in , new Callback<APIResponse>() {
            @Override
            public void success(APIResponse apiResponse, Response response) {
                if (apiResponse != null) {
                    if (apiResponse.getSuccess()) {
                        getLatestComments();
                        editCmntView.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } else {
                        Toast.makeText(getApplicationContext(), apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                // Tries to read the error body as APIError and show its message. Any exception
                // while doing so, or a null message, falls back to the generic server error toast.
                try {
                    APIError apiError = (APIError) error.getBodyAs(APIError.class);
                    if (apiError.getMessage() != null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops) + " " + apiError.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void getLatestComments() {
        // Requests all comments: the preview keeps the latest 3, the total feeds the "see all" row
        // and the "3 of N" label.
        RestClient.getInstance(this).getCommonService(mPreferenceManager).getStoryComments(storyId, new Callback<List<Comment>>() {
            @Override
            public void success(List<Comment> comments, Response response) {
                // The list is cleared and refilled in place rather than replaced.
                // notifyDataSetChanged is then called on the adapter that was built with this
                // list.
                mCommentList.clear();
                mCommentList.addAll(comments.subList(0, Math.min(Constant.STORY_PAGE_COMMENTS_NO, comments.size())));
                if (mCommentListAdapter != null) {
                    // The height is recomputed from the refilled data and set after notifying, so
                    // the fixed-height list grows or shrinks to fit the new rows.
                    ViewGroup.LayoutParams listParams = mCommentsListView.getLayoutParams();
                    listParams.height = getListViewHeight();
                    mCommentListAdapter.notifyDataSetChanged();
                    mCommentsListView.setLayoutParams(listParams);
                    removeFirstCommenterView();
                    removePostCommentView();
                    // The "see all" row is added or updated only when the fetched total is above
                    // the preview limit. An existing row is not removed when the total drops.
                    if (comments.size() > Constant.STORY_PAGE_COMMENTS_NO) {
                        addSeeAllCommentView(comments.size());
                    }
                    addPostCommentView();

                } else {
                    // No list view exists yet (the story had no comments), so the first preview
                    // list is built from the refilled data.
                    removePostCommentView();
                    addCommentView(mCommentList, comments.size());
                    addPostCommentView();
                }
                // The keyboard is forced hidden after both success and failure, so the screen does
                // not reopen it on the next focus change.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }

            @Override
            public void failure(RetrofitError error) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Turns each content element into views appended to rootLayout, in list order. The type is
     * matched case-insensitively against text, image, video, Gallery, Hyperlink and Poll, and
     * elements of any other type are skipped. getContentType() must not be null.
     */
    private void addStoryBodyView(List<ContentElement> contentElementList) {
        for (final ContentElement contentElement : contentElementList) {

            if (contentElement.getContentType().equalsIgnoreCase("text")) {

                WebView webview = new WebView(this);
                webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                // The content is wrapped by getHtmlData and loaded with a null base URL and
                // "about:blank" as the history URL. The default font size is then set to 22.
                webview.loadDataWithBaseURL(null, getHtmlData(this, contentElement.getContent()), "text/html", "utf-8", "about:blank");
                WebSettings webSettings = webview.getSettings();
                webSettings.setDefaultFontSize(22);
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.setMargins(26, 20, 60, 0);
                rootLayout.addView(webview, textViewParams);

            } else if (contentElement.getContentType().equalsIgnoreCase("image")) {
                rootLayout.addView(addContentHeader(getString(R.string.related_image)));
                if ("tenantone".equals("tenanttwo")) {
                    rootLayout.addView(addDividerView(R.color.transparent));
                } else {
                    rootLayout.addView(addDividerView());
                }
                // The image uses the video thumbnail layout, with the play icon and duration
                // hidden. A tap opens the full image screen with the element's content, title and
                // the story id.
                View ImageWithTitleView = mLayoutInflater.inflate(R.layout.tab_image_thumb_layout, rootLayout, false);
                final ImageView relatedImage = (ImageView) ImageWithTitleView.findViewById(R.id.videoThumbView);
                final ImageView videoBtn = (ImageView) ImageWithTitleView.findViewById(R.id.videoBtn);
                final TextView durationView = (TextView) ImageWithTitleView.findViewById(R.id.videoDuration);
                videoBtn.setVisibility(View.INVISIBLE);
                durationView.setVisibility(View.INVISIBLE);
                relatedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent imageIntent = new Intent(TabStoryActivity.this, StoryImageActivity.class);
                        imageIntent.putExtra("IMAGE_URL", contentElement.getContent());
                        imageIntent.putExtra("IMAGE_TITLE", contentElement.getTitle());
                        imageIntent.putExtra("storyId", storyId);
                        startActivity(imageIntent);

                    }
                });
                TextView imageTitleView = (TextView) ImageWithTitleView.findViewById(R.id.videoTitle);
                imageTitleView.setText(contentElement.getTitle());
                Util.setSecondaryTextStyle(this, imageTitleView);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.tab_story_image_tile));
                if ("tenantone".equals("tenanttwo")) {
                    imageParams.setMargins(40, 0, 40, 0);
                } else {
                    imageParams.setMargins(0, 0, 0, 0);
                }

                // Online, the content field is loaded as an image URL. Offline, it is the file
                // name inside the story's local folder.
                if (isOnline) {
                    Picasso.with(this).load(contentElement.getContent()).into(relatedImage);
                } else {
                    relatedImage.setImageBitmap(getImageBitmap(storyId, contentElement.getContent()));
                }
                rootLayout.addView(ImageWithTitleView, imageParams);
            } else if (contentElement.getContentType().equalsIgnoreCase("video")) {
                rootLayout.addView(addContentHeader(getString(R.string.related_videos)));
                rootLayout.addView(addDividerView());
                View videoThumbView = addVideoThumbView(contentElement);
                rootLayout.addView(videoThumbView);
            } else if (contentElement.getContentType().equalsIgnoreCase("Gallery")) {
                rootLayout.addView(addContentHeader(getString(R.string.gallery)));
                rootLayout.addView(addDividerView());
                int padding = (int) getResources().getDimension(R.dimen.story_padding);
                int columnWidth;
                // Tile width is half the usable width minus three paddings. When Util.getRotation
                // returns 1, only 75% of the device width counts. Example: width 1600 with 16 px
                // padding gives 1200 usable and (1200 − 48) / 2 = 576.
                if (Util.getRotation(this) == 1) {
                    int availableDim = (int) (Util.getDeviceWidth(this) * 0.75);
                    columnWidth = (availableDim - padding * 3) / 2;
                } else {
                    columnWidth = (Util.getDeviceWidth(this) - padding * 3) / 2;
                }


                GridView gridView = new GridView(this);
                int gridHeight;
                // Fewer than 6 gallery items get a grid one tile tall; 6 or more get two tiles.
                // The rest of the gallery is reached through the "See all photos" link.
                if (contentElement.getGalleryContent().size() < 6) {
                    gridHeight = columnWidth + padding;
                } else {
                    gridHeight = (columnWidth * 2) + padding;
                }
                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight);
                gridParams.setMargins((int) getResources().getDimension(R.dimen.story_padding), 40, (int) getResources().getDimension(R.dimen.story_padding), 0);
                gridView.setVerticalSpacing(padding);
                gridView.setHorizontalSpacing(padding);
                gridView.setNumColumns(Constant.GALLERY_COLUMNS);
                GalleryGridAdapter galleryGridAdapter = new GalleryGridAdapter(this, contentElement.getGalleryContent(), columnWidth, isOnline, storyId);
                gridView.setAdapter(galleryGridAdapter);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens the gallery at the tapped position, with the full gallery list and
                        // the online flag, so the gallery screen can load from the server or from
                        // files.
                        Intent galleryIntent = new Intent(TabStoryActivity.this, GalleryActivity.class);
                        galleryIntent.putExtra("position", position);
                        galleryIntent.putExtra("isOnline", isOnline);
                        galleryIntent.putExtra("storyID", storyId);
                        galleryIntent.putExtra("galleryContent", contentElement.getGalleryContent());
                        startActivity(galleryIntent);
                    }
                });
                rootLayout.addView(gridView, gridParams);

                TextView seeAllView = new TextView(this);
                seeAllView.setText("See all photos");
                if ("tenantone".equals("tenanttwo")) {
                    seeAllView.setAllCaps(true);
                }

                seeAllView.setTag("SEE_ALL__PIC_TAG");

                seeAllView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_right_black), null);
                seeAllView.setCompoundDrawablePadding(20);

                seeAllView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_subheading));
                Util.setHeaderTextStyle(this, seeAllView);
                seeAllView.setTextColor(getResources().getColor(R.color.gray_text_color));
                seeAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGallery(contentElement.getGalleryContent());
                    }
                });
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.setMargins(25, 40, 25, 0);
                textViewParams.gravity = Gravity.CENTER;
                rootLayout.addView(seeAllView, textViewParams);

            } else if (contentElement.getContentType().equalsIgnoreCase("Hyperlink")) {
                rootLayout.addView(addContentHeader("Related Link"));
                rootLayout.addView(addDividerView());
                // The link text is linkified for web URLs only, so only URL-shaped text in the
                // content becomes tappable.
                TextView contentTextView = new TextView(this);
                contentTextView.setText(contentElement.getContent());
                contentTextView.setLinksClickable(true);
                Linkify.addLinks(contentTextView, Linkify.WEB_URLS);
                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_text));
                Util.setSecondaryTextStyle(this, contentTextView);
                contentTextView.setTextColor(getResources().getColor(R.color.contentTextColor));
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.setMargins(40, 10, 40, 0);
                rootLayout.addView(contentTextView, textViewParams);
            } else if (contentElement.getContentType().equalsIgnoreCase("Poll")) {
                // When an element carries both a poll and results, the votable poll wins. The
                // results view is only used when the poll is null.
                Poll poll = contentElement.getPoll();
                FeedbackResult feedbackResult = contentElement.getFeedback();
                if (poll != null) {
                    addPollView(poll, contentElement.getPollId());
                } else if (feedbackResult != null) {
                    addPollResultView(feedbackResult);
                }

            }

        }

    }

    /**
     * The parameter is a colour resource id. The divider is 300×3 px, while the no-argument
     * version is 400×3.
     */
    private View addDividerView(int transparent) {
        View dividerView = new View(this);
        dividerView.setBackgroundColor(getResources().getColor(transparent));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(300, 3);
        dividerParams.setMargins(50, 18, 50, 0);
        dividerView.setLayoutParams(dividerParams);
        return dividerView;
    }

    private String getHtmlData(Context context, String data) {
        String head = "<style type=\"text/css\">\n@font-face {\n    font-family: " + "primaryFont" +
                ";\n    src: url(\"file:///android_asset/" + context.getString(R.string.storyfont) + "\")\n}\n</style>";
        String body = "<body>" + "<div style='font-family:primaryFont;color:" + context.getString(R.string.story_content_color) + "; "
                + " word-wrap: break-word;'> " + data + " </div>" + "</body>";
        return head + body;

    }

    private View addFullDivider() {
        View divider = new View(this);
        divider.setBackgroundColor(getResources().getColor(R.color.gray_text_color));
        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        dividerParam.setMargins(45, 40, 40, 0);
        divider.setLayoutParams(dividerParam);
        return divider;
    }

    /**
     * Opens the gallery at the first image. The extras match the grid-tap intent, except for the
     * fixed position 0.
     */
    private void openGallery(ArrayList<GalleryContent> galleryContents) {
        Intent galleryIntent = new Intent(this, GalleryActivity.class);
        galleryIntent.putExtra("position", 0);
        galleryIntent.putExtra("storyID", storyId);
        galleryIntent.putExtra("isOnline", isOnline);
        galleryIntent.putExtra("galleryContent", galleryContents);
        startActivity(galleryIntent);
    }

    /**
     * Builds a video tile with thumbnail, title and duration. Only in online mode does a tap open
     * the video player with the content link; offline it shows the no-internet toast.
     */
    private View addVideoThumbView(final ContentElement contentElement) {
        View VideoThumbView = mLayoutInflater.inflate(R.layout.tab_video_thumb_layout, rootLayout, false);
        final ImageView videoThumbView = (ImageView) VideoThumbView.findViewById(R.id.videoThumbView);
        if (isOnline) {
            Picasso.with(this).load(contentElement.getVideoThumbnail()).into(videoThumbView);
        } else {
            videoThumbView.setImageBitmap(getImageBitmap(storyId, contentElement.getVideoThumbnail()));
        }

        videoThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline) {
                    Intent videoIntent = new Intent(TabStoryActivity.this, VideoActivity.class);
                    videoIntent.putExtra("VIDEO_LINK", contentElement.getContent());
                    startActivity(videoIntent);
                } else {
                    Toast.makeText(TabStoryActivity.this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView durationView = (TextView) VideoThumbView.findViewById(R.id.videoDuration);
        durationView.setText(contentElement.getDuration());
        Util.setSecondaryTextStyle(this, durationView);
        TextView videoTitleView = (TextView) VideoThumbView.findViewById(R.id.videoTitle);
        videoTitleView.setText(contentElement.getTitle());
        Util.setSecondaryTextStyle(this, videoTitleView);
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.tab_story_image_tile));
        videoParams.setMargins((int) getResources().getDimension(R.dimen.story_padding), 40, (int) getResources().getDimension(R.dimen.story_padding), 0);
        VideoThumbView.setLayoutParams(videoParams);
        return VideoThumbView;
    }

    /**
     * A null or empty heading yields an empty placeholder View, so callers can add the result
     * without checking it.
     */
    private View addContentHeader(String heading) {
        View view;
        if (heading != null && heading.length() >= 1) {
            TextView headingView = new TextView(this);
            view = headingView;
            headingView.setText(heading);
            headingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_subheading));
            Util.setContentHeaderTextStyle(this, headingView);
            headingView.setTextColor(getResources().getColor(R.color.contentTextColor));
            if ("tenantone".equals("tenanttwo")) {
                headingView.setAllCaps(true);
            }
            LinearLayout.LayoutParams contentHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentHeaderParams.setMargins(40, 40, 30, 0);
            headingView.setLayoutParams(contentHeaderParams);
        } else {
            view = new View(this);
        }
        return view;
    }

    /**
     * Header for the comments section, in the comment-section header colour and with a larger top
     * margin than addContentHeader.
     */
    private View addContentHeaderWithColor(String heading) {
        TextView contentHeader = new TextView(this);
        contentHeader.setText(heading);
        contentHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_subheading));
        Util.setContentHeaderTextStyle(this, contentHeader);
        contentHeader.setTextColor(getResources().getColor(R.color.comment_section_header));
        if ("tenantone".equals("tenanttwo")) {
            contentHeader.setAllCaps(true);
        }
        LinearLayout.LayoutParams contentHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentHeaderParams.setMargins(40, 50, 50, 0);
        contentHeader.setLayoutParams(contentHeaderParams);
        return contentHeader;
    }

    private View addDividerView() {
        View dividerView = new View(this);
        dividerView.setBackgroundColor(getResources().getColor(R.color.story_divider_color));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(400, 3);
        dividerParams.setMargins(50, 18, 50, 0);
        dividerView.setLayoutParams(dividerParams);
        return dividerView;
    }

    /**
     * Decodes the file named imageName inside the folder "app_" + storyId under the app's files
     * directory. A missing or unreadable file prints the IOException and returns null, which
     * leaves the ImageView with no image.
     */
    private Bitmap getImageBitmap(String storyId, String imageName) {
        Bitmap bitmap = null;
        try {
            File f = new File(getFilesDir().getAbsolutePath() + "/app_" + storyId, imageName);
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // finish() after super.onBackPressed ends the activity even when the default back handling
        // does not.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after the activity is torn down; the VM may ignore the
        // request.
        System.gc();
    }

    /**
     * Any exception while showing the dialog is printed and ignored. In that case progressDialog
     * keeps its previous value.
     */
    private void showProgressDialog() {
        try {
            progressDialog = ProgressDialog
                    .show(this, "", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        try {
            // Dismisses only a dialog that exists and is still showing, so calling this with no
            // dialog shown does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is only registered while the activity is in the foreground, matching the
        // unregister in onPause. Online, the story is refetched on every resume, which also covers
        // the first load after onCreate and the return from the comments screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("COMMENT-DELETE"));
        if (!Util.isOfflineMode()) {
            fetchStoryDetails(storyId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Any "COMMENT-DELETE" broadcast received while in the foreground reloads the whole story, so
     * the comment preview and counts match the server.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchStoryDetails(storyId);
        }
    };

}
