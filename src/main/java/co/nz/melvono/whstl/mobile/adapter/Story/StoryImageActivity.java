/*
 * Shows one story image full-screen using the same layout as the gallery pages, with its
 * navigation arrows hidden. The title, image location and story id arrive as intent extras, and
 * the image loads through Picasso unless Util.isOfflineMode reports offline mode, in which case it
 * is decoded from the story's folder under the app's files directory. A tap toggles the close
 * button and title, the close button finishes the activity, and a long press offers to save the
 * image to the device gallery.
 */
package co.nz.melvono.whstl.mobile.adapter.Story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StoryImageActivity extends Activity {


    @Bind(R.id.imageClose)
    ImageView btnClose;
    @Bind(R.id.backward)
    ImageView backward;
    @Bind(R.id.forward)
    ImageView forwardImageView;

    @Bind(R.id.imageTitle)
    TextView imageTitleTV;
    @Bind(R.id.imgDisplay)
    ImageView imgDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_full_screen);

        ButterKnife.bind(this);
        // There is only one image here, so the arrows stay hidden; showHideDescription never shows
        // them again.
        backward.setVisibility(View.GONE);
        forwardImageView.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and no listeners are set, so the close button does
        // nothing; back still leaves.
        if (extras != null) {
            final String imageTitle = extras.getString("IMAGE_TITLE");
            String imageUrl = extras.getString("IMAGE_URL");
            String storyId = extras.getString("storyId");
            imageTitleTV.setText(imageTitle);
            // Offline, IMAGE_URL is a file name looked up in app_<storyId>.
            if (!Util.isOfflineMode()) {
                Picasso.with(StoryImageActivity.this).load(imageUrl).into(imgDisplay);
            } else {
                imgDisplay.setImageBitmap(getImageBitmap(storyId, imageUrl));
            }

            imgDisplay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showLongClickConfirmationDialog(v, imageTitle);
                    // Returning false leaves the long press unconsumed, so on release the click
                    // listener also runs and toggles the overlay.
                    return false;
                }
            });

            imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHideDescription();
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The close button's visibility stands for the overlay state, and the title follows it.
     */
    private void showHideDescription() {
        if (btnClose.getVisibility() == View.GONE) {
            btnClose.setVisibility(View.VISIBLE);
            imageTitleTV.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
            imageTitleTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds a Yes/No dialog from delete_alert_view; Yes saves whatever bitmap the pressed view
     * shows to MediaStore with the given title and an empty description, then reports the result
     * in a toast.
     */
    private void showLongClickConfirmationDialog(final View imageView, final String title) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = mLayoutInflater.inflate(R.layout.delete_alert_view, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView messageView = (TextView) dialogView.findViewById(R.id.message);
        messageView.setText(getString(R.string.image_saved_gallery_confirmation));
        TextView yesBtn = (TextView) dialogView.findViewById(R.id.deleteComment);
        yesBtn.setText("Yes");
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ImageView mImageView = (ImageView) imageView;
                try {
                    // Any exception, including a missing drawable, shows the failure toast instead
                    // of ending the activity. insertImage reports a failed save by returning null.
                    Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
                    if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, "") == null) throw new Exception("not saved");
                    Toast.makeText(StoryImageActivity.this, getString(R.string.image_saved_gallery), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(StoryImageActivity.this, getString(R.string.image_saved_failed), Toast.LENGTH_SHORT).show();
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

    /**
     * Reads filesDir/app_<storyId>/<imageName>; a missing file is printed, a failed decode yields
     * null, and a null bitmap leaves imgDisplay empty.
     */
    private Bitmap getImageBitmap(String storyId, String imageName) {
        Bitmap bitmap = null;
        try {
            File f = new File(getFilesDir().getAbsolutePath() + "/app_" + storyId, imageName);
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
