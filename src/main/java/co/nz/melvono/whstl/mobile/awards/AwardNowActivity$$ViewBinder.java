/*
 * Binds the five widgets of the award screen into AwardNowActivity's fields and clears them again.
 * bind looks up each view by its layout id in the source, fails with the quoted field name if the
 * id is missing, casts the view to the field's type and stores it. unbind nulls the same fields so
 * the activity stops holding its views.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class AwardNowActivity$$ViewBinder<T extends AwardNowActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerTV'");
    target.headerTV = finder.castView(view, R.id.headerText, "field 'headerTV'");
    view = finder.findRequiredView(source, R.id.question, "field 'questionTextView'");
    target.questionTextView = finder.castView(view, R.id.question, "field 'questionTextView'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'grid'");
    target.grid = finder.castView(view, R.id.gridView, "field 'grid'");
    view = finder.findRequiredView(source, R.id.reward_now, "field 'rewardNow'");
    target.rewardNow = finder.castView(view, R.id.reward_now, "field 'rewardNow'");
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment, "field 'comment'");
  }

  /**
   * Mirrors bind field for field, so a field added to one needs the matching line in the other.
   */
  @Override public void unbind(T target) {
    target.headerTV = null;
    target.questionTextView = null;
    target.grid = null;
    target.rewardNow = null;
    target.comment = null;
  }
}
