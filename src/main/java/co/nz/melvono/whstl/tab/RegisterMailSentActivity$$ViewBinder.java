/*
 * Binds RegisterMailSentActivity's views for ButterKnife. The message text and the two headings
 * are required, so findRequiredView throws if the layout lacks them.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class RegisterMailSentActivity$$ViewBinder<T extends co.nz.melvono.whstl.tab.RegisterMailSentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtEmailSent, "field 'textMailSent'");
    target.textMailSent = finder.castView(view, R.id.txtEmailSent, "field 'textMailSent'");
    view = finder.findRequiredView(source, R.id.registerHeading1, "field 'registerHeading1'");
    target.registerHeading1 = finder.castView(view, R.id.registerHeading1, "field 'registerHeading1'");
    view = finder.findRequiredView(source, R.id.registerHeading2, "field 'registerHeading2'");
    target.registerHeading2 = finder.castView(view, R.id.registerHeading2, "field 'registerHeading2'");
    // headerText is looked up with findOptionalView, which returns null when a layout has no such
    // view. The field may then be null instead of the lookup failing.
    view = finder.findOptionalView(source, R.id.headerText, null);
    target.headerText = finder.castView(view, R.id.headerText, "field 'headerText'");
  }

  @Override
  public void unbind(T target) {
    // unbind clears all four fields, including the optional one.
    target.textMailSent = null;
    target.registerHeading1 = null;
    target.registerHeading2 = null;
    target.headerText = null;
  }
}
