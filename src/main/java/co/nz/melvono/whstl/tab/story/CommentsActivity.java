/*
 * Shows the comments of one story, lets the user post a new one, and offers a grid of stories to
 * switch to. onCreate reads the story id from the launching intent and starts loading its comments
 * and, separately, the story list; the two Retrofit calls can finish in either order.
 * getAllComments is the single reload path: pull-to-refresh, a successful post, a grid tap and a
 * COMMENT-DELETE broadcast all call it with the current storyId. commentsList is the one list the
 * adapter holds, so reloads change its contents instead of replacing it.
 */
package co.nz.melvono.whstl.tab.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.APIResponse;
import co.nz.melvono.whstl.mobile.vo.story.Comment;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.tab.adapter.Story.CommentsListAdapter;
import co.nz.melvono.whstl.tab.adapter.Story.GridGroupStoryListAdapter;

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

public class CommentsActivity extends Activity implements View.OnClickListener {


    @Bind(R.id.listViewComments)
    ListView mListView;

    @Bind(R.id.editComment)
    EditText editComment;

    @Bind(R.id.btnPostComment)
    Button btnPostComment;

    @Bind(R.id.gridCommentsStories)
    GridView gridStories;

    /**
     * Created once and handed to CommentsListAdapter. Reloads clear and refill this same instance,
     * because replacing it would leave the adapter showing the old list.
     */
    private List<Comment> commentsList = new ArrayList<>();

    /**
     * Null until the story request returns. Each response's list replaces it, and the grid adapter
     * and item clicks then read it.
     */
    private List<Story> storiesList;
    private final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

    @Bind(R.id.txtCommnetsCount)
    TextView txtCommentsCount;

    @Bind(R.id.txtViewLess)
    TextView txtViewLess;

    @Bind(R.id.layoutViewComments)
    RelativeLayout layoutViewComments;

    @Bind(R.id.txtNoComments)
    TextView txtNoComments;

    /**
     * Null until the first successful comments load. getAllComments branches on it to choose
     * between notifying and creating, and a grid tap resets it.
     */
    private CommentsListAdapter commentsListAdapter;

    private GridGroupStoryListAdapter mGridGroupStoryListAdapter;


    private SwipeRefreshLayout swipeView;

    private SharedPreferenceManager preferenceManager;
    /**
     * The story whose comments are shown and posted to; it comes from the intent extra and changes
     * when a grid item is tapped.
     */
    private String storyId;
    private TextView headerTV;

