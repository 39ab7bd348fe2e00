/*
 * Finds each of the five views a gallery page needs by id in the source and casts it into the
 * matching field of the adapter, then clears those fields on unbind.
 */
package co.nz.melvono.whstl.mobile.adapter.Story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class GalleryImageAdapter$$ViewBinder<T extends GalleryImageAdapter> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, naming the quoted field, when an id is missing, so every inflated page
   * must hold all five ids; castView gives each view the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgDisplay, "field 'imgDisplay'");
    target.imgDisplay = finder.castView(view, R.id.imgDisplay, "field 'imgDisplay'");
    view = finder.findRequiredView(source, R.id.imageTitle, "field 'imageTitleTV'");
    target.imageTitleTV = finder.castView(view, R.id.imageTitle, "field 'imageTitleTV'");
    view = finder.findRequiredView(source, R.id.imageClose, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.imageClose, "field 'btnClose'");
    view = finder.findRequiredView(source, R.id.forward, "field 'forwardView'");
    target.forwardView = finder.castView(view, R.id.forward, "field 'forwardView'");
    view = finder.findRequiredView(source, R.id.backward, "field 'backImageView'");
    target.backImageView = finder.castView(view, R.id.backward, "field 'backImageView'");
  }

  /**
   * Drops the adapter's references to the views of the page bound last.
   */
  @Override public void unbind(T target) {
    target.imgDisplay = null;
    target.imageTitleTV = null;
    target.btnClose = null;
    target.forwardView = null;
    target.backImageView = null;
  }
}
