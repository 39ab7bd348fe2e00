/*
 * Plays one video full screen from a link passed in the launching intent. onCreate binds the
 * views, attaches a media controller, sets the path and asks for playback. An anonymous prepared
 * listener hides the progress bar and shows the video once the media is ready. The activity closes
 * itself when playback completes or, through stopPlaying, when a touch reaches onTouch.
 */
package co.nz.melvono.whstl.mobile.story;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;

/**
 * Activity to handle video seen from content.
 */
public class VideoActivity extends ParentActivity implements MediaPlayer.OnCompletionListener, View.OnTouchListener, MediaPlayer.OnPreparedListener {

    @Bind(R.id.videoView)
    VideoView mVideoView;
    @Bind(R.id.progress)
    ProgressBar mProgressBar;
    String videoLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_full_view);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoLink = extras.getString("VIDEO_LINK");
        }

        MediaController videoMediaController = new MediaController(this);
        videoMediaController.setMediaPlayer(mVideoView);
        mVideoView.setMediaController(videoMediaController);
        mVideoView.setOnCompletionListener(this);

        // VideoView keeps the start request and begins playing once preparation completes, so
        // calling start before the prepared callback still starts the video.
        mVideoView.setVideoPath(videoLink);
        mVideoView.start();

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mProgressBar.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Stops VideoView
     */
    public void stopPlaying() {
        mVideoView.stopPlayback();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch after playback is stopped and the activity is
        // finished.
        stopPlaying();
        return true;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        // The info listener logs every info code and reports only the rendering-start event as
        // handled; any other code returns false.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d("LOG", "onInfo, what = " + what);
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    return true;
                }
                return false;
            }
        });
    }
}
