/*
 * Wires the network error screen's views into the activity's fields and releases them again. bind
 * looks up each view by id in the source and casts it to the field's type. Four lookups are
 * required and fail with the field name if the id is absent, while backIcon may be missing. unbind
 * nulls every field so the activity stops holding the views.
 */
package co.nz.melvono.whstl.tab.network;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class TabNetworkErrorActivity$$ViewBinder<T extends TabNetworkErrorActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.opps, "field 'mheader'");
        target.mheader = finder.castView(view, R.id.opps, "field 'mheader'");
        view = finder.findRequiredView(source, R.id.no_conn, "field 'noConnView'");
        target.noConnView = finder.castView(view, R.id.no_conn, "field 'noConnView'");
        view = finder.findRequiredView(source, R.id.no_conn_msg, "field 'errorMessageView'");
        target.errorMessageView = finder.castView(view, R.id.no_conn_msg, "field 'errorMessageView'");
        view = finder.findRequiredView(source, R.id.viewOfflineStory, "field 'viewOfflineStory'");
        target.viewOfflineStory = finder.castView(view, R.id.viewOfflineStory, "field 'viewOfflineStory'");
        // Unlike the four lookups above, a layout without backIcon passes here and leaves a null,
        // which the activity checks before use.
        view = finder.findOptionalView(source, R.id.backIcon, null);
        target.backIcon = finder.castView(view, R.id.backIcon, "field 'backIcon'");
    }

    @Override public void unbind(T target) {
        target.mheader = null;
        target.noConnView = null;
        target.errorMessageView = null;
        target.viewOfflineStory = null;
        target.backIcon = null;
    }
}
