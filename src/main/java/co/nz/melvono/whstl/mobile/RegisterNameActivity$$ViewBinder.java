/*
 * Binds the registration form of RegisterNameActivity to its fields. The register button, the
 * three edit fields and the two headings are required, and bind fails if any is missing from the
 * layout. The five label and header texts are optional and stay null when their ids are absent.
 * unbind nulls all eleven fields so the activity releases its views.
 */
package co.nz.melvono.whstl.mobile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

// Generated code from Butter Knife. Do not modify!
public class RegisterNameActivity$$ViewBinder<T extends RegisterNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookups are fetched and cast one by one; the quoted field name only serves to
    // describe a failed lookup or cast.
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
    // From here on, findOptionalView is used with no description, so a missing id yields null,
    // matching the @Nullable annotations on these fields in the activity.
    view = finder.findOptionalView(source, R.id.registerName, null);
    target.registerName = finder.castView(view, R.id.registerName, "field 'registerName'");
    view = finder.findOptionalView(source, R.id.registerSurname, null);
    target.registerSurname = finder.castView(view, R.id.registerSurname, "field 'registerSurname'");
    view = finder.findOptionalView(source, R.id.registerEmail, null);
    target.registerEmail = finder.castView(view, R.id.registerEmail, "field 'registerEmail'");
    view = finder.findOptionalView(source, R.id.bottomText, null);
    target.bottomTextView = finder.castView(view, R.id.bottomText, "field 'bottomTextView'");
    view = finder.findOptionalView(source, R.id.headerText, null);
    target.headerText = finder.castView(view, R.id.headerText, "field 'headerText'");
  }

  /**
   * Every field is cleared, the optional ones included, whether or not they were found during
   * bind.
   */
  @Override public void unbind(T target) {
    target.btnRegister = null;
    target.editName = null;
    target.editSurname = null;
    target.editEmail = null;
    target.registerHeading1 = null;
    target.registerHeading2 = null;
    target.registerName = null;
    target.registerSurname = null;
    target.registerEmail = null;
    target.bottomTextView = null;
    target.headerText = null;
  }
}
