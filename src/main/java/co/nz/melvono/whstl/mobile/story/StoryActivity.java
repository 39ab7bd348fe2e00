/*
 * Shows one story by building its whole view tree in code inside a ScrollView: a title header from
 * the intent, an inflated story header, the body elements in order, then an online-only like
 * button, comments section and post-comment bar. Offline, the Story comes from a serialized intent
 * extra and images are read from the app's files directory. Online, onResume, swipe-to-refresh, a
 * successful like, the poll confirmation button and a COMMENT-DELETE broadcast all go through
 * fetchStoryDetails. That method clears the scroll view and calls setStoryView again. Liking,
 * voting and commenting post JSON bodies built with JSONObject. Each rebuild replaces rootLayout,
 * commentsSectionContainer and firstCommentView, and later comment updates act on whichever
 * objects the latest build left in those fields.
 */
package co.nz.melvono.whstl.mobile.story;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.Story.CommentsListAdapter;
import co.nz.melvono.whstl.mobile.adapter.Story.GalleryGridAdapter;
import co.nz.melvono.whstl.mobile.adapter.Story.StoryImageActivity;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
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

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class StoryActivity extends ParentActivity {

	/**
	 * These three fields are set by ButterKnife.bind in setBasicUI, so they stay null until that
	 * call has run.
	 */
	@Bind(R.id.headerText)	TextView headerTV;
	@Bind(R.id.storyRefresh) SwipeRefreshLayout mSwipeView;
	@Bind(R.id.scrollView) ScrollView rootScrollView;
	private ProgressDialog progressDialog;
	/**
	 * Created anew by each addCommentView call. getListViewHeight reads it for the divider height,
	 * and getLatestComments resizes it.
	 */
	ListView mCommentsListView;
	private CommentsListAdapter mCommentListAdapter;	
	private LayoutInflater mLayoutInflater;
	/**
	 * Both views are reassigned on every setStoryView. likeBtn comes from the inflated header;
	 * firstCommentView is the placeholder built in code.
	 */
	private TextView likeBtn,firstCommentView;
		
	/**
	 * After addCommentView this holds either the server's list or a subList view of it. Because
	 * subList writes through, the clear and addAll in getLatestComments change the backing list as
	 * well.
	 */
	private List<Comment> mCommentList = new ArrayList<>();
	/**
	 * Each poll or poll-result section overwrites this field, so it always refers to the most
	 * recently built poll section.
	 */
	private LinearLayout pollSectionContainer;
	/**
	 * Read once from the "storyId" extra. Like, vote, comment, gallery and offline image lookups
	 * all use it.
	 */
	private String storyId;
	private SharedPreferenceManager mPreferenceManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story);
		// Passed to every getCommonService call.
		mPreferenceManager = new SharedPreferenceManager(this);
		// Every view this screen builds by hand is inflated with this inflater.
		mLayoutInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final Intent i = getIntent();
		if(i != null){
			storyId = i.getStringExtra("storyId");
			// ButterKnife binds inside setBasicUI, so this call has to come before mSwipeView is
			// used below.
			setBasicUI(i.getStringExtra("STORY_HEADER"));
		}
		// Offline, the screen draws at once from the extra. Online, nothing is drawn until the
		// fetch in onResume.
		if(Util.isOfflineMode()){
			Story story = (Story) getIntent().getSerializableExtra("STORY_CONTENT");
			setStoryView(story);
		}
		mSwipeView.setEnabled(true);
		mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (i != null) {
					// The spinner is cleared straight away. fetchStoryDetails clears it again in
					// both of its callbacks.
					mSwipeView.setRefreshing(false);				
					fetchStoryDetails(i.getStringExtra("storyId"));
				}

			}
		});
	}
	
	private void setBasicUI(String headerName) {
		ButterKnife.bind(this);
		setHeader(headerName);		
	}
	
	private void setHeader(String headerName){
		headerTV.setText(headerName);
		Util.setHeaderTextStyle(this, headerTV);
	}
	
	/**
	 * On success the whole story is rebuilt from the fresh data. On failure only a toast is shown
	 * and the views already on screen stay.
	 */
	private void fetchStoryDetails(String storyId) {
		RestClient.getInstance(this).getCommonService(mPreferenceManager).getStoryByStoryId(storyId, 
				new Callback<Story>() {	
			@Override
			public void success(Story story, Response arg1) {		
				mSwipeView.setRefreshing(false);
				// A ScrollView accepts only one direct child, so the previous header view has to
				// be removed before setStoryView adds the new one.
				rootScrollView.removeAllViews();
				setStoryView(story);				
			}			
			@Override
			public void failure(RetrofitError arg0) {
				mSwipeView.setRefreshing(false);
				Toast.makeText(StoryActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
			}				
		});					
	}

	/**
	 * A null story does nothing. Otherwise the header goes into rootScrollView, and every later
	 * section is appended to rootLayout inside that header.
	 */
	private void setStoryView(final Story story) {
		if (story != null) {
			// With attachToRoot false, the parent passed here only supplies layout params. It is
			// still the previous build's rootLayout, and null on the first build. The next line
			// then points rootLayout at the new header's inner layout.
			final View storyHeaderView = mLayoutInflater.inflate(R.layout.story_title_view, rootLayout, false);
			rootLayout = (LinearLayout) storyHeaderView.findViewById(R.id.rootLayout);
			likeBtn = (TextView) storyHeaderView.findViewById(R.id.likeCount);
			

			ImageView storyHeaderImage = (ImageView) storyHeaderView
					.findViewById(R.id.storyHeaderImage);
			TextView storyTextView = (TextView) storyHeaderView
					.findViewById(R.id.storyTitle);
			TextView storyDate = (TextView) storyHeaderView.findViewById(R.id.storyDate);

			Util.setHeadingTextStyle(this, storyTextView);
			Util.setSecondaryTextStyle(this, storyDate);

			if (!Util.isOfflineMode()) {
				Picasso.with(this).load(story.getThumbnail()).into(storyHeaderImage);
			} else{
				// Offline, the thumbnail value is used as a file name inside this story's folder.
				// If that file is missing the bitmap is null.
				storyHeaderImage.setImageBitmap(getImageBitmap(storyId, story.getThumbnail()));
			}
			storyTextView.setText(story.getHeading());
			storyDate.setText(getString(R.string.story_date_prefix) + " "
					+ Util.convertISODatetoString(story.getIsoCreatedOn()));

			rootScrollView.addView(storyHeaderView);

			// Body sections, including any poll, are added before the comments container below, so
			// they appear above the comments.
			List<ContentElement> contentElementList = story.getBody().getContentElements();
			addStoryBodyView(contentElementList);
			
			if(!Util.isOfflineMode()){
				likeBtn.setVisibility(View.VISIBLE);
				likeBtn.setText(story.getLikesCount()+"");
				setLikeBtn(story.isLiked());
				likeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This listener captures the story snapshot from this build. After a
						// successful like the story is refetched and rebuilt, so the next tap sees
						// the updated isLiked value.
						likeDislikeStory(!story.isLiked());
					}
				});
				
				// A fresh container is created on every online rebuild. addCommentView,
				// addSeeAllCommentView and removeSeeAllCommentView all work on whichever one is
				// current.
				commentsSectionContainer = new LinearLayout(this);
				commentsSectionContainer.setBackgroundColor(getResources().getColor(R.color.comments_section_bg));
				commentsSectionContainer.setOrientation(LinearLayout.VERTICAL);
				rootLayout.addView(commentsSectionContainer);
				
				commentsSectionContainer.addView(addContentHeaderWithColor("Comments"));
				commentsSectionContainer.addView(addDividerView());
				
				// The placeholder is always added to the container. addCommentView hides it when
				// there is at least one comment and shows it when there are none.
				firstCommentView = new TextView(this);
				firstCommentView.setTag("FirstComment");
				firstCommentView.setText("There are no comments yet,\nwhy not be the first!");
				firstCommentView.setGravity(Gravity.CENTER);
				firstCommentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_text));
				Util.setSecondaryTextStyle(this, firstCommentView);
				firstCommentView.setTextColor(getResources().getColor(R.color.comment_section_text_color));
				LinearLayout.LayoutParams setAllParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				setAllParams.setMargins(40,40,40, 40);
				setAllParams.gravity = Gravity.CENTER;
				commentsSectionContainer.addView(firstCommentView,setAllParams);			
				
			}	
			List<Comment> commentList = story.getComments();
			// The comments container exists only online, so comments are shown only then.
			if(!Util.isOfflineMode())
				addCommentView(commentList);		

			// The button and edit box are looked up in the new header, while postCommentBar is
			// searched for across the activity's whole view hierarchy.
			final Button postCmntBtn = (Button) storyHeaderView.findViewById(R.id.btnPostComment);
			LinearLayout postCommentBar = (LinearLayout) findViewById(R.id.postCommentBar);
			editCmntView = (EditText) storyHeaderView.findViewById(R.id.editComment);
			Util.setPrimaryButtonTextStyle(this, postCmntBtn);
			Util.setSecondaryTextStyle(this,editCmntView);
			
			postCmntBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty or whitespace-only text only shows the validation toast. Any other
					// text is sent without trimming.
					if (editCmntView.getText().toString().trim().equalsIgnoreCase("")) {
						Toast.makeText(
								StoryActivity.this.getApplicationContext(),
								getResources().getString(R.string.validation_comment),
								Toast.LENGTH_LONG).show();
					} else {
						callPostCommentService(editCmntView.getText().toString());
					}
				}
			});
			if(Util.isOfflineMode())
				postCommentBar.setVisibility(View.GONE);
			else
				postCommentBar.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Only the right-hand icon depends on the liked state; the text colour is the same in both
	 * branches.
	 */
	private void setLikeBtn(boolean isLiked) {
		if(isLiked){
			likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.liked_blue, 0);
			likeBtn.setTextColor(getResources().getColor(R.color.primary_color));
		}else{
			likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.like_outer_black, 0);
			likeBtn.setTextColor(getResources().getColor(R.color.primary_color));
		}		
	}

	/**
	 * Builds {"story_id": storyId, "like": isLiked} as a UTF-8 JSON body. Both checked exceptions
	 * are only logged. getBytes("UTF-8") does not throw in practice, because every Java platform
	 * must support UTF-8.
	 */
	private void likeDislikeStory(boolean isLiked) {
		showProgressDialog();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("story_id",storyId);
			jsonObj.put("like", isLiked);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObj.toString();
		TypedInput in = null;
		try {
			in = new TypedByteArray("application/json",json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		RestClient.getInstance(this).getCommonService(mPreferenceManager).likeStory(in, new Callback<APIResponse>() {
			@Override
			public void success(APIResponse apiResponse, Response arg1) {
				// The progress dialog is dismissed right after the refetch starts, not when the
				// refetch finishes. The "update-story-list" local broadcast lets any registered
				// receiver refresh its own list.
				if(apiResponse != null && apiResponse.getSuccess()){
					Intent intent = new Intent("update-story-list");
					LocalBroadcastManager.getInstance(StoryActivity.this).sendBroadcast(intent);
					fetchStoryDetails(storyId);
					dismissProgressDialog();
				} else{
					// A null response shows the generic server error; otherwise the server's own
					// message is shown.
					Toast.makeText(StoryActivity.this,
							apiResponse != null ? apiResponse.getMessage() : getResources().getString(R.string.server_error),
							Toast.LENGTH_LONG).show();
					dismissProgressDialog();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				dismissProgressDialog();
				try {
					// If the error body cannot be read as an APIError, the exception lands in the
					// catch below and the generic message is shown. A null apiError gives a
					// NullPointerException on the next line, which lands there too.
					APIError apiError = (APIError) error.getBodyAs(APIError.class);
					if (apiError.getMessage() != null) {
						Toast.makeText(
								StoryActivity.this.getApplicationContext(),
								getResources().getString(R.string.oops)	+ " "	+ apiError.getMessage(),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								StoryActivity.this.getApplicationContext(),
								getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(StoryActivity.this.getApplicationContext(), getResources().getString(R.string.server_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		});	
		
	}

	/**
	 * Builds the voting UI under a header and divider: the question, one radio button per answer,
	 * and a vote button that posts whichever answer is checked.
	 */
	private void addPollView(Poll poll,final String pollId) {
		if (poll != null) {
			pollSectionContainer = new LinearLayout(this);
			pollSectionContainer.setPadding(0,0,0,50);
			pollSectionContainer.setBackgroundColor(getResources().getColor(R.color.poll_section_bg));
			pollSectionContainer.setOrientation(LinearLayout.VERTICAL);
			rootLayout.addView(pollSectionContainer);
			pollSectionContainer.addView(addContentHeader("Poll"));
			pollSectionContainer.addView(addDividerView());
			
			TextView pollQuestion = new TextView(this);
			pollQuestion.setText(poll.getQuestion());
			pollQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_text));
			Util.setSecondaryTextStyle(this, pollQuestion);
			pollQuestion.setTextColor(getResources().getColor(R.color.poll_question));
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(50,40,50,40);
			pollSectionContainer.addView(pollQuestion, textViewParams);
			
			final RadioGroup radioGroup = new RadioGroup(this);
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			
			List<Answer> answerList = poll.getAnswers();
			
			for (Answer answer : answerList) {
				RadioButton answerBtn = new RadioButton(this);
				answerBtn.setText(answer.getAnswerText());
				answerBtn.setTag(answer.getAnswerId());
				// The answer id becomes the radio button's view id, so getCheckedRadioButtonId
				// returns the answer id directly. An id that is not numeric throws
				// NumberFormatException here.
				answerBtn.setId(Integer.parseInt(answer.getAnswerId()));
				answerBtn.setTextColor(getResources().getColor(R.color.radio_btn_selector));
				// setButtonTintList exists only from API 21, so older devices keep the default
				// radio colour.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					int radioColor = getResources().getColor(R.color.primary_color);
					answerBtn.setButtonTintList(ColorStateList.valueOf(radioColor));
				}
				radioGroup.addView(answerBtn);
			} 
			
			LinearLayout.LayoutParams radioGroupParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			radioGroupParams.setMargins(50,40,50,40);
			pollSectionContainer.addView(radioGroup, radioGroupParams);
			
			Button voteBtn = new Button(this);
			voteBtn.setAllCaps(false);
			voteBtn.setText(R.string.vote_now);
			voteBtn.setBackground(getResources().getDrawable(R.drawable.curve_corner_blue));
			voteBtn.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R.dimen.story_content_text));
			voteBtn.setTextColor(getResources().getColor(R.color.white_text));
			Util.setPrimaryButtonTextStyle(this, voteBtn);
			
			voteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no answer checked, RadioGroup returns -1, and that value is posted as
					// answer_id.
					postPoll(radioGroup.getCheckedRadioButtonId(),pollId);
					
				}
			});
			
			LinearLayout.LayoutParams voteViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					(int) getResources().getDimension(R.dimen.comments_item_height));
			voteViewParams.setMargins(30, 0, 30, 20);
			voteViewParams.gravity = Gravity.CENTER;
			pollSectionContainer.addView(voteBtn, voteViewParams);
			 
		}
	}
	
	/**
	 * The question, with its header and divider, sits in an inner container with the poll
	 * background. Each answer's label, bar, vote text and divider go into the outer container,
	 * which has the comments background.
	 */
	private void addPollResultView(FeedbackResult pollResult){
		if (pollResult != null) {
			pollSectionContainer = new LinearLayout(this);
			pollSectionContainer.setPadding(0,0,0,50);
			pollSectionContainer.setBackgroundColor(getResources().getColor(R.color.comments_section_bg));
			pollSectionContainer.setOrientation(LinearLayout.VERTICAL);
			rootLayout.addView(pollSectionContainer);
			
			LinearLayout pollSectionQuestionContainer = new LinearLayout(this);
			pollSectionQuestionContainer.setPadding(0,0,0,50);
			pollSectionQuestionContainer.setBackgroundColor(getResources().getColor(R.color.poll_section_bg));
			pollSectionQuestionContainer.setOrientation(LinearLayout.VERTICAL);
			pollSectionContainer.addView(pollSectionQuestionContainer);
			
			pollSectionQuestionContainer.addView(addContentHeader("Poll"));
			pollSectionQuestionContainer.addView(addDividerView());
			
			TextView pollQuestion = new TextView(this);
			pollQuestion.setText(pollResult.getQuestion());
			pollQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_text));
			Util.setSecondaryTextStyle(this, pollQuestion);
			pollQuestion.setTextColor(getResources().getColor(R.color.poll_question));
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(50,40,50,0);
			pollSectionQuestionContainer.addView(pollQuestion, textViewParams);
			
			
			List<PollFeedback> feedbackList = pollResult.getPollFeedback();
			
			for (PollFeedback feedback : feedbackList) {
				TextView answerTV = new TextView(this);
				answerTV.setText(feedback.getAnswerText());
				answerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_text));
				Util.setSecondaryTextStyle(this, answerTV);
				// The answer marked as selected in the feedback gets its own colour; every other
				// answer uses the unselected colour.
				if(feedback.isSelected())
					answerTV.setTextColor(getResources().getColor(R.color.poll_selected_result));
				else
					answerTV.setTextColor(getResources().getColor(R.color.poll_unselected_result));
				LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				answerParams.setMargins(50,40,50,0);
				pollSectionContainer.addView(answerTV, answerParams);
				
				View barView = new View(this);
				barView.setBackground(getResources().getDrawable(R.drawable.poll_results_bg));
				// Each bar is 60 px tall, and its width scales with the answer's percentage.
				LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams((int) getBarWidth(feedback.getPercentage()), 60);
				barParams.setMargins(50,10,50,10);
				pollSectionContainer.addView(barView,barParams);
				
				TextView voteNo = new TextView(this);
				voteNo.setText(feedback.getCount()+" vote "+feedback.getPercentage()+"%");
				voteNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_text));
				Util.setSecondaryTextStyle(this, voteNo);
				voteNo.setTextColor(getResources().getColor(R.color.poll_unselected_result));
				LinearLayout.LayoutParams voteParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				voteParams.setMargins(50,5,50,0);
				pollSectionContainer.addView(voteNo, voteParams);				
				
				pollSectionContainer.addView(addDividerView());
			}
			
		}
		
	}
	
	/**
	 * Subtracts 100 px for the bar's 50 px left and right margins before scaling. For example, a
	 * 1080 px screen at 25% gives (1080 - 100) * 25 / 100 = 245 px. A result of 0 or less becomes
	 * 10 px, so a 0% answer still shows a sliver.
	 */
	private double getBarWidth(double percentage) {
		double width =  ((Util.getDeviceWidth(this))-100)*percentage/100;
		if(width <= 0)
			width = 10;
		return width; 
	}

	/**
	 * Builds {"poll_id": pollId, "answer_id": answerId}, with exceptions only logged. On success
	 * the returned PollFeedback is ignored and the confirmation dialog is shown.
	 */
	private void postPoll(int answerId, String pollId) {
		showProgressDialog();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("poll_id",pollId);
			jsonObj.put("answer_id", answerId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObj.toString();
		TypedInput in = null;
		try {
			in = new TypedByteArray("application/json",json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		RestClient.getInstance(this).getCommonService(mPreferenceManager).postPolls(in, new Callback<PollFeedback>() {
			@Override
			public void success(PollFeedback apiResponse, Response arg1) {
				dismissProgressDialog();
				showPollsConfirmationDialog();
			}
			@Override
			public void failure(RetrofitError error) {
				dismissProgressDialog();
				Toast.makeText(StoryActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
			}
		});	
	}

	/**
	 * The dialog cannot be cancelled, so it stays until its confirm view is tapped. That tap
	 * dismisses the dialog and refetches the story, so the poll section is rebuilt from the
	 * server's current data.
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
	 * Removes the view with id postCommentView from rootLayout if it is found; if it is not found
	 * nothing happens.
	 */
	private void removePostCommentView() {
		View postCommentView = rootLayout
				.findViewById(R.id.postCommentView);
		if (postCommentView != null)
			this.rootLayout.removeView(postCommentView);
	}

	/**
	 * The tag lookup searches all of rootLayout, commentsSectionContainer included. Because of
	 * that, calling this again after the link already exists adds nothing.
	 */
	private void addSeeAllCommentView() {

		TextView seeAllView = (TextView) rootLayout.findViewWithTag("SEE_ALL_TAG");
		if(seeAllView == null){
			final TextView seeAllComments = new TextView(this);
			seeAllComments.setText("See all comments");
			if ("wpp".equals("safeguard"))
				seeAllComments.setAllCaps(true);
			
			seeAllComments.setTag("SEE_ALL_TAG");
			seeAllComments.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_right_black), null);
			seeAllComments.setCompoundDrawablePadding(20);
			seeAllComments.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(
							R.dimen.story_content_subheading));
			
			Util.setHeaderTextStyle(this, seeAllComments);
			seeAllComments.setTextColor(getResources().getColor(R.color.comment_section_text_color));
			seeAllComments.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the full comment list for this story under the "storyId" key.
					Intent commentIntent = new Intent(StoryActivity.this,CommentsActivity.class);
					commentIntent.putExtra("storyId", storyId);
					startActivity(commentIntent);
				}
			});
			
			LinearLayout.LayoutParams setAllParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			setAllParams.setMargins(40,40,40, 40);
			setAllParams.gravity = Gravity.CENTER;
			// Added after the ListView, so the link sits below the comments.
			commentsSectionContainer.addView(seeAllComments,setAllParams);	
		}			
	}

	private void removeSeeAllCommentView() {
		TextView seeAllView = (TextView) commentsSectionContainer.findViewWithTag("SEE_ALL_TAG");
		if (seeAllView != null)
			commentsSectionContainer.removeView(seeAllView);
	}
	/**
	 * Set from the current header on each setStoryView. The post button's listener reads it when
	 * tapped.
	 */
	private EditText editCmntView;
	/**
	 * Null until the first online build, because offline builds never create it.
	 */
	private LinearLayout commentsSectionContainer;
	/**
	 * Replaced on every setStoryView with the header's inner layout. Every body, poll and comment
	 * section is appended to it.
	 */
	private LinearLayout rootLayout;

	/**
	 * A null or empty list shows the "be the first" placeholder. Otherwise it builds a ListView of
	 * at most Constant.STORY_PAGE_COMMENTS_NO rows inside the comments container.
	 */
	private void addCommentView(List<Comment> commentsList) {
		if (commentsList != null && commentsList.size() > 0) {

			// If the limit were 3 and the server sent 7 comments, only indexes 0 to 2 would be
			// kept.
			if (commentsList.size() > Constant.STORY_PAGE_COMMENTS_NO) {
				mCommentList = commentsList.subList(0, Constant.STORY_PAGE_COMMENTS_NO);
			} else {
				mCommentList = commentsList;
			}
			mCommentsListView = new ListView(this);
			mCommentsListView.setVisibility(View.VISIBLE);
			mCommentListAdapter = new CommentsListAdapter(this, mCommentList,storyId);
			mCommentsListView.setAdapter(mCommentListAdapter);
			// This asks the enclosing ScrollView not to intercept touches, so the list receives
			// them. Returning false lets the ListView still handle each event normally.
			mCommentsListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getListViewHeight());
			gridParams.setMargins(20, 40, 20, 0);
			commentsSectionContainer.addView(mCommentsListView, gridParams);
			removeFirstCommenterView();
			addSeeAllCommentView();
		} else {
			// The adapter is set to null here, so a later getLatestComments takes its else branch
			// and builds a new list instead of updating one.
			addBeFirstCommenter();
		}

	}

	/**
	 * Does nothing offline, because firstCommentView is only created in online builds.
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


	// Measures every row so the list can be shown at full height inside the scroll view
	private int getListViewHeight() {

		int totalHeight = 0;
		// getView is called with a null convertView, so every row is inflated fresh just to be
		// measured. measure(0, 0) passes UNSPECIFIED specs, so each row takes its natural height.
		for (int i = 0; i < mCommentListAdapter.getCount(); i++) {
			View listItem = mCommentListAdapter.getView(i, null, mCommentsListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// Adds 10 px plus one divider between each pair of rows. For example, 3 rows of 120 px
		// with 2 px dividers give 360 + 10 + 2 * 2 = 374. With 0 rows the result is 10 minus one
		// divider height.
		return totalHeight + (10) + (mCommentsListView.getDividerHeight() * (mCommentListAdapter.getCount() - 1));
	}
	
	/**
	 * Posts {"story_id": storyId, "comment": comment}. After a success flag it reloads the first
	 * page of comments, clears the edit box and toggles the soft keyboard.
	 */
	private void callPostCommentService(String comment) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("story_id",storyId);
			jsonObj.put("comment", comment);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObj.toString();
		TypedInput in = null;
		try {
			in = new TypedByteArray("application/json",json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		RestClient.getInstance(this).getCommonService(mPreferenceManager).postStoryComment(in, new Callback<APIResponse>() {
			@Override
			public void success(APIResponse apiResponse, Response arg1) {
				if (apiResponse != null) {
					if(apiResponse.getSuccess()){
						getLatestComments();
						StoryActivity.this.editCmntView.setText("");
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						// toggleSoftInput flips the keyboard's current state, so it hides a
						// keyboard that is still open from typing.
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
					} else
						Toast.makeText(
								StoryActivity.this.getApplicationContext(),
								apiResponse.getMessage(),
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(
							StoryActivity.this.getApplicationContext(),
							getResources().getString(R.string.server_error),
							Toast.LENGTH_LONG).show();

			}

			@Override
			public void failure(RetrofitError error) {
				dismissProgressDialog();
				try {
					// This failure branch uses the same APIError parsing as likeDislikeStory, with
					// any parse or null problem falling back to the generic server error.
					APIError apiError = (APIError) error.getBodyAs(APIError.class);
					if (apiError.getMessage() != null) {
						Toast.makeText(
								StoryActivity.this.getApplicationContext(),
								getResources().getString(R.string.oops)	+ " "	+ apiError.getMessage(),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								StoryActivity.this.getApplicationContext(),
								getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(StoryActivity.this.getApplicationContext(), getResources().getString(R.string.server_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Asks for at most STORY_PAGE_COMMENTS_NO comments and replaces mCommentList's contents in
	 * place. It then either resizes the existing list or builds one from scratch.
	 */
	private void getLatestComments() {
		RestClient.getInstance(this).getCommonService(mPreferenceManager).getStoryComments(storyId,Constant.STORY_PAGE_COMMENTS_NO,new Callback<List<Comment>>() {
			
			@Override
			public void success(List<Comment> comments, Response response) {
					mCommentList.clear();
					mCommentList.addAll(comments);	
					if(mCommentListAdapter != null){	
						// The height is recomputed before notifyDataSetChanged, and the new params
						// are applied afterwards, so the list is sized for the new rows.
						ViewGroup.LayoutParams listParams = mCommentsListView.getLayoutParams();
						listParams.height =  getListViewHeight();
						mCommentListAdapter.notifyDataSetChanged();						
						mCommentsListView.setLayoutParams(listParams);
						removeFirstCommenterView();
						removePostCommentView();
						addSeeAllCommentView();
						addPostCommentView();
					}else{
						removePostCommentView();
						// mCommentList was just refilled, so this builds the ListView and see-all
						// link from the fresh comments, or shows the placeholder again if the
						// server returned none.
						addCommentView(mCommentList);
						addPostCommentView();
					}
					
					// The soft keyboard is kept hidden after both success and failure.
					StoryActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
										

			}
			
			@Override
			public void failure(RetrofitError error) {
				StoryActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				Toast.makeText(StoryActivity.this.getApplicationContext(), getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}

	/**
	 * Walks the elements in order and appends a section for each one. Content types are compared
	 * without regard to case, and any type not matched below adds nothing.
	 */
	private void addStoryBodyView(List<ContentElement> contentElementList) {

		for (final ContentElement contentElement : contentElementList) {
			if (contentElement.getContentType()
					.equalsIgnoreCase("text")) {

				WebView webview = new WebView(this);
				// The content is wrapped by getHtmlData, so the font and colour from resources
				// apply inside the WebView.
				webview.loadDataWithBaseURL(null, getHtmlData(this, contentElement.getContent()), "text/html", "utf-8",
						"about:blank");
				LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				textViewParams.setMargins(40, 20, 50, 0);
				rootLayout.addView(webview, textViewParams);

			} else if (contentElement.getContentType().equalsIgnoreCase(
					"image")) {
				rootLayout.addView(addContentHeader(getString(R.string.related_image)));
				if ("wpp".equals("safeguard"))
					rootLayout.addView(addDividerView(R.color.transparent));
				else
					rootLayout.addView(addDividerView());
				
				// Reuses the video thumbnail layout for images. The play button and duration are
				// hidden with INVISIBLE, which keeps their space in the layout.
				View ImageWithTitleView = mLayoutInflater.inflate(R.layout.image_thumb_layout, rootLayout, false);
				ImageView relatedImage = (ImageView) ImageWithTitleView.findViewById(R.id.videoThumbView);
				ImageView videoBtn = (ImageView) ImageWithTitleView.findViewById(R.id.videoBtn);
				TextView durationView = (TextView) ImageWithTitleView.findViewById(R.id.videoDuration);
				videoBtn.setVisibility(View.INVISIBLE);
				durationView.setVisibility(View.INVISIBLE);
				relatedImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the full-size image, passing the content value as its URL together
						// with the title and storyId.
						Intent imageIntent = new Intent(StoryActivity.this,StoryImageActivity.class);
						imageIntent.putExtra("IMAGE_URL", contentElement.getContent());
						imageIntent.putExtra("IMAGE_TITLE", contentElement.getTitle());
						imageIntent.putExtra("storyId", storyId);		
						startActivity(imageIntent);
					}
				});
				TextView imageTitleView = (TextView) ImageWithTitleView.findViewById(R.id.videoTitle);
				imageTitleView.setText(contentElement.getTitle());
				Util.setSecondaryTextStyle(this, imageTitleView);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.story_image_tile));

				if ("wpp".equals("safeguard")) {
					imageParams.setMargins(40, 40, 40, 0);
				} else
					imageParams.setMargins(0, 40, 0, 0);

				if (!Util.isOfflineMode()) {
					Picasso.with(this).load(contentElement.getContent()).into(relatedImage);
				} else{
					// Offline, the image content value is used as the file name inside this
					// story's folder.
					relatedImage.setImageBitmap(getImageBitmap(storyId,contentElement.getContent()));
				} 
				

				rootLayout.addView(ImageWithTitleView, imageParams);

			} else if (contentElement.getContentType().equalsIgnoreCase(
					"video")) {
				rootLayout.addView(addContentHeader(getString(R.string.related_videos)));
				rootLayout.addView(addDividerView());
				// addVideoThumbView sets the layout params on the view itself, so the one-argument
				// addView keeps them.
				View videoThumbView = addVideoThumbView(contentElement);
				rootLayout.addView(videoThumbView);
			} else if (contentElement.getContentType().equalsIgnoreCase(
					"Gallery")) {
				rootLayout.addView(addContentHeader(getString(R.string.gallery)));
				rootLayout.addView(addDividerView());
				int padding = (int) getResources().getDimension(
						R.dimen.story_padding);
				// This assumes two columns and subtracts three paddings: the left margin, the gap
				// and the right margin. For example, a 1080 px screen with 40 px padding gives
				// (1080 - 3 * 40) / 2 = 480.
				int columnWidth = (Util.getDeviceWidth(this) - (3 * padding)) / 2;

				GridView gridView = new GridView(this);
				int gridHeight = 0;
				// Fewer than three items get one row's height (480 + 40 = 520 in the example
				// above). Otherwise the height covers two rows (960 + 40 = 1000).
				if (contentElement.getGalleryContent().size() < 3)
					gridHeight = columnWidth + padding;
				else
					gridHeight = (columnWidth * 2) + padding;
				LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, gridHeight);
				gridParams.setMargins(
						(int) getResources().getDimension(
								R.dimen.story_padding), 40, (int) getResources()
								.getDimension(R.dimen.story_padding), 0);

				gridView.setVerticalSpacing(padding);
				gridView.setHorizontalSpacing(padding);
				gridView.setNumColumns(Constant.GALLERY_COLUMNS);
				// The adapter gets the computed column width, an online flag that tells it how to
				// load images, and the storyId.
				GalleryGridAdapter galleryGridAdapter = new GalleryGridAdapter(
						this, contentElement.getGalleryContent(), columnWidth,!Util.isOfflineMode(),storyId);
				gridView.setAdapter(galleryGridAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {		
						// The story id goes under "storyID", not the "storyId" key that the other
						// screens here use. The gallery opens at the tapped position.
						Intent galleryIntent = new Intent(StoryActivity.this,GalleryActivity.class);
						galleryIntent.putExtra("position", position);
						galleryIntent.putExtra("isOnline", !Util.isOfflineMode());
						galleryIntent.putExtra("storyID", storyId);
						galleryIntent.putExtra("galleryContent", contentElement.getGalleryContent());								
						startActivity(galleryIntent);
					}
				});
				rootLayout.addView(gridView, gridParams);

				TextView seeAllView = new TextView(this);
				seeAllView.setText("See all photos");	
				Util.setHeaderTextStyle(this, seeAllView);
				if ("wpp".equals("safeguard"))
					seeAllView.setAllCaps(true);
				
				seeAllView.setTag("SEE_ALL__PIC_TAG");
				seeAllView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_right_black), null);
				seeAllView.setCompoundDrawablePadding(20);
				seeAllView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_subheading));
				seeAllView.setTextColor(getResources().getColor(R.color.gray_text_color));
				seeAllView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the same gallery at position 0 through openGallery.
						openGallery(contentElement.getGalleryContent());
					}
				});	
				LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);		
				textViewParams.setMargins(40,40,40,0);
				textViewParams.gravity = Gravity.CENTER;
				rootLayout.addView(seeAllView, textViewParams);
				
				
			} else if (contentElement.getContentType().equalsIgnoreCase(
					"Hyperlink")) {
				rootLayout.addView(addContentHeader("Related Link"));
				rootLayout.addView(addDividerView());
				TextView contentTextView = new TextView(this);
				contentTextView.setText(contentElement.getContent());
				contentTextView.setLinksClickable(true);
				// Linkify turns any web URLs in the text into tappable links.
				Linkify.addLinks(contentTextView, Linkify.WEB_URLS);
				contentTextView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(
								R.dimen.story_content_text));
				Util.setSecondaryTextStyle(this, contentTextView);
				contentTextView.setTextColor(getResources().getColor(
						R.color.contentTextColor));

				LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textViewParams.setMargins(50, 40, 50, 0);

				rootLayout.addView(contentTextView, textViewParams);

			} else if (contentElement.getContentType().equalsIgnoreCase("Poll")) {
				Poll poll = contentElement.getPoll();
				FeedbackResult feedbackResult = contentElement.getFeedback();
				// An unanswered poll object takes precedence and shows the voting UI. If there is
				// only feedback, the results are shown. If there is neither, nothing is added.
				if (poll != null) {
					addPollView(poll,contentElement.getPollId());					
				} else if (feedbackResult != null){
					addPollResultView(feedbackResult);					
				}
			}
		}
	}

	/**
	 * Same 300 x 3 px divider as addDividerView(), but the colour comes from the resource passed
	 * in.
	 */
	private View addDividerView(int transparent) {
		View dividerView = new View(this);
		dividerView.setBackgroundColor(getResources().getColor(transparent));
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(300, 3);
		dividerParams.setMargins(50,18,50,0);
		dividerView.setLayoutParams(dividerParams);
		return dividerView;
	}

	private String getHtmlData(Context context,String data){
		 String head = "<style type=\"text/css\">\n" + 
				 "@font-face {\n" + "    font-family: primaryFont;\n" +
				 "    src: url(\"file:///android_asset/"+ getString(R.string.storyfont)+"\")\n" +
				 "}\n" + "</style>" +
		 		"<body>"+
	    "<div style='font-family:primaryFont;color:"+ getString(R.string.story_content_color) +";  word-wrap: break-word;'> " +data+ " </div></body>";
	    return head;
	}
	
	private View addFullDivider() {
		View divider = new View(this);
		divider.setBackgroundColor(getResources().getColor(R.color.gray_text_color));
		LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2);
		dividerParam.setMargins(20, 40, 20, 0);
		divider.setLayoutParams(dividerParam);
		return divider;
	}

	/**
	 * Opens the gallery at the first photo, with the same extras as a grid tap.
	 */
	private void openGallery(ArrayList<GalleryContent> galleryContents) {	
		Intent galleryIntent = new Intent(StoryActivity.this,GalleryActivity.class);
		galleryIntent.putExtra("position", 0);
		galleryIntent.putExtra("storyID", storyId);
		galleryIntent.putExtra("isOnline", !Util.isOfflineMode());
		galleryIntent.putExtra("galleryContent", galleryContents);								
		startActivity(galleryIntent);	
	}

	/**
	 * Online, the thumbnail loads from its URL and a tap opens VideoActivity with the content as
	 * the link. Offline, the thumbnail is read from local files and a tap only shows the
	 * no-internet toast.
	 */
	private View addVideoThumbView(final ContentElement contentElement) {
		View VideoThumbView = mLayoutInflater.inflate(
				R.layout.video_thumb_layout, rootLayout, false);
		ImageView videoThumbView = (ImageView) VideoThumbView.findViewById(R.id.videoThumbView);
		if (!Util.isOfflineMode()) {
			Picasso.with(this).load(contentElement.getVideoThumbnail()).into(videoThumbView);
		} else{
			videoThumbView.setImageBitmap(getImageBitmap(storyId,contentElement.getVideoThumbnail()));
		}
		videoThumbView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isOfflineMode()) {
					Intent videoIntent = new Intent(StoryActivity.this,
							VideoActivity.class);
					videoIntent.putExtra("VIDEO_LINK",
							contentElement.getContent());
					startActivity(videoIntent);
				} else {
					Toast.makeText(StoryActivity.this,
							getResources().getString(R.string.no_internet_error),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		TextView durationView = (TextView) VideoThumbView.findViewById(R.id.videoDuration);
		durationView.setText(contentElement.getDuration());
		Util.setSecondaryTextStyle(this, durationView);
		TextView videoTitleView = (TextView) VideoThumbView.findViewById(R.id.videoTitle);
		videoTitleView.setText(contentElement.getTitle());
		Util.setSecondaryTextStyle(this, videoTitleView);
		LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.story_image_tile));
		videoParams.setMargins(
				(int) getResources().getDimension(R.dimen.story_padding),
				40,
				(int) getResources().getDimension(R.dimen.story_padding), 0);
		// The layout params are attached here so that the caller can add the view without passing
		// params.
		VideoThumbView.setLayoutParams(videoParams);
		return VideoThumbView;
	}

	/**
	 * A null or empty heading returns an empty View, so callers can add the result without
	 * checking it.
	 */
	private View addContentHeader(String heading) {
		if (heading != null && heading.length() >= 1) { 
			TextView headingView = new TextView(this);
			if ("wpp".equals("safeguard"))
				headingView.setAllCaps(true);
			headingView.setText(heading);
			headingView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(
							R.dimen.story_content_subheading));
			Util.setContentHeaderTextStyle(this, headingView);	
			headingView.setTextColor(getResources().getColor(
					R.color.contentTextColor));
			LinearLayout.LayoutParams contentHeaderParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentHeaderParams.setMargins(40, 50, 50, 0);
			headingView.setLayoutParams(contentHeaderParams);
			return headingView;
		} else {
			View dummyView = new View(this);
			return dummyView;
		}

	}

	/**
	 * The comments section uses this version, which always returns a TextView and uses the
	 * comment-header colour.
	 */
	private View addContentHeaderWithColor(String heading) {
		TextView contentHeader = new TextView(this);
		contentHeader.setText(heading);
		contentHeader.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(
						R.dimen.story_content_subheading));
		Util.setContentHeaderTextStyle(this, contentHeader);
		contentHeader.setTextColor(getResources().getColor(R.color.comment_section_header));
		if ("wpp".equals("safeguard"))
			contentHeader.setAllCaps(true);

		LinearLayout.LayoutParams contentHeaderParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentHeaderParams.setMargins(40, 50, 50, 0);
		contentHeader.setLayoutParams(contentHeaderParams);
		return contentHeader;
	}

	private View addDividerView() {
		View dividerView = new View(this);
		dividerView.setBackgroundColor(getResources().getColor(R.color.story_divider_color));
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(300, 3);
		dividerParams.setMargins(50,18,50,0);
		dividerView.setLayoutParams(dividerParams);
		return dividerView;
	}
	/**
	 * Reads <filesDir>/app_<storyid>/<imageName>. A missing or unreadable file is logged and gives
	 * null, and BitmapFactory also returns null for data it cannot decode.
	 */
	private Bitmap getImageBitmap(String storyid,String imageName){
		File f;
		Bitmap bitmap = null;
		try {
			f = new File(getFilesDir().getAbsolutePath()+ "/app_" + storyid, imageName);
			FileInputStream in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e1) {		
			e1.printStackTrace();
		}
		return bitmap;
		
	}
	
	/**
	 * Closes the screen without any further cleanup.
	 */
	public void onBackClick(View v) {
		finish();		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	private void showProgressDialog(){
		try{
			// Each call creates a new dialog and overwrites the field, so dismissProgressDialog
			// can only close the latest one. Exceptions from show are swallowed.
			progressDialog = ProgressDialog.show(this,"", "Please wait...");
		}catch(Exception e){}
	}
	private void dismissProgressDialog(){ 
		try{
			if(progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
		}catch(Exception e){e.printStackTrace();}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while the screen is resumed; onPause removes it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("COMMENT-DELETE"));
		if (!Util.isOfflineMode()) {
			// Online, this is where the story is first drawn. It is also redrawn each time the
			// screen comes back, for example after returning from the comments screen.
			fetchStoryDetails(storyId);
		}

	}
	
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

	/**
	 * Any COMMENT-DELETE local broadcast refetches and rebuilds the whole story, so the comments
	 * on screen match the server.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	fetchStoryDetails(storyId);
        }
    };

}
