/*
 * Fills grid cells for a list of stories with a thumbnail, heading and like count, using a layout
 * resource chosen by the caller. When isOnline is true, Picasso loads the thumbnail from the
 * story's thumbnail value. Otherwise that value is used as a file name inside the app's files
 * directory, under a folder named app_ plus the story id, and the file is decoded directly. The
 * like icon switches between a filled and an outlined drawable depending on whether the story is
 * liked.
 */
package co.nz.melvono.whstl.tab.adapter.Story;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * This is the custom Adapter class for populating the group stories
 */
public class GridGroupStoryListAdapter extends BaseAdapter {

    private List<Story> storiesList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Fixed at construction; picks the image source for every cell.
     */
    private boolean isOnline;
    /**
     * Layout resource inflated for new cells; it must contain imageStory, txtStoryTitle, likeCount
     * and likeIcon, since the holder reads them without null checks.
     */
    private int layout;

    public GridGroupStoryListAdapter(Context c, List<Story> stories, boolean isOnline, int layout){
        mContext = c;
        storiesList = stories;
        this.isOnline = isOnline;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return storiesList.size();
    }

    @Override
    public Object getItem(int position) {
        return storiesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched again on every call, not only when a new cell is inflated.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if(convertView == null){

            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(layout, null);
            holder.imageStory = (ImageView) convertView.findViewById(R.id.imageStory);
            holder.txtStory = (TextView) convertView.findViewById(R.id.txtStoryTitle);
            holder.likeCount = (TextView) convertView.findViewById(R.id.likeCount);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
            Util.setSecondaryTextStyle(mContext, holder.txtStory);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)convertView.getTag();
        }



        if (isOnline){
            Picasso.with(mContext)
                    .load(storiesList.get(position).getThumbnail())
                    .into(holder.imageStory);
        }else{
            // Decodes the saved file on each bind; a missing or unreadable file gives null, which
            // clears the image.
            holder.imageStory.setImageBitmap(getImageBitmap(storiesList.get(position).getStoryID(),storiesList.get(position).getThumbnail()));
        }

        Story story = storiesList.get(position);
        holder.txtStory.setText(story.getHeading());
        // Appending "" makes the count text; an int passed alone would be taken as a string
        // resource id.
        holder.likeCount.setText(story.getLikesCount() + "");
        // Both branches set an icon because a recycled cell may still show the other one.
        if (story.isLiked()) {
            // The getDrawable overload that takes a theme exists from Lollipop on; older versions
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.liked_white, mContext.getApplicationContext().getTheme()));
            } else {
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.liked_white));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_outer_white, mContext.getApplicationContext().getTheme()));
            } else {
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_outer_white));
            }
        }

        return convertView;
    }

    /**
     * This method returns the internally saved bitmap image
     */
    private Bitmap getImageBitmap(String id, String imageName){
        Bitmap bmp = null;
        try {
            // The path is the files directory, then app_ plus the story id, then the thumbnail
            // value as the file name.
            File file = new File(mContext.getFilesDir().getAbsolutePath()+"/app_"+id, imageName);
            FileInputStream in = new FileInputStream(file);
            bmp = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            // Any IOException, including a missing file, leaves bmp null for the caller.
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Grouping the items for better performance
     */
    private static class ViewHolder {

        private TextView txtStory, likeCount;
        private ImageView imageStory, likeIcon;

    }
}
