/*
 * Connects the five text views of a reward row to MyRewardsAdapter.ViewHolder. bind finds company,
 * user, date, points and message by id in the source and casts each into the field of the same
 * name, and unbind sets all five to null. The quoted field names appear in the error that
 * findRequiredView raises when an id is missing.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class MyRewardsAdapter$ViewHolder$$ViewBinder<T extends MyRewardsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.company, "field 'company'");
    target.company = finder.castView(view, R.id.company, "field 'company'");
    view = finder.findRequiredView(source, R.id.user, "field 'user'");
    target.user = finder.castView(view, R.id.user, "field 'user'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.points, "field 'points'");
    target.points = finder.castView(view, R.id.points, "field 'points'");
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
  }

  @Override public void unbind(T target) {
    target.company = null;
    target.user = null;
    target.date = null;
    target.points = null;
    target.message = null;
  }
}
