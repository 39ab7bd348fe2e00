/*
 * Connects the four views of a group pager page to a GroupListAdapter. bind finds group_container,
 * group_heading1, group_heading2 and pageDescription in the source and casts them into
 * rootGroupContainer, groupHeading1, groupHeading2 and txtPageDescription, and unbind nulls all
 * four. The target is the adapter itself, so each bind overwrites these fields with the views of
 * the page inflated most recently.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class GroupListAdapter$$ViewBinder<T extends GroupListAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, and the quoted field name appears in its message.
    view = finder.findRequiredView(source, R.id.group_container, "field 'rootGroupContainer'");
    target.rootGroupContainer = finder.castView(view, R.id.group_container, "field 'rootGroupContainer'");
    view = finder.findRequiredView(source, R.id.group_heading1, "field 'groupHeading1'");
    target.groupHeading1 = finder.castView(view, R.id.group_heading1, "field 'groupHeading1'");
    view = finder.findRequiredView(source, R.id.group_heading2, "field 'groupHeading2'");
    target.groupHeading2 = finder.castView(view, R.id.group_heading2, "field 'groupHeading2'");
    view = finder.findRequiredView(source, R.id.pageDescription, "field 'txtPageDescription'");
    target.txtPageDescription = finder.castView(view, R.id.pageDescription, "field 'txtPageDescription'");
  }

  @Override public void unbind(T target) {
    target.rootGroupContainer = null;
    target.groupHeading1 = null;
    target.groupHeading2 = null;
    target.txtPageDescription = null;
  }
}
