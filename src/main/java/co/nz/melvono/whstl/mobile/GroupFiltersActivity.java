/*
 * Lists the optional groups fetched from the server and drives a download button and an
 * auto-download toggle whose state lives in shared preferences. onCreate restores the button's
 * look from the DOWNLOAD_STORY_COMPLETE and IS_FIRST_DOWNLOAD_IN_PROGRESS flags, sizes the list,
 * wires the toggle and sends the group request. Starting a download from the button or the toggle
 * runs Util.downloadStories, shows an unclickable 'Downloading...' button and writes the
 * in-progress flags. A USER_ACTION broadcast, received only while the activity is resumed, returns
 * the button to its idle 'Download Now' look and shows the last download date.
 */
package co.nz.melvono.whstl.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.adapter.GroupFilterRecyclerAdapter;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupFiltersActivity extends ParentActivity implements View.OnClickListener {

    @Bind(R.id.groupListRecyclerView)
    RecyclerView groupListRecyclerView;
    @Bind(R.id.selectTopicsHeading)
    TextView txtTopicsHeading;
    @Bind(R.id.backIcon)
    ImageView backImage;
    @Bind(R.id.toggleBtn)
    ToggleButton toggleDownload;
    @Bind(R.id.downloadNow)
    Button downloadStoryBtn;
    @Bind(R.id.txtContentDate)
    TextView txtContentDate;
    @Bind(R.id.headerText)
    TextView headerText;
    //Variables
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Created in onCreate; the receiver and the toggle listener read it too, and both act only
     * after onCreate has set it.
     */
    private SharedPreferenceManager mPreferenceManager;
    private boolean isDownloading;
    /**
     * Snapshot taken once in onCreate; the toggle listener reads the preference itself, so it sees
     * updates made by startDownloading.
     */
    private boolean isFirstDownloadInProgress;

    /**
     * Switches the button back to its clickable idle look and shows DOWNLOAD_DATE as stored at
     * that moment; it changes only the views, not the stored flags.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setDownloadWhite();// download now shown
            txtContentDate.setVisibility(View.VISIBLE);
            txtContentDate.setText("Content last downloaded on "+mPreferenceManager.getStringData("DOWNLOAD_DATE"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_filters);
        ButterKnife.bind(this);
        //Adding Listeners
        downloadStoryBtn.setOnClickListener(this);
        //Setting Typeface
        Util.setPrimaryTextStyle(this,txtTopicsHeading);
        Util.setPrimaryButtonTextStyle(this, downloadStoryBtn);
        //Instance of Shared preference manager
        mPreferenceManager = new SharedPreferenceManager(this);
        isFirstDownloadInProgress = mPreferenceManager.getBooleanData("IS_FIRST_DOWNLOAD_IN_PROGRESS");
        // There are three cases. A finished download shows the idle button, plus the date if one
        // is stored. An unfinished download marked in progress shows the blue button, which cannot
        // be clicked. Anything else shows the idle button. For example, after startDownloading and
        // a relaunch, COMPLETE is false and IN_PROGRESS is true, so the blue state comes back.
        if(mPreferenceManager.getBooleanData("DOWNLOAD_STORY_COMPLETE")){// no in progress
            //download_now is shown
            downloadStoryBtn.setOnClickListener(this);
            setDownloadWhite();
            // A blank stored date removes the label from the layout (GONE) instead of showing the
            // prefix alone.
            if(mPreferenceManager.getStringData("DOWNLOAD_DATE").equalsIgnoreCase(""))
                txtContentDate.setVisibility(View.GONE);
            else {
                txtContentDate.setVisibility(View.VISIBLE);
                txtContentDate.setText("Content last downloaded on "+mPreferenceManager.getStringData("DOWNLOAD_DATE"));
            }
        }else { // In progress
            if(isFirstDownloadInProgress){
                downloadStoryBtn.setOnClickListener(null);
                setDownloadBlue();// blue means download in progress
            }
            else {
                downloadStoryBtn.setOnClickListener(this);
                setDownloadWhite();
            }
        }
        //setting header text
        headerText.setText(R.string.menu_filters);
        groupListRecyclerView.setHasFixedSize(true);
        //Setting Recycler View parameters
        int height = 0;
        // Looks up the platform's status bar height by name; an id of 0 means it was not found,
        // and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first height fills what is left of the screen after three header heights and the
        // status bar, e.g. 1920 - 3*150 - 72 = 1398 px. fetchGroupList replaces it once the groups
        // arrive.
        lp.height = Util.getDeviceHeight(this) - ((int)getResources().getDimension(R.dimen.header_size))*3 - height;

        groupListRecyclerView.setLayoutParams(lp);
        //Setting layout manager to RecyclerView
        mLayoutManager = new LinearLayoutManager(this);
        groupListRecyclerView.setLayoutManager(mLayoutManager);
        handleDownloadToggle();
        fetchGroupList();
    }

    /***
     * handle download toggle
     */
    private void handleDownloadToggle() {
        toggleDownload.setText(null);
        toggleDownload.setTextOn(null);
        toggleDownload.setTextOff(null);
        // The saved state is applied before the listener is attached, so restoring a checked
        // toggle does not start a download.
        toggleDownload.setChecked(mPreferenceManager.getBooleanData("AUTO_DOWNLOAD"));
        toggleDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPreferenceManager.setBooleanData("AUTO_DOWNLOAD", true);
                    // Turning auto-download on while a download is marked in progress starts no
                    // second one. Turning it off only clears the flag.
                    if(!mPreferenceManager.getBooleanData("IS_FIRST_DOWNLOAD_IN_PROGRESS")) {
                        startDownloading();
                    }
                } else {
                    mPreferenceManager.setBooleanData("AUTO_DOWNLOAD", false);
                }
            }
        });
    }

    /**
     * Fetching all the groups
     */
    private void fetchGroupList() {
        // The request is asynchronous, so the list stays empty at the screen-filling height until
        // success runs. On failure the list stays empty and only a toast is shown.
        RestClient.getInstance(this).getCommonService(mPreferenceManager)
                .getGroupList(new Callback<List<Group>>() {
                    @Override
                    public void success(List<Group> groupList, Response response) {
                        List<Group> optionGroupList = new ArrayList<Group>();
                        for (Group group : groupList) {
                            // Only groups whose type equals "optional", ignoring case, are listed;
                            // all others are dropped.
                            if (group.getGroupType().equalsIgnoreCase("optional")) {
                                optionGroupList.add(group);
                            }
                        }
                        mAdapter = new GroupFilterRecyclerAdapter(optionGroupList, GroupFiltersActivity.this, mPreferenceManager);
                        groupListRecyclerView.setAdapter(mAdapter);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Resizes the list to fit its rows: 65 dp per item minus 2 dp, converted
                        // by Util. If 65 dp is 130 px and 2 dp is 4 px, 4 groups give 4*130 - 4 =
                        // 516 px.
                        lp.height = mAdapter.getItemCount() * Util.convertDpToPixel(GroupFiltersActivity.this, 65) - Util.convertDpToPixel(GroupFiltersActivity.this, 2);
                        groupListRecyclerView.setLayoutParams(lp);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        APIError errorResponse;
                        try {
                            // Any exception here falls to the generic server_error toast below.
                            // That includes an error body that is missing or can't be parsed, or a
                            // null APIError.
                            errorResponse = (APIError) error.getBodyAs(APIError.class);
                            // A server message is shown after the oops text as a long toast;
                            // without one, the generic error is shown briefly.
                            if (errorResponse.getMessage() != null)
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops) + " " + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /***
     * On header back button click
     *
     * @param v
     */
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the download button registers this activity as its click listener, so every click
        // here starts a download.
        startDownloading();
    }

    /***
     * start story downloading
     */
    private void startDownloading() {
        // The download starts first. The listener is then removed, so repeated taps do nothing
        // until setDownloadWhite reattaches it. The two flags written last are what onCreate reads
        // to show the in-progress state again when the screen is recreated.
        Util.downloadStories(this);
        downloadStoryBtn.setOnClickListener(null);
        setDownloadBlue();
        mPreferenceManager.setBooleanData("DOWNLOAD_STORY_COMPLETE", false);
        mPreferenceManager.setBooleanData("IS_FIRST_DOWNLOAD_IN_PROGRESS", true);
    }

    private void setDownloadBlue() {
        downloadStoryBtn.setText("Downloading...");
        downloadStoryBtn.setTextColor(getResources().getColor(R.color.downloadingButtonColor));
        downloadStoryBtn.setBackground(getResources().getDrawable(R.drawable.blue_curved_backround));
        // INVISIBLE hides the date but keeps its space, so the layout does not shift while
        // downloading.
        txtContentDate.setVisibility(View.INVISIBLE);
    }

    private void setDownloadWhite() {
        // Reattaching the listener here means every path back to the idle look also makes the
        // button able to start a download again.
        downloadStoryBtn.setOnClickListener(this);
        downloadStoryBtn.setText("Download Now");
        downloadStoryBtn.setTextColor(getResources().getColor(R.color.downloadButtonColor));//Download White
        downloadStoryBtn.setBackground(getResources().getDrawable(R.drawable.blue_rounded_corner_btn));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause.
        registerReceiver(mBroadcastReceiver, new IntentFilter("USER_ACTION"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume. Broadcasts sent while paused are missed, and
        // onResume does not re-read the flags, so the button keeps its last look until the
        // activity is recreated.
        unregisterReceiver(mBroadcastReceiver);
    }
}
