/*
 * Connects CommentsActivity's four view fields to the views with matching IDs in the given source,
 * and releases them again on unbind.
 */
package co.nz.melvono.whstl.mobile.story;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class CommentsActivity$$ViewBinder<T extends CommentsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the ID is absent, naming the field in its message, and castView
    // converts the found View to the field's type.
    view = finder.findRequiredView(source, R.id.listViewComments, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listViewComments, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.editComment, "field 'editComment'");
    target.editComment = finder.castView(view, R.id.editComment, "field 'editComment'");
    view = finder.findRequiredView(source, R.id.btnPostComment, "field 'btnPostComment'");
    target.btnPostComment = finder.castView(view, R.id.btnPostComment, "field 'btnPostComment'");
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.headerText, "field 'headerText'");
  }

  /**
   * Clearing the fields drops the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.editComment = null;
    target.btnPostComment = null;
    target.headerText = null;
  }
}
