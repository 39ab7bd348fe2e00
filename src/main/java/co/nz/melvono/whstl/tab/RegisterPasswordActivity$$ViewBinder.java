/*
 * Copies views from a bound layout into the fields of a RegisterPasswordActivity, and clears them
 * again later. bind looks up each id in source through the Finder, casts the view to the field's
 * type and assigns it. unbind sets the same ten fields back to null. The quoted field names only
 * feed the Finder's error messages, so they need not match the ids; for example, the id
 * editConfirmpassword fills the field editConfirmPassword.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

/**
 * T must be RegisterPasswordActivity or a subclass, since bind and unbind write its
 * package-visible view fields directly.
 */
public class RegisterPasswordActivity$$ViewBinder<T extends RegisterPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnRegisterFinal, "field 'btnRegisterFinal'");
    target.btnRegisterFinal = finder.castView(view, R.id.btnRegisterFinal, "field 'btnRegisterFinal'");
    view = finder.findRequiredView(source, R.id.editPassword, "field 'editPassword'");
    target.editPassword = finder.castView(view, R.id.editPassword, "field 'editPassword'");
    view = finder.findRequiredView(source, R.id.editConfirmpassword, "field 'editConfirmPassword'");
    target.editConfirmPassword = finder.castView(view, R.id.editConfirmpassword, "field 'editConfirmPassword'");
    view = finder.findRequiredView(source, R.id.registerHeading1, "field 'registerHeading1'");
    target.registerHeading1 = finder.castView(view, R.id.registerHeading1, "field 'registerHeading1'");
    view = finder.findRequiredView(source, R.id.registerHeading2, "field 'registerHeading2'");
    target.registerHeading2 = finder.castView(view, R.id.registerHeading2, "field 'registerHeading2'");
    // headerText is the one optional view: findOptionalView yields null when the layout lacks the
    // id, so the field may stay null, and Util's font setters skip a null view.
    view = finder.findOptionalView(source, R.id.headerText, null);
    target.headerText = finder.castView(view, R.id.headerText, "field 'headerText'");
    view = finder.findRequiredView(source, R.id.registerPassword, "field 'registerPassword'");
    target.registerPassword = finder.castView(view, R.id.registerPassword, "field 'registerPassword'");
    view = finder.findRequiredView(source, R.id.registerConfirmpassword, "field 'registerConfirmpassword'");
    target.registerConfirmpassword = finder.castView(view, R.id.registerConfirmpassword, "field 'registerConfirmpassword'");
    view = finder.findRequiredView(source, R.id.bottomText, "field 'bottomTextView'");
    target.bottomTextView = finder.castView(view, R.id.bottomText, "field 'bottomTextView'");
    view = finder.findRequiredView(source, R.id.passwordHint, "field 'passwordHint'");
    target.passwordHint = finder.castView(view, R.id.passwordHint, "field 'passwordHint'");
  }

  /**
   * Clears every field that bind set, including the optional one.
   */
  @Override public void unbind(T target) {
    target.btnRegisterFinal = null;
    target.editPassword = null;
    target.editConfirmPassword = null;
    target.registerHeading1 = null;
    target.registerHeading2 = null;
    target.headerText = null;
    target.registerPassword = null;
    target.registerConfirmpassword = null;
    target.bottomTextView = null;
    target.passwordHint = null;
  }
}
