/*
 * Connects the comments screen's eight view fields to the views in its layout and releases them.
 * bind finds each view by id in the source and casts it to the field's declared type. Every lookup
 * is required, so a missing id fails binding with the field name in the message. unbind sets all
 * eight fields back to null so the activity stops referencing views after they are released.
 */
package co.nz.melvono.whstl.tab.story;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class CommentsActivity$$ViewBinder<T extends CommentsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listViewComments, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.listViewComments, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.editComment, "field 'editComment'");
        target.editComment = finder.castView(view, R.id.editComment, "field 'editComment'");
        view = finder.findRequiredView(source, R.id.btnPostComment, "field 'btnPostComment'");
        target.btnPostComment = finder.castView(view, R.id.btnPostComment, "field 'btnPostComment'");
        view = finder.findRequiredView(source, R.id.gridCommentsStories, "field 'gridStories'");
        target.gridStories = finder.castView(view, R.id.gridCommentsStories, "field 'gridStories'");
        // The resource id and the field name are spelled differently. Binding goes by the id,
        // which must match the layout, and the field name only appears in error messages.
        view = finder.findRequiredView(source, R.id.txtCommnetsCount, "field 'txtCommentsCount'");
        target.txtCommentsCount = finder.castView(view, R.id.txtCommnetsCount, "field 'txtCommentsCount'");
        view = finder.findRequiredView(source, R.id.txtViewLess, "field 'txtViewLess'");
        target.txtViewLess = finder.castView(view, R.id.txtViewLess, "field 'txtViewLess'");
        view = finder.findRequiredView(source, R.id.layoutViewComments, "field 'layoutViewComments'");
        target.layoutViewComments = finder.castView(view, R.id.layoutViewComments, "field 'layoutViewComments'");
        view = finder.findRequiredView(source, R.id.txtNoComments, "field 'txtNoComments'");
        target.txtNoComments = finder.castView(view, R.id.txtNoComments, "field 'txtNoComments'");
    }

    /**
     * This must null the same fields that bind sets; a field added to bind but not here keeps its
     * view referenced.
     */
    @Override public void unbind(T target) {
        target.mListView = null;
        target.editComment = null;
        target.btnPostComment = null;
        target.gridStories = null;
        target.txtCommentsCount = null;
        target.txtViewLess = null;
        target.layoutViewComments = null;
        target.txtNoComments = null;
    }
}
