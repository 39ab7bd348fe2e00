/*
 * Connects the password-edit screen's views to the activity's fields. bind looks up each view by
 * resource id in the given source and casts it into the matching field on the target. unbind
 * clears the same five fields to null so the activity no longer holds its views. Every lookup is
 * required, so bind must run after the layout is set. A missing id makes bind fail at that lookup.
 */
package co.nz.melvono.whstl.mobile;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class EditPassword$$ViewBinder<T extends co.nz.melvono.whstl.mobile.EditPassword> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument is the description used in the error message when the id is absent or the
    // view has the wrong type.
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

  @Override public void unbind(T target) {
    target.headerTextView = null;
    target.doneBtn = null;
    target.currentPassword = null;
    target.newPassword = null;
    target.confirmNewPassword = null;
  }
}
