/*
 * Connects LoginActivity's @Bind fields to the views of its inflated layout, and sends taps on
 * txtForgetPswd to OnForgetPswdClick. LoginActivity.onCreate triggers bind through
 * ButterKnife.bind(this) after setContentView, so the lookups run against the login layout. unbind
 * clears the same nine fields.
 */
package co.nz.melvono.whstl.mobile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.nz.melvono.whstl.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted description
    // names the field in that error; castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'btnLogin'");
    target.btnLogin = finder.castView(view, R.id.btnLogin, "field 'btnLogin'");
    view = finder.findRequiredView(source, R.id.editPassword, "field 'editPassword'");
    target.editPassword = finder.castView(view, R.id.editPassword, "field 'editPassword'");
    view = finder.findRequiredView(source, R.id.editEmail, "field 'editEmail'");
    target.editEmail = finder.castView(view, R.id.editEmail, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.registerHeading1, "field 'registerHeading1'");
    target.registerHeading1 = finder.castView(view, R.id.registerHeading1, "field 'registerHeading1'");
    view = finder.findRequiredView(source, R.id.registerHeading2, "field 'registerHeading2'");
    target.registerHeading2 = finder.castView(view, R.id.registerHeading2, "field 'registerHeading2'");
    view = finder.findRequiredView(source, R.id.loginEmail, "field 'loginEmail'");
    target.loginEmail = finder.castView(view, R.id.loginEmail, "field 'loginEmail'");
    view = finder.findRequiredView(source, R.id.loginPassword, "field 'loginPassword'");
    target.loginPassword = finder.castView(view, R.id.loginPassword, "field 'loginPassword'");
    view = finder.findRequiredView(source, R.id.txtLogin, "field 'txtLogin'");
    target.txtLogin = finder.castView(view, R.id.txtLogin, "field 'txtLogin'");
    view = finder.findRequiredView(source, R.id.txtForgetPswd, "field 'txtForgetPswd' and method 'OnForgetPswdClick'");
    target.txtForgetPswd = finder.castView(view, R.id.txtForgetPswd, "field 'txtForgetPswd'");
    // The debouncing listener drops a tap that arrives right after another one, so a double tap
    // opens the forgot-password screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnForgetPswdClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listener set in bind stays on the view.
    target.btnLogin = null;
    target.editPassword = null;
    target.editEmail = null;
    target.registerHeading1 = null;
    target.registerHeading2 = null;
    target.loginEmail = null;
    target.loginPassword = null;
    target.txtLogin = null;
    target.txtForgetPswd = null;
  }
}