    private void setHeader(String headerName) {
        headerTV.setText(headerName);
        Util.setHeaderTextStyle(this, headerTV);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the layout contains
        // the comment EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.tab_activity_comment);
        ButterKnife.bind(this);
        preferenceManager = new SharedPreferenceManager(this);
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeView.setEnabled(true);
        headerTV = (TextView) findViewById(R.id.headerText);
        txtNoComments.setText("There are no comments yet,\nwhy not be the first!");
        setHeader("Comments");
        Intent mIntent = getIntent();
        if (mIntent != null) {
            storyId = mIntent.getStringExtra("storyId");
            getAllComments(storyId);

        }
        // Each pull reloads storyId as it stands when the refresh fires, so it follows any story
        // picked from the grid.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllComments(storyId);
            }
        });
        // The story grid loads independently of the comments; if it fails, a toast is shown and
        // the comments stay usable.
        getMyNewsFeed();
        setFonts();
        btnPostComment.setOnClickListener(this);

        txtViewLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Reloads the comments for one story into commentsList. The adapter is created on the first
     * successful response and reused after that. A null body or an empty list shows the
     * no-comments text.
     */
    private void getAllComments(final String mStoryId) {
        RestClient.getInstance(this).getCommonService(preferenceManager).getStoryComments(mStoryId, new Callback<List<Comment>>() {
            @Override
            public void success(List<Comment> commentsList1, Response response) {
                // Stops the spinner on every response, whichever path started the reload.
                swipeView.setRefreshing(false);
                // An existing adapter already holds commentsList, so refilling it in place and
                // notifying is enough. An empty or null response leaves the list cleared, for
                // example after the last comment is deleted.
                if (commentsListAdapter != null) {
                    commentsList.clear();
                    if (commentsList1 != null && commentsList1.size() > 0) {
                        commentsList.addAll(commentsList1);
                        // Both numbers are the list size, so 3 comments read "3 of 3".
                        txtCommentsCount.setText(commentsList.size() + " of " + commentsList.size());
                        txtNoComments.setVisibility(View.GONE);
                        layoutViewComments.setVisibility(View.VISIBLE);
                    } else {
                        txtNoComments.setVisibility(View.VISIBLE);
                        layoutViewComments.setVisibility(View.GONE);
                    }
                    commentsListAdapter.notifyDataSetChanged();
                } else {
                    // On a first load the list is filled before the adapter is built, so the new
                    // adapter starts with the data and needs no notify.
                    if (commentsList1 != null && commentsList1.size() > 0) {
                        commentsList.clear();
                        commentsList.addAll(commentsList1);
                        txtCommentsCount.setText(commentsList.size() + " of " + commentsList.size());
                        txtNoComments.setVisibility(View.GONE);
                        layoutViewComments.setVisibility(View.VISIBLE);
                    } else {
                        txtNoComments.setVisibility(View.VISIBLE);
                        layoutViewComments.setVisibility(View.GONE);
                    }
                    commentsListAdapter = new CommentsListAdapter(CommentsActivity.this, commentsList, mStoryId);
                    mListView.setAdapter(commentsListAdapter);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                swipeView.setRefreshing(false);
                // On failure the previous comments stay on screen and only a toast reports the
                // error.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only input counts as empty, because the text is trimmed before it is compared
        // with the empty string.
        if (((editComment.getText().toString().trim()).equalsIgnoreCase(""))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_comment), Toast.LENGTH_LONG).show();
        } else {
            callPostCommentService();
        }
    }

    private void callPostCommentService() {
        // Builds a JSON body holding story_id and the trimmed comment. It is sent as raw UTF-8
        // bytes typed application/json rather than as an object for Retrofit to convert.
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("story_id", storyId);
            jObj.put("comment", editComment.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = jObj.toString();
        TypedInput typedInput = null;
        try {
            typedInput = new TypedByteArray("application/json", str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RestClient.getInstance(this).getCommonService(preferenceManager).postStoryComment(typedInput, new Callback<APIResponse>() {

            @Override
            public void success(APIResponse apiResponse, Response response) {
                if (apiResponse != null) {
                    if (apiResponse.getSuccess()) {
                        // The list is reloaded from the server rather than appended to locally, so
                        // the count and order come from the server's response.
                        getAllComments(storyId);
                        editComment.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard between shown and hidden, so the
                        // result depends on its state at that moment.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } else {
                        // A response with success false shows the server's own message.
                        Toast.makeText(getApplicationContext(), apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                try {
                    // getBodyAs parses the error body as APIError. A missing body, a parse problem
                    // or a null result all end in the catch and the generic server error.
                    APIError apiError = (APIError) retrofitError.getBodyAs(APIError.class);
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

    private void getMyNewsFeed() {
        // Asks for stories with an empty channels array in the body; the result fills the grid.
        JSONObject jObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            jObj.put("channels", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = jObj.toString();

        TypedInput typedInput = null;
        try {
            typedInput = new TypedByteArray("application/json", str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RestClient.getInstance(this).getCommonService(preferenceManager).getStoriesByGroupId(typedInput, new Callback<List<Story>>() {
            @Override
            public void success(List<Story> storyDetailList, Response response) {

                // Clearing the old list before replacing the reference empties the object the old
                // grid adapter held; the new list gets a new adapter in setUpViews.
                if (storiesList != null) {
                    storiesList.clear();
                }
                storiesList = storyDetailList;
                if (storiesList != null && storiesList.size() > 0) {
                    setUpViews();
                } else {

                    // A null or empty result shows this dialog instead of building the grid.
                    new AlertDialog.Builder(CommentsActivity.this)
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
                Toast.makeText(CommentsActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setUpViews() {
        // Passes !Util.isOfflineMode(), so the adapter receives true when the app is not in
        // offline mode.
        mGridGroupStoryListAdapter = new GridGroupStoryListAdapter(this, storiesList, !Util.isOfflineMode(), R.layout.tab_grid_stories_item);
        gridStories.setAdapter(mGridGroupStoryListAdapter);
        gridStories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Tapping a story changes storyId, so later refreshes and posts target that story.
                // The adapter is rebuilt for it, so its reload after a delete does too.
                storyId = storiesList.get(position).getStoryID();
                commentsListAdapter = null;
                getAllComments(storyId);
            }
        });
    }

    private void setFonts() {
        Util.setSecondaryTextStyle(this, txtViewLess);
        Util.setSecondaryTextStyle(this, txtCommentsCount);
        Util.setPrimaryButtonTextStyle(this, btnPostComment);
        Util.setSecondaryTextStyle(this, editComment);
        Util.setSecondaryTextStyle(this, txtNoComments);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A delete from the list sends COMMENT-DELETE; reloading here keeps "N of N" current.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeleteReceiver, new IntentFilter("COMMENT-DELETE"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause matches registration in onResume, so deletes trigger a reload
        // only while the screen is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeleteReceiver);
    }

    /**
     * Reloads the current storyId on each COMMENT-DELETE broadcast; the intent's contents are
     * ignored.
     */
    private BroadcastReceiver mDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAllComments(storyId);
        }
    };

    /**
     * Its public (View) signature is the form an XML onClick attribute requires; it closes the
     * screen, as tapping txtViewLess does.
     */
    public void onBackClick(View view) {
        finish();
    }
}
