/*
 * Finds the single-image screen's five views by id in the activity and casts them into its bound
 * fields, then clears them again on unbind.
 */
package co.nz.melvono.whstl.mobile.adapter.Story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class StoryImageActivity$$ViewBinder<T extends StoryImageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id must be present in the activity's content view, since findRequiredView fails with the
   * quoted field name otherwise; the back and forward arrows are bound even though the activity
   * only hides them.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgDisplay, "field 'imgDisplay'");
    target.imgDisplay = finder.castView(view, R.id.imgDisplay, "field 'imgDisplay'");
    view = finder.findRequiredView(source, R.id.imageTitle, "field 'imageTitleTV'");
    target.imageTitleTV = finder.castView(view, R.id.imageTitle, "field 'imageTitleTV'");
    view = finder.findRequiredView(source, R.id.imageClose, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.imageClose, "field 'btnClose'");
    view = finder.findRequiredView(source, R.id.backward, "field 'backward'");
    target.backward = finder.castView(view, R.id.backward, "field 'backward'");
    view = finder.findRequiredView(source, R.id.forward, "field 'forwardImageView'");
    target.forwardImageView = finder.castView(view, R.id.forward, "field 'forwardImageView'");
  }

  /**
   * Releases the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.imgDisplay = null;
    target.imageTitleTV = null;
    target.btnClose = null;
    target.backward = null;
    target.forwardImageView = null;
  }
}
