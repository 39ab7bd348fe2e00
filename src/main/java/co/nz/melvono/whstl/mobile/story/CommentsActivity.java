/*
 * Shows the comments of one story and lets the user post a new one. onCreate binds the views,
 * reads the storyId extra and fetches the comments, and pulling down the list fetches them again
 * for the same storyId. Posting sends a JSON body with story_id and the trimmed comment text, and
 * a successful reply triggers another fetch and clears the input. The list fetch stops the refresh
 * indicator whether it succeeds or fails, and errors from both calls appear as toasts.
 */
package co.nz.melvono.whstl.mobile.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.Story.CommentsListAdapter;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.APIResponse;
import co.nz.melvono.whstl.mobile.vo.story.Comment;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class CommentsActivity extends ParentActivity implements View.OnClickListener {

    @Bind(R.id.listViewComments)
    ListView mListView;
    @Bind(R.id.editComment)
    EditText editComment;
    @Bind(R.id.btnPostComment)
    Button btnPostComment;
    @Bind(R.id.headerText)
    TextView headerText;
    private SharedPreferenceManager preferenceManager;
    private SwipeRefreshLayout swipeView;
    private CommentsListAdapter commentsListAdapter;
    /**
     * Once the adapter exists, this list is shared with it, so later fetches refill it in place
     * rather than replacing it.
     */
    private List<Comment> commentsList;
    private final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    private String storyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the layout has an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_comments);
        ButterKnife.bind(this);

        preferenceManager = new SharedPreferenceManager(this);
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeView.setEnabled(true);

        headerText.setText("Comments");

        Intent intent = getIntent();
        // Without an intent no fetch runs and storyId stays null, and the refresh listener and
        // posting then use that null.
        if (intent != null) {
            storyId = intent.getStringExtra("storyId");
            getAllComments(storyId);
        }

        // A refresh reuses the storyId field read above.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllComments(storyId);
            }
        });

        setFonts();
        btnPostComment.setOnClickListener(this);
    }

    private void getAllComments(final String storyId) {
        final RestClient client = RestClient.getInstance(this);
        client.getCommonService(preferenceManager).getStoryComments(storyId, new Callback<List<Comment>>() {
            @Override
            public void success(List<Comment> comments, Response response) {
                // Stops the pull-to-refresh indicator first, whether this fetch came from a swipe
                // or from onCreate.
                swipeView.setRefreshing(false);
                // The first success stores the returned list and builds the adapter on it. Later
                // successes clear and refill that same list and notify the adapter, so the
                // ListView keeps one adapter.
                if (commentsListAdapter != null) {
                    commentsList.clear();
                    commentsList.addAll(comments);
                    commentsListAdapter.notifyDataSetChanged();
                } else {
                    commentsList = comments;
                    commentsListAdapter = new CommentsListAdapter(CommentsActivity.this, commentsList, storyId);
                    mListView.setAdapter(commentsListAdapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                swipeView.setRefreshing(false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Text made only of spaces trims to empty and is rejected with a toast, so no request is
        // sent.
        if (editComment.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_comment), Toast.LENGTH_LONG).show();
        } else {
            callPostCommentService();
        }
    }

    private void callPostCommentService() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("story_id", storyId);
                jsonObj.put("comment", editComment.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String json = jsonObj.toString();
            TypedInput in = null;
            // The JSON string is encoded as UTF-8 bytes and wrapped with an application/json type,
            // so it goes out as the raw request body.
            try {
                in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final RestClient client = RestClient.getInstance(this);
            client.getCommonService(preferenceManager).postStoryComment(in, new Callback<APIResponse>() {
                @Override
                public void success(APIResponse putResponse, Response response) {
                    // A reply with success true refreshes the list, empties the input and toggles
                    // the keyboard. A reply with success false shows the server's message. An
                    // empty reply body gives the generic server error.
                    if (putResponse != null) {
                        if (putResponse.getSuccess()) {
                            getAllComments(storyId);
                            editComment.setText("");
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard's current state instead of
                            // setting a fixed one.
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        } else {
                            Toast.makeText(getApplicationContext(), putResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        // Tries to read the error body as APIError. When there is no body, or it
                        // does not parse, the resulting exception lands in the catch and the
                        // generic error toast is shown instead.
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

    private void setFonts() {
        Util.setPrimaryButtonTextStyle(this, btnPostComment);
        Util.setSecondaryTextStyle(this, editComment);
    }

    public void onBackClick(View v) {
        finish();
    }
}
