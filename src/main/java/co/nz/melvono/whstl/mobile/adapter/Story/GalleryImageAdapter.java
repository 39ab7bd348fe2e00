/*
 * Pages through a story's gallery one full-screen image at a time, each page inflated from
 * image_full_screen with a title, close button and forward and back arrows. Every instantiateItem
 * rebinds the adapter's own view fields to the new page, so those fields only reach the latest
 * page, and later overlay changes find a page's views by position-suffixed tags instead. Images
 * load from a URL through Picasso when online, or are decoded from the app's files directory
 * otherwise. Arrows send a local broadcast for the host to change page, a tap toggles the overlay,
 * and a long press offers to save the image.
 */
package co.nz.melvono.whstl.mobile.adapter.Story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.vo.story.GalleryContent;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryImageAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<GalleryContent> contentArrayList;
    /**
     * Reassigned on every instantiateItem; mLayoutInflater, set once in the constructor, serves
     * the save dialog.
     */
    private LayoutInflater inflater;
    private LayoutInflater mLayoutInflater;
    private String storyId;
    private boolean isOnline;

    /**
     * imagePaths is kept as given, so the page count follows that list; storyID names the offline
     * folder and isOnline picks the loading path for every page.
     */
    public GalleryImageAdapter(Activity activity,
                               ArrayList<GalleryContent> imagePaths, String storyID,
                               boolean isOnline) {
        this._activity = activity;
        this.contentArrayList = imagePaths;
        this.storyId = storyID;
        this.isOnline = isOnline;
        mLayoutInflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.contentArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check against the root that instantiateItem returned; the cast assumes
        // image_full_screen's root is a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) _activity
                .getSystemService(_activity.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the page is added to the container by hand just before it
        // is returned.
        final View viewLayout = inflater.inflate(R.layout.image_full_screen, container,
                false);

        // Points the @Bind fields at this page's views, overwriting those of any page made
        // earlier, including neighbours the pager builds ahead of time.
        ButterKnife.bind(this, viewLayout);

        // Tags carry the position, e.g. page 3 gets forward_3, back_3, btn_3 and tv_3, so
        // showHideDescription can find this page's views after the fields have moved on.
        forwardView.setTag("forward_" + position);
        backImageView.setTag("back_" + position);
        btnClose.setTag("btn_" + position);
        imageTitleTV.setText(contentArrayList.get(position).getTitle());
        imageTitleTV.setTag("tv_" + position);
        // Online, getImage is loaded as a URL; offline, it is a file name inside the story's
        // folder.
        if (isOnline) {
            Picasso.with(_activity)
                    .load(contentArrayList.get(position).getImage())
                    .into(imgDisplay);
        } else {
            imgDisplay.setImageBitmap(getImageBitmap(storyId, contentArrayList.get(position).getImage()));
        }

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _activity.finish();
            }
        });

        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast("forward");
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast("backward");
            }
        });

        // With five images, page 0 loses its back arrow and page 4 its forward arrow; middle pages
        // keep both.
        if (position == 0) {
            backImageView.setVisibility(View.GONE);
        } else if (position == getCount() - 1) {
            forwardView.setVisibility(View.GONE);
        }

        imgDisplay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showLongClickConfirmationDialog(v, position);
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });

        // A tap toggles this page's overlay through the layout captured for this page, not through
        // the shared fields.
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideDescription(viewLayout, position);
            }
        });

        // The returned layout is the key object the pager later passes to isViewFromObject and
        // destroyItem.
        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);

    }

    /**
     * The close button's visibility stands for the whole overlay: if hidden, all four views are
     * shown and the first and last page arrow rule is applied again; otherwise all four are
     * hidden.
     */
    private void showHideDescription(View layout, int position) {

        TextView imageTitleTV = (TextView) layout.findViewWithTag("tv_" + position);
        ImageView btnClose = (ImageView) layout.findViewWithTag("btn_" + position);
        ImageView forwardView = (ImageView) layout.findViewWithTag("forward_" + position);
        ImageView backImageView = (ImageView) layout.findViewWithTag("back_" + position);

        if (btnClose.getVisibility() == View.GONE) {
            btnClose.setVisibility(View.VISIBLE);
            imageTitleTV.setVisibility(View.VISIBLE);
            forwardView.setVisibility(View.VISIBLE);
            backImageView.setVisibility(View.VISIBLE);
            if (position == 0) {
                backImageView.setVisibility(View.GONE);
            } else if (position == getCount() - 1) {
                forwardView.setVisibility(View.GONE);
            }
        } else {
            btnClose.setVisibility(View.GONE);
            imageTitleTV.setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            backImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends action SHOW_HIDE_DES with ACTION set to forward or backward through
     * LocalBroadcastManager, so only receivers registered in this app process see it; the adapter
     * never changes page itself.
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent("SHOW_HIDE_DES");
        intent.putExtra("ACTION", action);
        LocalBroadcastManager.getInstance(_activity).sendBroadcast(intent);
    }

    /**
     * Reads filesDir/app_<storyId>/<imageName>. A missing file raises an IOException that is
     * printed, and an undecodable one makes decodeStream return null; either way null comes back
     * and the image view shows nothing.
     */
    private Bitmap getImageBitmap(String storyId, String imageName) {
        Bitmap bitmap = null;
        try {
            File f = new File(_activity.getFilesDir().getAbsolutePath() + "/app_" + storyId, imageName);
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Filled by ButterKnife.bind in instantiateItem and overwritten for each new page.
     */
    @Bind(R.id.imageClose)
    ImageView btnClose;
    @Bind(R.id.backward)
    ImageView backImageView;
    @Bind(R.id.forward)
    ImageView forwardView;
    @Bind(R.id.imageTitle)
    TextView imageTitleTV;
    @Bind(R.id.imgDisplay)
    ImageView imgDisplay;


    /**
     * Builds a Yes/No dialog from delete_alert_view; Yes saves the bitmap currently shown in the
     * pressed image view to MediaStore under this item's title with an empty description.
     */
    private void showLongClickConfirmationDialog(final View imageView, final int position) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_activity);
        View dialogView = mLayoutInflater.inflate(R.layout.delete_alert_view, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView messageView = (TextView) dialogView.findViewById(R.id.message);
        messageView.setText(_activity.getString(R.string.image_saved_gallery_confirmation));
        TextView yesBtn = (TextView) dialogView.findViewById(R.id.deleteComment);
        yesBtn.setText("Yes");
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ImageView mImageView = (ImageView) imageView;
                try {
                    // An image that has not loaded yet has no drawable, so getBitmap throws
                    // NullPointerException and the failure toast appears.
                    Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
                    MediaStore.Images.Media.insertImage(_activity.getContentResolver(), bitmap, contentArrayList.get(position).getTitle(), "");
                    Toast.makeText(_activity, _activity.getString(R.string.image_saved_gallery), Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(_activity, _activity.getString(R.string.image_saved_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cencel);
        cancelBtn.setText("No");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
