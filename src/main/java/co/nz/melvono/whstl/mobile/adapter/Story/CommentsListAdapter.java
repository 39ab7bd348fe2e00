/*
 * Shows a story's comments in a list and lets the signed-in user edit or delete their own. getView
 * binds each Comment to a recycled row. When the comment's email matches the stored "EMAIL"
 * preference, it also shows an options button that opens a two-entry popup built from data.
 * Editing sends JSON to the service and patches the local list on success; deleting calls the
 * service and then reloads all comments for mStoryId, replacing the contents of the shared list
 * and broadcasting "COMMENT-DELETE". One progressDialog field is shown before each request and
 * dismissed from its callbacks.
 */
package co.nz.melvono.whstl.mobile.adapter.Story;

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

    private Context mContext;
    /**
     * Owned by the caller and changed in place by edits and reloads, so the caller's reference
     * sees the same contents the adapter shows.
     */
    private List<Comment> mCommentsList;
    private LayoutInflater mLayoutInflater;
    /**
     * Has no millisecond field, so the format and parse round trip in getTime truncates the
     * current time to whole seconds.
     */
    private final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The email check in getView and every service call made by edit, delete and reload read this
     * field.
     */
    private SharedPreferenceManager mPreferenceManager;
    private String mStoryId;
    private ProgressDialog progressDialog;
    /**
     * Rows of the popup menu, each a map from TITLE and ICON to a label and drawable; their order
     * must match the switch in the item click handler.
     */
    private List<HashMap<String, Object>> data = new ArrayList<>();
    private static final String TITLE = "title";
    private static final String ICON = "icon";
    public CommentsListAdapter(Context context, List<Comment> commentList, String storyId)
    {
        mContext = context;
        mCommentsList = commentList;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStoryId = storyId;
        // Added in this order so popup position 0 edits and position 1 deletes.
        addItem("Edit post", R.drawable.edit_icon);
        addItem("Delete post",R.drawable.del_icon);
    }
    private void addItem(final String title,int icon) {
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
    public Object getItem(int i) {
        return mCommentsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        // Only a fresh row builds a holder, looks up its views and applies text styles; a recycled
        // row reuses the holder stored as its tag.
        if(view == null)
        {
            // Assigned here rather than in the constructor, so it exists only after the first row
            // has been inflated; every later use depends on that having happened.
            mPreferenceManager = new SharedPreferenceManager(mContext);
            holder = new ViewHolder();
            // With a null parent, the layout parameters of the row's XML root are not applied.
            view = mLayoutInflater.inflate(R.layout.list_comments_item, null);
            holder.txtCommentName = (TextView)view.findViewById(R.id.txtCommentName);
            holder.txtComment = (TextView)view.findViewById(R.id.txtComment);
            holder.txtCommentTime = (TextView)view.findViewById(R.id.txtCommentTime);
            holder.commentEditBtn = (ImageView)view.findViewById(R.id.optionsBtn);
            holder.dividerView = view.findViewById(R.id.dividerView);
            Util.setSecondaryTextStyle(mContext,holder.txtComment);
            Util.setContentHeaderTextStyle(mContext,holder.txtCommentName);
            if("wpp".equals("safeguard"))
                Util.setHeaderTextStyle(mContext,holder.txtCommentName);
            Util.setSecondaryTextStyle(mContext,holder.txtCommentTime);
            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }
        final Comment comment = mCommentsList.get(position);

        holder.txtCommentName.setText(comment.getFirstName()+" "+comment.getSurName());
        holder.txtComment.setText(comment.getText());
        // The stored value is treated as seconds since the epoch; getTime turns it into a short
        // age label.
        holder.txtCommentTime.setText(getTime(comment.getIsoLastModified()));
        // The author email is compared with the stored "EMAIL" value ignoring case. On a mismatch
        // the button and divider are set to GONE, which also hides them on a recycled row that
        // showed them before.
        if(comment.getCommentedByEmail().equalsIgnoreCase(mPreferenceManager.getStringData("EMAIL")))
        {
            holder.commentEditBtn.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so it captures this row's position and comment
            // rather than those of the row the view was recycled from.
            holder.commentEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
                    // The width is given in pixels.
                    popupWindow.setWidth(600);
                    popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                            // pos indexes data, so 0 opens the edit dialog and 1 the delete
                            // confirmation; any other value does nothing and leaves the popup
                            // open.
                            switch (pos) {
                                case 0:
                                    editComment(position,comment.getCommentId(), comment.getText());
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
        else {
            holder.commentEditBtn.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }
        return view;
    }
    public void showPopup(View anchor){

    }
    /**
     * Opens a dialog prefilled with the old text, with the cursor placed after it. Update sends
     * comment_id and the trimmed comment as a UTF-8 JSON body. On success it writes the same
     * trimmed text into the list entry at position and refreshes the list. The position is the one
     * captured at bind time, so it must still index the same comment when the reply arrives.
     */
    private void editComment(final int position, final String commentId, String oldComment)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = mLayoutInflater.inflate(R.layout.edit_comment_view, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();
        final EditText editComment = (EditText)dialogView.findViewById(R.id.comment);
        editComment.setText(oldComment);
        editComment.setSelection(editComment.getText().length());
        TextView updateComment = (TextView)dialogView.findViewById(R.id.updateComment);
        updateComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, but its EditText is read again in the success
                // callback to update the local entry.
                alertDialog.dismiss();
                showProgressDialog();
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("comment_id",commentId);
                    jsonObj.put("comment",editComment.getText().toString().trim());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String json = jsonObj.toString();
                TypedInput in = null;
                try {
                    in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                RestClient.getInstance(mContext).getCommonService(mPreferenceManager).editComment(in, new Callback<APIResponse>() {
                    @Override
                    public void success(APIResponse apiResponse, Response response) {
                        dismissProgressDialog();
                        // A null body is reported as a server error, and a body with success false
                        // shows the server's own message; only success true changes the list.
                        if(null != apiResponse)
                        {
                            if(apiResponse.getSuccess())
                            {
                                mCommentsList.get(position).setText(editComment.getText().toString().trim());
                                notifyDataSetChanged();
                            }
                            else {
                                Toast.makeText(mContext,apiResponse.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }
                        else{
                            Toast.makeText(mContext,mContext.getResources().getString(R.string.server_error),Toast.LENGTH_LONG).show();

                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        dismissProgressDialog();
                        try {
                            // Reads the error body as APIError. Any exception while reading it or
                            // its message falls through to the generic server error toast.
                            APIError apiError = (APIError) error.getBodyAs(APIError.class);
                            if (apiError.getMessage() != null)
                                Toast.makeText(mContext, mContext.getString(R.string.oops) + " " + apiError.getMessage(), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                        catch(Exception e)
                        {
                            Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        });
        TextView cancelBtn = (TextView)dialogView.findViewById(R.id.cencel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * Reloads every comment of mStoryId and replaces the list contents rather than the reference,
     * then refreshes the list and sends "COMMENT-DELETE" to local receivers. Its only caller is
     * the delete success handler, which is why the broadcast carries that name.
     */
    private void getAllComments()
    {
        RestClient.getInstance(mContext).getCommonService(mPreferenceManager).getStoryComments(mStoryId, new Callback<List<Comment>>() {
            @Override
            public void success(List<Comment> commentsList, Response response) {
                // Clearing and refilling keeps the caller's list object showing the server's
                // current comments.
                mCommentsList.clear();
                mCommentsList.addAll(commentsList);
                notifyDataSetChanged();
                Intent intent = new Intent("COMMENT-DELETE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                try {
                    APIError apiError = (APIError) error.getBodyAs(APIError.class);
                    if (apiError.getMessage() != null)
                        Toast.makeText(mContext, mContext.getString(R.string.oops) + " " + apiError.getMessage(), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
                catch(Exception e)
                {
                    Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
    /**
     * Asks for confirmation first, and Cancel only closes the dialog. Confirming shows progress,
     * asks the service to delete the comment and starts a full reload when a reply reaches
     * success. The success handler ignores the response body. Failure dismisses the progress
     * dialog without any message.
     */
    private void deleteComment(final String commentId)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = mLayoutInflater.inflate(R.layout.delete_alert_view, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView deleteView = (TextView)dialogView.findViewById(R.id.deleteComment);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                showProgressDialog();
                RestClient.getInstance(mContext).getCommonService(mPreferenceManager).deleteComment(commentId, new Callback<APIResponse>() {
                    @Override
                    public void success(APIResponse apiResponse, Response response) {
                        // The reload runs asynchronously, so the progress dialog closes at once
                        // rather than after the fresh list arrives.
                        getAllComments();
                        dismissProgressDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissProgressDialog();
                    }
                });
            }
        });
        TextView cancelBtn = (TextView)dialogView.findViewById(R.id.cencel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                }
        });
        alertDialog.show();
    }

    /**
     * Returns a compact age such as "45s", "12m", "3h" or "2d" for a time given in seconds since
     * the epoch. For example, 5,400 seconds ago gives diffMinutes 90 and diffHours 1, so the
     * result is "1h". 200,000 seconds ago gives diffHours 55 and, by integer division, "2d". If
     * parsing throws, the empty string is returned.
     */
    private String getTime(long updatedTime)
    {
        SimpleDateFormat s = new SimpleDateFormat(DATEFORMAT);
        // Formatting and parsing in the same zone gives back the same instant, so the zone choice
        // does not shift the comparison.
        s.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDate = s.format(new Date());
        String timeSpan = "";
        try {
            Date now = s.parse(currentDate);
            long diff = now.getTime() -  updatedTime * 1000;
            long diffSeconds = (diff / 1000);
            long diffHours = diffSeconds / 3600;
            long diffMinutes = diffSeconds / 60;
            // A future timestamp gives a negative difference, which is clamped to 0 and shows
            // "0s". The minutes and hours were computed before the clamp, but in that case they
            // are never reached.
            if (diffSeconds < 0)
                diffSeconds = 0;
            if ((diffSeconds) < 60) {

                timeSpan = (diffSeconds) + "s";

            } else if (diffSeconds >= 60 && diffMinutes < 60) {
                timeSpan = diffMinutes + "m";

            } else if (diffMinutes >= 60 && diffHours < 24) {
                timeSpan = diffHours + "h";

            } else if (diffHours >= 24) {
                timeSpan = (diffHours / 24) + "d";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return timeSpan;
    }
    /**
     * An exception while showing is swallowed, and progressDialog then keeps whatever dialog it
     * held before.
     */
    private void showProgressDialog()
    {
        try {
            progressDialog = ProgressDialog.show(mContext, "","Please wait...");
        }catch(Exception e){}
    }
    /**
     * Does nothing when no dialog was ever created or it is already hidden, and any exception from
     * dismiss is swallowed.
     */
    private void dismissProgressDialog()
    {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }catch(Exception e){}
    }
    /**
     * Holds a row's views in its tag so that binding a recycled row needs no findViewById calls.
     */
    private static class ViewHolder {
        private TextView txtCommentName;
        private TextView txtComment;
        private TextView txtCommentTime;
        private ImageView commentEditBtn;
        private View dividerView;
    }
}
