/*
 * Feeds a grid with square image tiles, one per GalleryContent item. getView reuses an ImageView
 * when one is recycled and applies a frame background. When online, it loads the item's image
 * through Picasso. When offline, it decodes a file named by the item from the story's folder under
 * the app's files directory. Every tile is center-cropped and sized mImageWidth by mImageWidth.
 */
package co.nz.melvono.whstl.mobile.adapter.Story;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.vo.story.GalleryContent;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryGridAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<GalleryContent> mGalleryContentList = new ArrayList<GalleryContent>();
    private int mImageWidth;
    private boolean isOnline;
    private String storyId;
    public GalleryGridAdapter(Context context, ArrayList<GalleryContent> list, int imageWidth,boolean online, String storyId) {
        mContext = context;
        mGalleryContentList = list;
        mImageWidth = imageWidth;
        isOnline = online;
        this.storyId = storyId;
    }
    @Override
    public int getCount() {
        return mGalleryContentList.size();
    }
    @Override
    public Object getItem(int position) {
        return mGalleryContentList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, create a new one
            imageView = new ImageView(mContext);
        } else {
            imageView = (ImageView) convertView;
        }
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < 16)
            imageView.setBackgroundDrawable(mContext.getResources().getDrawable( R.drawable.frames));
        else
        imageView.setBackground(mContext.getResources().getDrawable( R.drawable.frames));
        if(isOnline) {
            Picasso.with(mContext).load(mGalleryContentList.get(position).getImage())
                    .into(imageView);
        }
        else
        {
            // The file is decoded on the calling thread each time a tile is bound. A null bitmap,
            // for a missing or unreadable file, leaves the tile without an image.
            imageView.setImageBitmap(getImageBitmap(storyId,mGalleryContentList.get(position).getImage()));
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Equal width and height make every tile square at the size given by the caller.
        imageView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageWidth));
        return imageView;
    }
    /**
     * Reads the file at the files directory plus "/app_" plus storyId, then the image name. For
     * example, storyId 42 and image a.jpg resolve to app_42/a.jpg inside the files directory.
     * Returns null when the file cannot be opened or decoded, and prints any IOException.
     */
    private Bitmap getImageBitmap(String storyId,String image) {
        FileInputStream fis = null;
        Bitmap bm = null;
        try {
            File f = new File(mContext.getFilesDir().getAbsolutePath()+ "/app_"+storyId, image);
            fis = new FileInputStream(f);
            bm = BitmapFactory.decodeStream(fis);
            fis.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }


}
