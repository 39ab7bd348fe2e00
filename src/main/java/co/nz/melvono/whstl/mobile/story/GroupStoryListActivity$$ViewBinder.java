/*
 * Copies four views of the story-grid layout into the activity's fields and clears them again.
 * bind uses findRequiredView to find each id, reporting the quoted field description when a view
 * is missing. castView then gives each view its field's type. unbind nulls the same four fields,
 * including mTextView2, whose visibility the activity checks when it builds its title.
 */
package co.nz.melvono.whstl.mobile.story;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class GroupStoryListActivity$$ViewBinder<T extends GroupStoryListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridGroupStories, "field 'gridStoryView'");
    target.gridStoryView = finder.castView(view, R.id.gridGroupStories, "field 'gridStoryView'");
    view = finder.findRequiredView(source, R.id.layoutTop, "field 'mRelativeLayoutTop'");
    target.mRelativeLayoutTop = finder.castView(view, R.id.layoutTop, "field 'mRelativeLayoutTop'");
    view = finder.findRequiredView(source, R.id.imageBack, "field 'imageBack'");
    target.imageBack = finder.castView(view, R.id.imageBack, "field 'imageBack'");
    view = finder.findRequiredView(source, R.id.mTextView2, "field 'mTextView2'");
    target.mTextView2 = finder.castView(view, R.id.mTextView2, "field 'mTextView2'");
  }

  @Override public void unbind(T target) {
    target.gridStoryView = null;
    target.mRelativeLayoutTop = null;
    target.imageBack = null;
    target.mTextView2 = null;
  }
}
