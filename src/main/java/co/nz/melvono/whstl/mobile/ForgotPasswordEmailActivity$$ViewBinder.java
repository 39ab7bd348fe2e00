/*
 * Assigns the six views of the forgot-password screen to the activity's fields by resource id, and
 * clears them again in unbind. Each lookup is required, so a layout missing one of these ids makes
 * bind fail at that line. Any fields after it are then left unset.
 */
package co.nz.melvono.whstl.mobile;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class ForgotPasswordEmailActivity$$ViewBinder<T extends co.nz.melvono.whstl.mobile.ForgotPasswordEmailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editEmail, "field 'editEmail'");
    target.editEmail = finder.castView(view, R.id.editEmail, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.forgetHeading1, "field 'forgetHeading1'");
    target.forgetHeading1 = finder.castView(view, R.id.forgetHeading1, "field 'forgetHeading1'");
    view = finder.findRequiredView(source, R.id.forgetHeading2, "field 'forgetHeading2'");
    target.forgetHeading2 = finder.castView(view, R.id.forgetHeading2, "field 'forgetHeading2'");
    // The id btnForgetEmail goes into the field btnForget. The description string names the field,
    // not the id.
    view = finder.findRequiredView(source, R.id.btnForgetEmail, "field 'btnForget'");
    target.btnForget = finder.castView(view, R.id.btnForgetEmail, "field 'btnForget'");
    view = finder.findRequiredView(source, R.id.txtForgetEmail, "field 'txtForgetEmail'");
    target.txtForgetEmail = finder.castView(view, R.id.txtForgetEmail, "field 'txtForgetEmail'");
    // This is the last lookup. All six fields are set only when every earlier id was found.
    view = finder.findRequiredView(source, R.id.txtEmailSent, "field 'txtEmailSent'");
    target.txtEmailSent = finder.castView(view, R.id.txtEmailSent, "field 'txtEmailSent'");
  }

  @Override public void unbind(T target) {
    target.editEmail = null;
    target.forgetHeading1 = null;
    target.forgetHeading2 = null;
    target.btnForget = null;
    target.txtForgetEmail = null;
    target.txtEmailSent = null;
  }
}
