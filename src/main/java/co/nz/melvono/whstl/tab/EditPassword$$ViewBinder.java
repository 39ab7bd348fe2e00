/*
 * Connects EditPassword's five view fields to their views: bind finds each id in the source and
 * casts it into the field, and unbind clears them. Under ButterKnife, findRequiredView throws when
 * an id is absent, and the quoted field text names the field in the message, so the layout must
 * contain all five ids.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class EditPassword$$ViewBinder<T extends EditPassword> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerTextView'");
    target.headerTextView = finder.castView(view, R.id.headerText, "field 'headerTextView'");
    view = finder.findRequiredView(source, R.id.done, "field 'doneBtn'");
    target.doneBtn = finder.castView(view, R.id.done, "field 'doneBtn'");
    view = finder.findRequiredView(source, R.id.currentPassword, "field 'currentPassword'");
    target.currentPassword = finder.castView(view, R.id.currentPassword, "field 'currentPassword'");
    view = finder.findRequiredView(source, R.id.newPassword, "field 'newPassword'");
    target.newPassword = finder.castView(view, R.id.newPassword, "field 'newPassword'");
    view = finder.findRequiredView(source, R.id.confirmNewPassword, "field 'confirmNewPassword'");
    target.confirmNewPassword = finder.castView(view, R.id.confirmNewPassword, "field 'confirmNewPassword'");
  }

  /**
   * After this the activity holds no view references, and any later use of these fields meets
   * null.
   */
  @Override public void unbind(T target) {
    target.headerTextView = null;
    target.doneBtn = null;
    target.currentPassword = null;
    target.newPassword = null;
    target.confirmNewPassword = null;
  }
}
