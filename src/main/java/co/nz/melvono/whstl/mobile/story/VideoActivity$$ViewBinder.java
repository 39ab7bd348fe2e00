/*
 * Fills the video activity's player and progress bar fields from its layout when ButterKnife binds
 * it, failing with the named field if either id is missing. On unbind it clears both fields again
 * so the activity no longer holds its views.
 */
package co.nz.melvono.whstl.mobile.story;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class VideoActivity$$ViewBinder<T extends VideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videoView, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.videoView, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mVideoView = null;
    target.mProgressBar = null;
  }
}
