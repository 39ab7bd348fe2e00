/*
 * Binds RegisterNameActivity's views for ButterKnife. The register button, three input fields and
 * two headings are required. The labels, bottom text and header text are optional, because not
 * every layout variant has to contain them. No click listeners are set here; the activity attaches
 * its own in onCreate.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class RegisterNameActivity$$ViewBinder<T extends co.nz.melvono.whstl.tab.RegisterNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnRegister, "field 'btnRegister'");
    target.btnRegister = finder.castView(view, R.id.btnRegister, "field 'btnRegister'");
    view = finder.findRequiredView(source, R.id.editName, "field 'editName'");
    target.editName = finder.castView(view, R.id.editName, "field 'editName'");
    view = finder.findRequiredView(source, R.id.editSurname, "field 'editSurname'");
    target.editSurname = finder.castView(view, R.id.editSurname, "field 'editSurname'");
    view = finder.findRequiredView(source, R.id.editEmail, "field 'editEmail'");
    target.editEmail = finder.castView(view, R.id.editEmail, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.registerHeading1, "field 'registerHeading1'");
    target.registerHeading1 = finder.castView(view, R.id.registerHeading1, "field 'registerHeading1'");
    view = finder.findRequiredView(source, R.id.registerHeading2, "field 'registerHeading2'");
    target.registerHeading2 = finder.castView(view, R.id.registerHeading2, "field 'registerHeading2'");
    // Each of the four optional lookups gives null when its id is absent, and castView passes that
    // null on into the field.
    view = finder.findOptionalView(source, R.id.registerName, null);
    target.registerName = finder.castView(view, R.id.registerName, "field 'registerName'");
    view = finder.findOptionalView(source, R.id.registerEmail, null);
    target.registerEmail = finder.castView(view, R.id.registerEmail, "field 'registerEmail'");
    view = finder.findOptionalView(source, R.id.bottomText, null);
    // The view id is bottomText, but it is stored in the field bottomTextView.
    target.bottomTextView = finder.castView(view, R.id.bottomText, "field 'bottomTextView'");
    view = finder.findOptionalView(source, R.id.headerText, null);
    target.headerText = finder.castView(view, R.id.headerText, "field 'headerText'");
  }

  @Override
  public void unbind(T target) {
    // unbind nulls all ten fields, required and optional alike.
    target.btnRegister = null;
    target.editName = null;
    target.editSurname = null;
    target.editEmail = null;
    target.registerHeading1 = null;
    target.registerHeading2 = null;
    target.registerName = null;
    target.registerEmail = null;
    target.bottomTextView = null;
    target.headerText = null;
  }
}
