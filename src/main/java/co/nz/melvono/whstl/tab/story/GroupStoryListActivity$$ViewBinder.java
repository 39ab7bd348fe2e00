/*
 * Binds the view with id gridGroupStories to the target's gridStoryView field and clears that
 * field on unbind.
 */
package co.nz.melvono.whstl.tab.story;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class GroupStoryListActivity$$ViewBinder<T extends GroupStoryListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridGroupStories, "field 'gridStoryView'");
    // The cast target is GridView, the type of the gridStoryView field.
    target.gridStoryView = finder.castView(view, R.id.gridGroupStories, "field 'gridStoryView'");
  }

  @Override public void unbind(T target) {
    target.gridStoryView = null;
  }
}
