/*
 * Connects GroupFiltersActivity's seven annotated view fields to the views of a layout and clears
 * them again. bind looks up each view by resource id in source, casts it to the field's type and
 * stores it on target. unbind sets the same fields back to null, so bind must run after the layout
 * is set.
 */
package co.nz.melvono.whstl.mobile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class GroupFiltersActivity$$ViewBinder<T extends GroupFiltersActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, quoting the field description, when the id is not in source, so
    // binding stops at the first missing view. castView likewise fails if the view is not of the
    // field's type.
    view = finder.findRequiredView(source, R.id.groupListRecyclerView, "field 'groupListRecyclerView'");
    target.groupListRecyclerView = finder.castView(view, R.id.groupListRecyclerView, "field 'groupListRecyclerView'");
    view = finder.findRequiredView(source, R.id.selectTopicsHeading, "field 'txtTopicsHeading'");
    target.txtTopicsHeading = finder.castView(view, R.id.selectTopicsHeading, "field 'txtTopicsHeading'");
    view = finder.findRequiredView(source, R.id.backIcon, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.backIcon, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.toggleBtn, "field 'toggleDownload'");
    target.toggleDownload = finder.castView(view, R.id.toggleBtn, "field 'toggleDownload'");
    view = finder.findRequiredView(source, R.id.downloadNow, "field 'downloadStoryBtn'");
    target.downloadStoryBtn = finder.castView(view, R.id.downloadNow, "field 'downloadStoryBtn'");
    view = finder.findRequiredView(source, R.id.txtContentDate, "field 'txtContentDate'");
    target.txtContentDate = finder.castView(view, R.id.txtContentDate, "field 'txtContentDate'");
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.headerText, "field 'headerText'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the activity's references to the views, so any later use of these
    // fields hits null.
    target.groupListRecyclerView = null;
    target.txtTopicsHeading = null;
    target.backImage = null;
    target.toggleDownload = null;
    target.downloadStoryBtn = null;
    target.txtContentDate = null;
    target.headerText = null;
  }
}
