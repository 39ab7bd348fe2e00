/*
 * Binds story comments to list rows, showing each commenter's name, the text and a short age such
 * as "5m". Only the signed-in user's own comments get an options button. That button opens a popup
 * built from the two-entry data list: the first entry leads to editComment and the second to
 * deleteComment. Each of these confirms in a dialog, shows the shared progress loader and calls
 * the REST service. A successful edit patches the bound comment in place. A successful delete
 * reloads the whole list through getAllComments and sends a local "COMMENT-DELETE" broadcast. The
 * constructor keeps the caller's list object itself, so those changes are seen by the caller too.
 */
package co.nz.melvono.whstl.tab.adapter.Story;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.APIResponse;
import co.nz.melvono.whstl.mobile.vo.story.Comment;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class CommentsListAdapter extends BaseAdapter {

    /**
     * Backs getCount, getItem and getView; the edit and reload callbacks change it in place and
     * then call notifyDataSetChanged.
     */
    private List<Comment> mCommentsList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private String mStoryId;
    /**
     * First assigned in getView when a row is inflated, not in the constructor; the email check in
     * getView and every REST call read it.
     */
    private SharedPreferenceManager mPreferenceManager;
    /**
     * Pattern getTime uses to format and reparse the current UTC time, which drops its
     * milliseconds.
     */
    private final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

    private final static String TITLE = "title";
    private final static String ICON = "icon";

    /**
     * Popup menu entries for SimpleAdapter, keyed by TITLE and ICON; the order they are added in
     * the constructor fixes the indices the popup's click switch tests.
     */
    private List<HashMap<String ,Object>> data = new ArrayList<HashMap<String, Object>>();
    /**
     * One loader shared by edit and delete; showProgressDialog replaces the reference and
     * dismissProgressDialog closes whichever one it last held.
     */
    private ProgressDialog progressDialog;

    public CommentsListAdapter(Context context, List<Comment> commentsList, String storyId){
        mContext = context;
        mCommentsList = commentsList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStoryId = storyId;
        // Index 0 must stay Edit and index 1 Delete, matching the cases in the popup's item click
        // listener.
        addItem("Edit post", R.drawable.edit_icon);
        addItem("Delete post", R.drawable.del_icon);
    }

    /**
     * Add an item data to the list
     * @param title is the string text to show
     * @param icon is the icon to show in the list
     */
    private void addItem(String title, int icon) {
        HashMap<String, Object> temp = new HashMap<String, Object>();
        temp.put(TITLE, title);
        temp.put(ICON, icon);
        data.add(temp);
    }

    @Override
    public int getCount() {
        return mCommentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must go by position or getItem rather than the id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only freshly inflated rows look up their views and apply text styles; recycled rows
        // reuse the ViewHolder stored in the tag.
        if(convertView == null){
            mPreferenceManager = new SharedPreferenceManager(mContext);
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.tab_list_comments_item, null);
            holder.txtCommentName = (TextView) convertView.findViewById(R.id.txtCommentName);
            if ("wpp".equals("safeguard"))
                Util.setHeaderTextStyle(mContext, holder.txtCommentName);
            holder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);
            holder.txtCommentTime = (TextView) convertView.findViewById(R.id.txtCommentTime);
            holder.commentEditBtn = (ImageView) convertView.findViewById(R.id.optionsBtn);
            holder.dividerView = convertView.findViewById(R.id.dividerView);
            Util.setSecondaryTextStyle(mContext, holder.txtComment);
            Util.setContentHeaderTextStyle(mContext, holder.txtCommentName);
            Util.setSecondaryTextStyle(mContext, holder.txtCommentTime);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Final so the click listeners below capture this row's comment and position as they were
        // at bind time.
        final Comment comment = mCommentsList.get(position);
        holder.txtCommentName.setText(comment.getFirstName()+" "+comment.getSurName());
        holder.txtComment.setText(comment.getText());
        // The last-modified value is handed to getTime, which treats it as seconds since the
        // epoch.
        holder.txtCommentTime.setText(getTime(comment.getIsoLastModified()));

        // The author's email is compared with the stored EMAIL preference, ignoring case; both
        // branches set visibility because a recycled row may still carry the other state.
        if(!comment.getCommentedByEmail().equalsIgnoreCase(mPreferenceManager.getStringData("EMAIL"))){
            holder.commentEditBtn.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.commentEditBtn.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.commentEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new popup and adapter are built on each tap, both over the shared data
                    // list.
                    final ListPopupWindow popupWindow = new ListPopupWindow(mContext);

                    ListAdapter adapter = new SimpleAdapter(
                            mContext,
                            data,
                            R.layout.popmenu_item,
                            new String[]{TITLE, ICON},
                            new int[]{android.R.id.text1, android.R.id.icon}
                    );

                    popupWindow.setAnchorView(view);
                    popupWindow.setAdapter(adapter);
                    // ListPopupWindow widths are in pixels.
                    popupWindow.setWidth(600);
                    popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition,
                                                long id) {
                            // Positions follow the order of the addItem calls in the constructor;
                            // any other index does nothing and leaves the popup open.
                            switch (itemPosition) {
                                case 0:
                                    // The success handler writes the new text back at this
                                    // bind-time position.
                                    editComment(position, comment.getCommentId(), comment.getText());
                                    popupWindow.dismiss();
                                    break;
                                case 1:
                                    deleteComment(comment.getCommentId());
                                    popupWindow.dismiss();
                                    break;
                            }
                        }
                    });

                    popupWindow.show();
                }
            });
        }


        return convertView;
    }

    /**
     * Displaying the edit comment view
     * @param position is the position of the comment in the list
     * @param commentId is the id of the comment
     * @param commentText is the text of the comment
     */
    private void editComment(final int position, final String commentId, String commentText){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = mLayoutInflater.inflate(R.layout.edit_comment_view, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText editComment = (EditText) dialogView.findViewById(R.id.comment);
        editComment.setText(commentText);
        // Puts the cursor at the end of the prefilled text.
        editComment.setSelection(editComment.getText().length());

        TextView updateComment = (TextView) dialogView.findViewById(R.id.updateComment);
        updateComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit dialog closes before the request is sent, so the loader is the only
                // feedback until a callback runs.
                alertDialog.dismiss();
                showProgressDialog();
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("comment_id", commentId);
                    // The text is trimmed here and again on success, so the list shows the same
                    // text that was sent.
                    jsonObj.put("comment", editComment.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObj.toString();
                TypedInput body = null;
                try {
                    // Every Java platform must support UTF-8, so this catch is not reached and
                    // body is always set.
                    body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                RestClient.getInstance(mContext).getCommonService(mPreferenceManager).editComment(body, new Callback<APIResponse>() {
                    @Override
                    public void success(APIResponse response, Response response2) {
                        dismissProgressDialog();
                        // A null response gives the generic server-error toast, while a response
                        // with success false shows the server's own message.
                        if(response != null){
                            if(response.getSuccess()) {
                                // Only the text changes locally; other fields, such as the
                                // modified time, keep their old values until the list is reloaded.
                                mCommentsList.get(position).setText(editComment.getText().toString().trim());
                                notifyDataSetChanged();
                            }else {
                                Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissProgressDialog();
                        // Any exception while reading the error body, or from apiError being null,
                        // falls to the catch, which shows the generic server error.
                        try {
                            APIError apiError = (APIError) error.getBodyAs(APIError.class);
                            if (apiError.getMessage() != null)
                                Toast.makeText(mContext, mContext.getString(R.string.oops)+" "+apiError.getMessage(), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Cancel only closes the dialog; no request is made.
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cencel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Get all the comments
     */
    private void getAllComments(){
        // On success the shared list is cleared and refilled rather than replaced, so the caller
        // holding the same list object sees the new contents.
        RestClient.getInstance(mContext).getCommonService(mPreferenceManager).getStoryComments(mStoryId, new Callback<List<Comment>>() {
            @Override
            public void success(List<Comment> comments, Response response) {
                mCommentsList.clear();
                mCommentsList.addAll(comments);
                notifyDataSetChanged();

                // Listeners for COMMENT-DELETE learn that the comments changed; the only caller of
                // getAllComments is deleteComment's success handler, so this fires only after a
                // delete.
                Intent intent = new Intent("COMMENT-DELETE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list still holds the deleted comment and no broadcast is sent.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Displaying the delete comment view
     * @param commentId is the id to delete the comment
     */
    private void deleteComment(final String commentId){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = mLayoutInflater.inflate(R.layout.delete_alert_view, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView deleteView = (TextView) dialogView.findViewById(R.id.deleteComment);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();

                showProgressDialog();
                RestClient.getInstance(mContext).getCommonService(mPreferenceManager).deleteComment(commentId, new Callback<APIResponse>() {
                    @Override
                    public void success(APIResponse apiResponse, Response response) {
                        dismissProgressDialog();
                        // The list is fetched again instead of removing the item locally, so the
                        // count and order come from the server.
                        getAllComments();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed delete only closes the loader; the list is left as it was and
                        // no message is shown.
                        dismissProgressDialog();
                    }
                });
            }
        });

        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cencel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Get how long ago the given time (in seconds, UTC) was, as a short text like "5m"
     */
    private String getTime(long lastModifiedTime){
        // A new formatter on each call, set to UTC, turns now into text and back, which yields the
        // current instant cut to whole seconds.
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDate = sdf.format(new Date());
        String duration = "";
        try {
            Date now = sdf.parse(currentDate);

            // lastModifiedTime is in seconds, so it is scaled to milliseconds before subtracting.
            long diff = now.getTime() - (lastModifiedTime*1000);
            // Hours, seconds and minutes all come from the unclamped diff by integer division,
            // which rounds toward zero.
            long diffHours = diff / (60 * 60 * 1000);
            long diffSeconds = diff / 1000;
            long diffMinutes = diffSeconds / 60;
            // A time in the future gives a negative count; only the seconds value is clamped, and
            // since it then falls below 60 the result is "0s".
            if(diffSeconds < 0)
                diffSeconds = 0;
            // Each branch picks the largest unit still under its limit. For 3,700 seconds
            // diffMinutes is 61 and diffHours is 1, giving "1h". For 90,000 seconds diffHours is
            // 25, giving "1d".
            if (diffSeconds<60){
                duration = diffSeconds+"s";
            }else if(diffSeconds>=60 && diffMinutes<60){
                duration = diffMinutes+"m";
            }else if(diffMinutes>=60 && diffHours<24){
                duration = diffHours+"h";
            }else if(diffHours>=24){
                duration = diffHours/24+"d";
            }
        } catch (Exception e) {
            // If parsing fails, duration stays empty and the row shows no time.
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * Showing the progress loader
     */
    private void showProgressDialog(){
        try {
            // Any exception while showing is swallowed, leaving progressDialog at its previous
            // value.
            progressDialog = ProgressDialog.show(mContext, "",
                    "Please wait...");
        } catch (Exception e) {
        }
    }

    /**
     * Dismissing and hide the progress loader
     */
    private void dismissProgressDialog(){
        try {
            // The null and isShowing checks let every callback call this even when showing failed
            // or the loader is already closed.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Grouping the items for better performance
     */
    private static class ViewHolder {

        private TextView txtCommentName;
        private TextView txtComment;
        private TextView txtCommentTime;
        /**
         * Made visible only on rows for the signed-in user's own comments.
         */
        private ImageView commentEditBtn;
        private View dividerView;

    }
}
