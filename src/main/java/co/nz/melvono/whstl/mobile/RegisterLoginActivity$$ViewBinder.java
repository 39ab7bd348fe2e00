/*
 * Binds the five views that RegisterLoginActivity's layout must contain to its fields, and
 * releases them again. bind looks up each id in the source with findRequiredView, casts the view
 * to the field's type with castView, and stores it on the target. The quoted field name is only
 * used to describe the field if the lookup or cast fails. unbind nulls every field so the activity
 * no longer holds references to its views.
 */
package co.nz.melvono.whstl.mobile;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

// Generated code from Butter Knife. Do not modify!
public class RegisterLoginActivity$$ViewBinder<T extends RegisterLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, so a layout without one of these ids fails here rather than leaving a
    // null field for onCreate to trip over.
    view = finder.findRequiredView(source, R.id.layoutTop, "field 'mRelativeLayoutTop'");
    target.mRelativeLayoutTop = finder.castView(view, R.id.layoutTop, "field 'mRelativeLayoutTop'");
    view = finder.findRequiredView(source, R.id.layoutBottom, "field 'mRelativeLayoutBottom'");
    target.mRelativeLayoutBottom = finder.castView(view, R.id.layoutBottom, "field 'mRelativeLayoutBottom'");
    view = finder.findRequiredView(source, R.id.regText, "field 'regText'");
    target.regText = finder.castView(view, R.id.regText, "field 'regText'");
    view = finder.findRequiredView(source, R.id.loginTxt, "field 'loginTxt'");
    target.loginTxt = finder.castView(view, R.id.loginTxt, "field 'loginTxt'");
    view = finder.findRequiredView(source, R.id.intro, "field 'introText'");
    target.introText = finder.castView(view, R.id.intro, "field 'introText'");
  }

  @Override public void unbind(T target) {
    target.mRelativeLayoutTop = null;
    target.mRelativeLayoutBottom = null;
    target.regText = null;
    target.loginTxt = null;
    target.introText = null;
  }
}
