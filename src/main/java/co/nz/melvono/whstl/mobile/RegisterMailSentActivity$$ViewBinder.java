/*
 * Binds RegisterMailSentActivity's views to its fields and clears them in unbind. The email text
 * and both headings are required, so a layout missing any of them fails during bind.
 */
package co.nz.melvono.whstl.mobile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

// Generated code from Butter Knife. Do not modify!
public class RegisterMailSentActivity$$ViewBinder<T extends RegisterMailSentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtEmailSent, "field 'textMailSent'");
    target.textMailSent = finder.castView(view, R.id.txtEmailSent, "field 'textMailSent'");
    view = finder.findRequiredView(source, R.id.registerHeading1, "field 'registerHeading1'");
    target.registerHeading1 = finder.castView(view, R.id.registerHeading1, "field 'registerHeading1'");
    view = finder.findRequiredView(source, R.id.registerHeading2, "field 'registerHeading2'");
    target.registerHeading2 = finder.castView(view, R.id.registerHeading2, "field 'registerHeading2'");
    // headerText is looked up as optional, so a layout without R.id.headerText leaves the field
    // null instead of failing; this matches the @Nullable on the field.
    view = finder.findOptionalView(source, R.id.headerText, null);
    target.headerText = finder.castView(view, R.id.headerText, "field 'headerText'");
  }

  @Override public void unbind(T target) {
    target.textMailSent = null;
    target.registerHeading1 = null;
    target.registerHeading2 = null;
    target.headerText = null;
  }
}
