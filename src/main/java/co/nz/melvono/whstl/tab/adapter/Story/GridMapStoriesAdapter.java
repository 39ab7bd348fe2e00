/*
 * Fills numbered grid cells for stories with a thumbnail, heading and distance, always using the
 * grid_map_stories layout. Each cell shows its one-based position, so the numbering follows list
 * order rather than any story field. Thumbnails come from Picasso when isOnline is true. Otherwise
 * they are decoded from a file saved under the app's files directory, in a folder named app_ plus
 * the story id.
 */
package co.nz.melvono.whstl.tab.adapter.Story;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * This is the custom Adapter class for populating the grid item
 */
public class GridMapStoriesAdapter extends BaseAdapter {

    private List<Story> storiesList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Fixed at construction; picks the image source for every cell.
     */
    private boolean isOnline;

    public GridMapStoriesAdapter(Context c, List<Story> stories, boolean isOnline){
        mContext = c;
        storiesList = stories;
        this.isOnline = isOnline;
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
        // Every item reports id 0, so callers must go by position or getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched again on every call, not only when a new cell is inflated.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if(convertView == null){

            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.grid_map_stories, null);
            holder.imageStory = (ImageView) convertView.findViewById(R.id.imageStory);
            holder.txtStory = (TextView) convertView.findViewById(R.id.txtStoryTitle);
            holder.txtStoryNumber = (TextView) convertView.findViewById(R.id.txtStoryNumber);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            Util.setSecondaryTextStyle(mContext, holder.txtStory);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Story story = storiesList.get(position);

        // The online branch loads from the thumbnail value; the offline branch treats that same
        // value as a saved file name.
        if (isOnline){
            Picasso.with(mContext)
                    .load(story.getThumbnail())
                    .into(holder.imageStory);
        }else{
            // A missing or unreadable file gives null, which clears the image.
            holder.imageStory.setImageBitmap(getImageBitmap(story.getStoryID(),storiesList.get(position).getThumbnail()));
        }
        // Position 0 shows "1"; the "" append makes this text rather than a resource id.
        holder.txtStoryNumber.setText((position+1)+"");
        holder.txtStory.setText(story.getHeading());
        // The distance arrives in kilometres and is shown in whole metres. For example, 0.12 shows "120m".
        holder.distance.setText(Math.round(story.getDistance() * 1000)+"m");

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

        private TextView txtStory;
        private TextView txtStoryNumber;
        private TextView distance;
        private ImageView imageStory;

    }
}
