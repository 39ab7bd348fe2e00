/*
 * Fills a grid with one cell per story, showing its thumbnail, heading, like count and a filled or
 * outlined like icon. Cells are recycled through a ViewHolder kept in each view's tag, and every
 * field is set again on each getView so a reused cell shows nothing of its earlier story. The cell
 * layout id comes from the caller and must contain imageStory, txtStoryTitle, likeCount and
 * likeIcon.
 */
package co.nz.melvono.whstl.mobile.adapter.Story;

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

public class GridGroupStoryListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Story> storiesList;
    private LayoutInflater mLayoutInflater;
    private boolean isOnline;
    /**
     * Layout resource id inflated for each new cell.
     */
    private int layout;

    public GridGroupStoryListAdapter(Context c, List<Story> stories, boolean isOnline, int layout) {
        super();
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new cell is inflated and its four child lookups are cached once; the secondary text
        // style is applied only here because a recycled cell keeps it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(layout, null);
            holder.imageStory = (ImageView) convertView.findViewById(R.id.imageStory);
            holder.txtStory = (TextView) convertView.findViewById(R.id.txtStoryTitle);
            holder.likeCount = (TextView) convertView.findViewById(R.id.likeCount);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
            Util.setSecondaryTextStyle(mContext, holder.txtStory);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Online, the thumbnail is a URL for Picasso; offline, it is a file name inside the folder
        // named by the story's getStoryID.
        if (isOnline) {
            Picasso.with(mContext).load(storiesList.get(position).getThumbnail())
                    .into(holder.imageStory);
        }else{
            holder.imageStory.setImageBitmap(getImageBitmap(storiesList.get(position).getStoryID(), storiesList.get(position).getThumbnail()));
        }

        Story story = storiesList.get(position);
        holder.txtStory.setText(story.getHeading());
        // Concatenation turns the count into its decimal text, e.g. 12 becomes "12".
        holder.likeCount.setText(story.getLikesCount() + "");
        if (story.isLiked()) {
            // The theme-taking getDrawable exists from API 21 (Lollipop), and older versions use
            // the single-argument form. Both branches set an icon, so a recycled cell never keeps
            // the previous story's like state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.liked_white, mContext.getApplicationContext().getTheme()));
            }else {
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.liked_white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_outer_white, mContext.getApplicationContext().getTheme()));
            }else {
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_outer_white));
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imageStory;
        private ImageView likeIcon;
        private TextView txtStory;
        private TextView likeCount;
    }

    /**
     * Reads filesDir/app_<storyId>/<imageName>, returning null when the file is missing or cannot
     * be decoded.
     */
    private Bitmap getImageBitmap(String storyId, String imageName) {
        Bitmap bitmap = null;
        try {
            File f = new File(mContext.getFilesDir().getAbsolutePath() + "/app_" + storyId, imageName);
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
