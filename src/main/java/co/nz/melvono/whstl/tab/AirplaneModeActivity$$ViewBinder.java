/*
 * Connects AirplaneModeActivity's nine annotated view fields to their layout views in bind, and
 * clears them in unbind. Each field is found by id in source and then cast to the field's type.
 * The quoted field name is the label in the error raised when a view is missing or has the wrong
 * type.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class AirplaneModeActivity$$ViewBinder<T extends co.nz.melvono.whstl.tab.AirplaneModeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The one local view variable is reused for every lookup, and only the cast result is kept on
    // the target. bind has to run after the content view is set, because the lookups read that
    // layout.
    view = finder.findRequiredView(source, R.id.heading, "field 'downloadHeaderView'");
    target.downloadHeaderView = finder.castView(view, R.id.heading, "field 'downloadHeaderView'");
    view = finder.findRequiredView(source, R.id.des1, "field 'descriptionTV1'");
    target.descriptionTV1 = finder.castView(view, R.id.des1, "field 'descriptionTV1'");
    view = finder.findRequiredView(source, R.id.des2, "field 'descriptionTV2'");
    target.descriptionTV2 = finder.castView(view, R.id.des2, "field 'descriptionTV2'");
    view = finder.findRequiredView(source, R.id.txtContentDate, "field 'txtContentDate'");
    target.txtContentDate = finder.castView(view, R.id.txtContentDate, "field 'txtContentDate'");
    view = finder.findRequiredView(source, R.id.backIcon, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.backIcon, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.toggleBtn, "field 'toggleDownload'");
    target.toggleDownload = finder.castView(view, R.id.toggleBtn, "field 'toggleDownload'");
    view = finder.findRequiredView(source, R.id.downloadNow, "field 'downloadStoryBtn'");
    target.downloadStoryBtn = finder.castView(view, R.id.downloadNow, "field 'downloadStoryBtn'");
    view = finder.findRequiredView(source, R.id.downloadNote, "field 'downloadNote'");
    target.downloadNote = finder.castView(view, R.id.downloadNote, "field 'downloadNote'");
    view = finder.findRequiredView(source, R.id.autoDownload, "field 'autoDownload'");
    target.autoDownload = finder.castView(view, R.id.autoDownload, "field 'autoDownload'");
  }

  @Override
  public void unbind(final T target) {
    // Nulling each field that bind set drops the activity's references to those views.
    target.downloadHeaderView = null;
    target.descriptionTV1 = null;
    target.descriptionTV2 = null;
    target.txtContentDate = null;
    target.backImage = null;
    target.toggleDownload = null;
    target.downloadStoryBtn = null;
    target.downloadNote = null;
    target.autoDownload = null;
  }
}
