/*
 * Wires MoreOptionsActivity's view fields and its four row click handlers to the inflated layout.
 * bind fills two optional fields, which may stay null, and seven required ones. It then attaches
 * debounced click listeners to the profile, airplane mode, contact and logout rows. unbind clears
 * the nine fields but leaves the listeners on the views. The quoted strings only name the member
 * in errors raised for a missing required view or a type mismatch.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.nz.melvono.whstl.R;

public class MoreOptionsActivity$$ViewBinder<T extends MoreOptionsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The header and back icon are optional. When the layout has no such id the lookup returns
    // null and the field stays null, which is why the activity null-checks headerTV.
    view = finder.findOptionalView(source, R.id.headerText, null);
    target.headerTV = finder.castView(view, R.id.headerText, "field 'headerTV'");
    view = finder.findRequiredView(source, R.id.editProfile, "field 'editProfileBtn'");
    target.editProfileBtn = finder.castView(view, R.id.editProfile, "field 'editProfileBtn'");
    view = finder.findRequiredView(source, R.id.airplane_mode, "field 'airplaneModeBtn'");
    target.airplaneModeBtn = finder.castView(view, R.id.airplane_mode, "field 'airplaneModeBtn'");
    view = finder.findRequiredView(source, R.id.contact, "field 'contactBtn'");
    target.contactBtn = finder.castView(view, R.id.contact, "field 'contactBtn'");
    view = finder.findRequiredView(source, R.id.editProfileTxt, "field 'editProfileTV'");
    target.editProfileTV = finder.castView(view, R.id.editProfileTxt, "field 'editProfileTV'");
    view = finder.findRequiredView(source, R.id.airplaneModeTxt, "field 'airplaneModeTV'");
    target.airplaneModeTV = finder.castView(view, R.id.airplaneModeTxt, "field 'airplaneModeTV'");
    view = finder.findRequiredView(source, R.id.contactTxt, "field 'contactTV'");
    target.contactTV = finder.castView(view, R.id.contactTxt, "field 'contactTV'");
    view = finder.findRequiredView(source, R.id.logoutTxt, "field 'logoutTV'");
    target.logoutTV = finder.castView(view, R.id.logoutTxt, "field 'logoutTV'");
    view = finder.findOptionalView(source, R.id.backIcon, null);
    target.backImageView = finder.castView(view, R.id.backIcon, "field 'backImageView'");
    // Each handler is tied to its row container, a view separate from the icon and label fields
    // bound above.
    view = finder.findRequiredView(source, R.id.editProfileRL, "method 'goToProfile'");
    // Debounced, so a quick double tap on a row does not start its screen or dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.goToProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.airplaneModeRL, "method 'goToAirplaneMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.goToAirplaneMode();
      }
    });
    view = finder.findRequiredView(source, R.id.getintouchRL, "method 'contactUs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.contactUs();
      }
    });
    // The logout row only opens the activity's confirmation dialog; nothing is sent until the user
    // agrees.
    view = finder.findRequiredView(source, R.id.logoutRl, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.logout();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The listeners added in bind stay on the views; only the field references are dropped here.
    target.headerTV = null;
    target.editProfileBtn = null;
    target.airplaneModeBtn = null;
    target.contactBtn = null;
    target.editProfileTV = null;
    target.airplaneModeTV = null;
    target.contactTV = null;
    target.logoutTV = null;
    target.backImageView = null;
  }
}
