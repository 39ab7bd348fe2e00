/*
 * Connects the three views of a user row to a UsersListAdapter ViewHolder. bind looks up company,
 * user and reward by id, fails when any is absent, and casts each to its field's type. unbind sets
 * the same three fields back to null so the holder drops its view references.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class UsersListAdapter$ViewHolder$$ViewBinder<T extends UsersListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name appears in the error raised when the view is missing or has the
        // wrong type.
        view = finder.findRequiredView(source, R.id.company, "field 'company'");
        target.company = finder.castView(view, R.id.company, "field 'company'");
        view = finder.findRequiredView(source, R.id.user, "field 'user'");
        target.user = finder.castView(view, R.id.user, "field 'user'");
        view = finder.findRequiredView(source, R.id.reward, "field 'rewardButton'");
        target.rewardButton = finder.castView(view, R.id.reward, "field 'rewardButton'");
    }

    @Override public void unbind(T target) {
        target.company = null;
        target.user = null;
        target.rewardButton = null;
    }
}
