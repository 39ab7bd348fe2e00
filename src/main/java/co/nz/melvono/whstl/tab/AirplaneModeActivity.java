/*
 * Screen for downloading stories for offline use and turning automatic download on or off, shown
 * with More highlighted in the bottom menu. Download state lives in preferences: the
 * DOWNLOAD_STORY_COMPLETE, IS_FIRST_DOWNLOAD_IN_PROGRESS and AUTO_DOWNLOAD flags plus the
 * DOWNLOAD_DATE string. onCreate picks the button's look from them, and startDownloading calls
 * Util.downloadStories and marks a download in progress. A USER_ACTION broadcast received between
 * onResume and onStop makes the button active again and shows the date.
 */
package co.nz.melvono.whstl.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;

public class AirplaneModeActivity extends AbstractBottomNavigationActivity implements
        View.OnClickListener {

    @Bind(R.id.heading)
    TextView downloadHeaderView;

    @Bind(R.id.txtContentDate)
    TextView txtContentDate;

    @Bind(R.id.backIcon)
    ImageView backImage;

    @Bind(R.id.toggleBtn)
    ToggleButton toggleDownload;

    @Bind(R.id.des1)
    TextView descriptionTV1;

    @Bind(R.id.des2)
    TextView descriptionTV2;
    @Bind(R.id.downloadNote)
    TextView downloadNote;
    @Bind(R.id.downloadNow)
    Button downloadStoryBtn;
    @Bind(R.id.autoDownload)
    TextView autoDownload;

    private SharedPreferenceManager mPreferenceManager;

    /**
     * Read only once, in onCreate. startDownloading updates the preference but not this field.
     */
    private boolean isFirstDownloadInProgress;

    /**
     * Reacts to any USER_ACTION broadcast without looking at the intent. It restores the Download
     * Now button with its listener and shows the date from DOWNLOAD_DATE, so that date has to be
     * stored before the broadcast arrives.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setDownloadWhite();
            txtContentDate.setVisibility(View.VISIBLE);
            txtContentDate.setText("Content last downloaded on " + mPreferenceManager.getStringData("DOWNLOAD_DATE"));
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airplane_mode);
        // Binding must come before setFonts and every other use of the annotated fields, which
        // stay null until then.
        ButterKnife.bind(this);
        setFonts();
        mPreferenceManager = new SharedPreferenceManager(this);
        isFirstDownloadInProgress = mPreferenceManager
                .getBooleanData("IS_FIRST_DOWNLOAD_IN_PROGRESS");
        // There are three states. After a finished download, the button is active and the date
        // line is shown, or hidden when the stored date is empty. During a download, the button
        // has the blue Downloading look and no listener, so no second download can start.
        // Otherwise the button is simply active.
        if (mPreferenceManager.getBooleanData("DOWNLOAD_STORY_COMPLETE")) {
            downloadStoryBtn.setOnClickListener(this);
            setDownloadWhite();
            if (mPreferenceManager.getStringData("DOWNLOAD_DATE").equalsIgnoreCase("")) {
                txtContentDate.setVisibility(View.GONE);
            } else {
                txtContentDate.setVisibility(View.VISIBLE);
                txtContentDate.setText("Content last downloaded on " + mPreferenceManager.getStringData("DOWNLOAD_DATE"));
            }
        } else if (isFirstDownloadInProgress) {
            downloadStoryBtn.setOnClickListener(null);
            setDownloadBlue();
        } else {
            downloadStoryBtn.setOnClickListener(this);
            setDownloadWhite();
        }
        handleDownloadToggle();
    }

    /**
     * The label text is cleared for both states. The checked state is restored from AUTO_DOWNLOAD
     * before the listener is attached, so restoring it starts no download.
     */
    private void handleDownloadToggle() {
        toggleDownload.setText(null);
        toggleDownload.setTextOn(null);
        toggleDownload.setTextOff(null);
        toggleDownload.setChecked(mPreferenceManager.getBooleanData("AUTO_DOWNLOAD"));
        toggleDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // In offline mode the preference is left unchanged and the toggle flips back.
                if (!Util.isOfflineMode()) {
                    if (isChecked) {
                        mPreferenceManager.setBooleanData("AUTO_DOWNLOAD", true);
                        // Turning auto download on starts a download at once only when the last
                        // one finished. During a download, or before the first one, only the
                        // preference is saved.
                        if (mPreferenceManager.getBooleanData("DOWNLOAD_STORY_COMPLETE")) {
                            startDownloading();
                        }
                    } else {
                        mPreferenceManager.setBooleanData("AUTO_DOWNLOAD", false);
                    }
                } else {
                    // CompoundButton does not call its listener again while it is already
                    // notifying, so this reversal does not loop back here.
                    buttonView.setChecked(!isChecked);
                    Toast.makeText(AirplaneModeActivity.this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void setFonts() {
        Util.setPrimaryButtonTextStyle(this, downloadStoryBtn);
        Util.setHeaderTextStyle(this, downloadHeaderView);

        Util.setSecondaryTextStyle(this, descriptionTV1);
        Util.setSecondaryTextStyle(this, descriptionTV2);
        Util.setSecondaryTextStyle(this, txtContentDate);
        Util.setSecondaryTextStyle(this, downloadNote);
        Util.setSecondaryTextStyle(this, autoDownload);
    }

    public void onBackClick(View v) {
        finish();
    }

    /**
     * Only the download button uses this activity as its listener. When offline, a tap shows a
     * toast and changes no state.
     */
    @Override
    public void onClick(View v) {
        if (!Util.isOfflineMode()) {
            startDownloading();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the listener so repeat taps cannot start another download. It saves complete=false
     * and in-progress=true so that a later onCreate shows the in-progress state.
     */
    private void startDownloading() {
        Util.downloadStories(this);
        downloadStoryBtn.setOnClickListener(null);
        setDownloadBlue();
        mPreferenceManager.setBooleanData("DOWNLOAD_STORY_COMPLETE", false);
        mPreferenceManager.setBooleanData("IS_FIRST_DOWNLOAD_IN_PROGRESS", true);
    }

    /**
     * INVISIBLE hides the date but keeps its space in the layout. Clearing the listener is left to
     * the caller.
     */
    private void setDownloadBlue() {
        downloadStoryBtn.setText("Downloading...");
        downloadStoryBtn.setTextColor(Color.WHITE);
        downloadStoryBtn.setBackground(getResources().getDrawable(R.drawable.blue_curved_backround));
        txtContentDate.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-attaches the listener, so every path ending here makes the button usable again. The date
     * line is left to the caller.
     */
    private void setDownloadWhite() {
        downloadStoryBtn.setOnClickListener(this);
        downloadStoryBtn.setText("Download Now");
        downloadStoryBtn.setTextColor(getResources().getColor(R.color.downloadButtonColor));
        downloadStoryBtn.setBackground(getResources().getDrawable(R.drawable.blue_rounded_corner_btn));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onStop, so it reacts only while the
        // screen is between those calls. setUp(MENU_MORE) re-wires the bottom menu with More
        // highlighted each time the screen resumes.
        registerReceiver(mBroadcastReceiver, new IntentFilter("USER_ACTION"));
        setUp(MENU_MORE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

}
