/*
 * Shows one staff offer, fetched from the server by the category and id taken from the launching
 * intent. onCreate binds the views, sets the header title and starts the request. A successful
 * reply clears the scroll view and rebuilds it from the story, and a failed one shows a toast.
 * setStoryView inflates the offer header, whose inner linear layout becomes rootLayout, and
 * addStoryBodyView then appends one block per content element, choosing text, image, video,
 * gallery or link views by type. Swipe-to-refresh reruns the same fetch, and images come from the
 * network or, in offline mode, from files stored per story.
 */
package co.nz.melvono.whstl.mobile.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.Story.GalleryGridAdapter;
import co.nz.melvono.whstl.mobile.adapter.Story.StoryImageActivity;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.ContentElement;
import co.nz.melvono.whstl.mobile.vo.story.GalleryContent;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity to display StaffOffers Data
 */
public class StaffOfferActivity extends ParentActivity {

    @Bind(R.id.headerText)
    TextView headerTV;
    @Bind(R.id.storyRefresh)
    SwipeRefreshLayout mSwipeView;
    @Bind(R.id.scrollView)
    ScrollView rootScrollView;

    /**
     * storyId and itemCategory select the offer on the server; storyId also names the local folder
     * used for offline images and is passed on to the image and gallery screens.
     */
    private String storyId, itemCategory, itemCategoryTitle;
    private LayoutInflater mLayoutInflater;
    private SharedPreferenceManager mPreferenceManager;
    /**
     * Inner layout of the current offer header view; every body block is added here, so
     * setStoryView must set it before addStoryBodyView runs.
     */
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        mPreferenceManager = new SharedPreferenceManager(this);
        mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Intent intent = getIntent();

        // The views are bound inside setBasicUI, so the three bound fields are only set once this
        // branch has run.
        if (intent != null) {
            storyId = intent.getStringExtra("storyId");
            itemCategory = getIntent().getStringExtra("item-category");
            itemCategoryTitle = getIntent().getStringExtra("title");
            setBasicUI(itemCategoryTitle);
            fetchStoryDetails(storyId);

        }
        mSwipeView.setEnabled(true);
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(intent != null) {
                    // The spinner is turned off at once, and the callbacks of the new request turn
                    // it off again when the reply arrives.
                    mSwipeView.setRefreshing(false);
                    // Re-reads the id from the intent; it is the same value stored in storyId
                    // during onCreate.
                    fetchStoryDetails(intent.getStringExtra("storyId"));
                }
            }
        });

    }

    private void setBasicUI(String headerName) {
        // Binding happens here, before setHeader uses headerTV; any use of the bound views before
        // this call would find them null.
        ButterKnife.bind(this);
        setHeader(headerName);

    }

    /**
     * Method to set header name
     * @param headerName
     */
    private void setHeader(String headerName) {
        headerTV.setText(headerName);
        Util.setSecondaryTextStyle(this, headerTV);
    }

    /**
     * The request carries itemCategory from the intent along with the given id, and both callbacks
     * clear the refresh spinner.
     */
    private void fetchStoryDetails(String storyId) {
        RestClient.getInstance(this).getCommonService(mPreferenceManager).getStaffOfferById(itemCategory, storyId, new Callback<Story>() {
            @Override
            public void success(Story story, Response response) {
                mSwipeView.setRefreshing(false);
                // A ScrollView accepts only one direct child, so the old offer view must be
                // removed before setStoryView adds the new one, or the add would throw on refresh.
                rootScrollView.removeAllViews(); // remove previous view and add new one after refresh
                setStoryView(story);
            }

            @Override
            public void failure(RetrofitError error) {
                mSwipeView.setRefreshing(false);
                // On failure the previous content stays on screen and only a long toast with the
                // server error text is shown.
                Toast.makeText(StaffOfferActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setStoryView(Story story) {

        // A null story leaves the scroll view empty, because success has already removed its
        // views.
        if (story != null) {

            View storyHeaderView = mLayoutInflater.inflate(R.layout.staff_offer_view, rootLayout,false);
            // rootLayout is replaced on every load so the body blocks go into the freshly inflated
            // header, not into the one just removed from the scroll view.
            rootLayout = (LinearLayout)storyHeaderView.findViewById(R.id.rootLayout);
            ImageView logo = (ImageView)storyHeaderView.findViewById(R.id.logo);
            TextView company = (TextView) storyHeaderView.findViewById(R.id.company_name);
            Picasso.with(this).load(story.getLogo()).into(logo);
            company.setText(story.getSubtitle());

            ImageView storyHeaderImage = (ImageView)storyHeaderView.findViewById(R.id.storyHeaderImage);
            TextView storyTextView = (TextView)storyHeaderView.findViewById(R.id.storyTitle);
            TextView storyDate = (TextView)storyHeaderView.findViewById(R.id.storyDate);
            Util.setHeadingTextStyle(this, storyTextView);
            Util.setSecondaryTextStyle(this, storyDate);

            Picasso.with(this).load(story.getThumbnail()).into(storyHeaderImage);
            storyTextView.setText(story.getHeading());
            // The date line is the localized prefix string followed by the story's creation date
            // as formatted by Util.
            storyDate.setText(getString(R.string.valid_till)+Util.convertISODatetoString(story.getIsoCreatedOn()));
            rootScrollView.addView(storyHeaderView);

            // Elements are rendered in list order into rootLayout, below the header fields.
            List<ContentElement> contentElementList = story.getBody().getContentElements();
            addStoryBodyView(contentElementList);
        }
    }

    private void addStoryBodyView(List<ContentElement> contentElementList) {

        // Each element's type is compared, ignoring case, against text, image, video, Gallery and
        // Hyperlink; an element with any other type adds nothing.
        for (final ContentElement contentElement : contentElementList) {
            if (contentElement.getContentType().equalsIgnoreCase("text")) {

                WebView webview=new WebView(this);
                // Text content is treated as an HTML fragment and wrapped by getHtmlData so the
                // bundled font and the story colour apply.
                webview.loadDataWithBaseURL(null, getHtmlData(this, contentElement.getContent()), "text/html", "utf-8", "about:blank");
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins here and in the other blocks are raw pixel values in left, top, right,
                // bottom order, not dp.
                textViewParams.setMargins(40, 20, 50,0);
                rootLayout.addView(webview, textViewParams);

            } else if (contentElement.getContentType().equalsIgnoreCase("image")) {

                // Every media block starts with a heading and a short divider bar.
                rootLayout.addView(addContentHeader(getString(R.string.related_image)));
                rootLayout.addView(addDividerView());

                View ImageWithTitleView = mLayoutInflater.inflate(R.layout.image_thumb_layout, rootLayout, false);
                ImageView relatedImage = (ImageView) ImageWithTitleView.findViewById(R.id.videoThumbView);
                ImageView videoBtn = (ImageView) ImageWithTitleView.findViewById(R.id.videoBtn);
                TextView durationView = (TextView) ImageWithTitleView.findViewById(R.id.videoDuration);
                // The image reuses the video thumbnail layout, so its play button and duration are
                // hidden; INVISIBLE keeps their space in the layout, unlike GONE.
                videoBtn.setVisibility(View.INVISIBLE);
                durationView.setVisibility(View.INVISIBLE);

                relatedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent imageIntent = new Intent(StaffOfferActivity.this, StoryImageActivity.class);
                        // Tapping opens the full image screen with the element's content as the
                        // image address, along with its title and the story id.
                        imageIntent.putExtra("IMAGE_URL", contentElement.getContent());
                        imageIntent.putExtra("IMAGE_TITLE", contentElement.getTitle());
                        imageIntent.putExtra("storyId", storyId);
                        startActivity(imageIntent);
                    }
                });
                TextView imageTitleView = (TextView) ImageWithTitleView.findViewById(R.id.videoTitle);
                imageTitleView.setText(contentElement.getTitle());
                Util.setSecondaryTextStyle(this, imageTitleView);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (getResources().getDimension(R.dimen.story_image_tile)));
                imageParams.setMargins(0, 40, 0, 0);

                //Loads image from network, or from local storage in offline mode
                if (!Util.isOfflineMode()) {
                    Picasso.with(this).load(contentElement.getContent()).into(relatedImage);
                } else {
                    // In offline mode the content string is used as a file name inside the story's
                    // folder; if the file can't be read the bitmap is null and the view shows no
                    // image.
                    relatedImage.setImageBitmap(getImageBitmap(storyId, contentElement.getContent()));
                }

                rootLayout.addView(ImageWithTitleView, imageParams);

            } else if (contentElement.getContentType().equalsIgnoreCase("video")) {

                rootLayout.addView(addContentHeader(getString(R.string.related_videos)));
                rootLayout.addView(addDividerView());

                View videoThumbView = addVideoThumbView(contentElement);
                rootLayout.addView(videoThumbView);

            } else if (contentElement.getContentType().equalsIgnoreCase("Gallery")) {

                rootLayout.addView(addContentHeader(getString(R.string.gallery)));
                rootLayout.addView(addDividerView());

                int padding = (int) getResources().getDimension(R.dimen.story_padding);
                // The width is split for two columns with padding on the left, between and on the
                // right: for a 1080 px wide device and 30 px padding, (1080 - 90) / 2 = 495 px per
                // column.
                int columnWidth = (Util.getDeviceWidth(this)-(padding*3))/2;
                GridView gridView = new GridView(this);

                LinearLayout.LayoutParams gridParams;
                // Fewer than three items get the height of one row; otherwise two rows. With the
                // example above that is 495 + 30 = 525, or 2 * 495 + 30 = 1020.
                if(contentElement.getGalleryContent().size() < 3)
                {
                    gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            columnWidth+padding );
                }
                else
                {
                    gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (columnWidth*2)+padding);
                }

                // The side margins equal the padding, matching the two outer gaps counted in
                // columnWidth.
                gridParams.setMargins((int) getResources().getDimension(R.dimen.story_padding), 40, (int) getResources().getDimension(R.dimen.story_padding), 0);
                gridView.setVerticalSpacing(padding);
                gridView.setHorizontalSpacing(padding);
                gridView.setNumColumns(Constant.GALLERY_COLUMNS);
                // The adapter receives the column width for its tiles, whether to load from the
                // network, and the story id for offline files.
                GalleryGridAdapter galleryGridAdapter = new GalleryGridAdapter(this, contentElement.getGalleryContent(),columnWidth, !Util.isOfflineMode(), storyId);
                gridView.setAdapter(galleryGridAdapter);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent galleryIntent=new Intent(StaffOfferActivity.this, GalleryActivity.class);
                        // A tapped tile opens the gallery at that tile's position, with the online
                        // flag, the story id and the whole gallery list.
                        galleryIntent.putExtra("position", position);
                        galleryIntent.putExtra("isOnline", !Util.isOfflineMode());
                        galleryIntent.putExtra("storyID", storyId);
                        galleryIntent.putExtra("galleryContent", contentElement.getGalleryContent());
                        startActivity(galleryIntent);
                    }
                });

                rootLayout.addView(gridView,gridParams);

                final TextView seeAllView = new TextView(this);

                String seeAllPhotos = "See all photos";
                seeAllView.setText(seeAllPhotos);
                seeAllView.setTag("SEE_ALL__PIC_TAG");
                seeAllView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_right_black), null);
                seeAllView.setCompoundDrawablePadding(20);
                seeAllView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_subheading));
                Util.setSecondaryTextStyle(this, seeAllView);
                seeAllView.setTextColor(getResources().getColor(R.color.gray_text_color));


                seeAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "See all photos" label opens the same gallery from its first item
                        // through openGallery.
                        openGallery(contentElement.getGalleryContent());
                    }
                });

                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewParams.setMargins(40, 40, 40,0);
                // In the vertical rootLayout, CENTER gravity places the label in the horizontal
                // middle.
                textViewParams.gravity = Gravity.CENTER;
                rootLayout.addView(seeAllView, textViewParams);

            } else if (contentElement.getContentType().equalsIgnoreCase("Hyperlink")) {

                rootLayout.addView(addContentHeader("Related Link"));
                rootLayout.addView(addDividerView());

                final TextView contentTextView = new TextView(this);
                contentTextView.setText(contentElement.getContent());
                contentTextView.setLinksClickable(true);
                // Linkify turns only web URLs in the text into clickable spans.
                Linkify.addLinks(contentTextView, Linkify.WEB_URLS);
                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_text));
                Util.setSecondaryTextStyle(this, contentTextView);
                contentTextView.setTextColor(getResources().getColor(R.color.contentTextColor));

                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewParams.setMargins(50, 40, 50, 0);
                rootLayout.addView(contentTextView, textViewParams);

            }
        }
    }

    /**
     * Wraps the fragment in a style block declaring the primaryFont face from the app's asset
     * folder. A div then applies that font, the colour from the string resource and word wrapping.
     * The data is inserted as given, without escaping.
     */
    private String getHtmlData(Context context, String data) {

        String head="<style type=\"text/css\">\n" +
                "@font-face {\n" +
                "    font-family: primaryFont;\n" +
                "    src: url(\"file:///android_asset/primaryFont.otf\")\n" +
                "}\n" +
                "</style>"+
                "<body><div style='font-family:primaryFont;color:"+getString(R.string.story_content_color)+";  word-wrap: break-word;'> "
                +data
                +" </div></body>";

        return head;
    }
    /**
     * Full-width divider line
     * @return
     */
    private View addFullDivider() {
        // Builds a 2 px grey line across the full width, with 20 px side margins and 40 px above.
        View divider = new View(this);
        divider.setBackgroundColor(getResources().getColor(R.color.gray_text_color));
        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        dividerParam.setMargins(20, 40, 20, 0);
        divider.setLayoutParams(dividerParam);
        return divider;

    }

    /**
     * Opens the gallery at its first image; the extras match those sent by a tile tap except for
     * the fixed position 0.
     */
    private void openGallery(ArrayList<GalleryContent> galleryContents) {
        Intent galleryIntent=new Intent(this, GalleryActivity.class);
        galleryIntent.putExtra("position", 0);
        galleryIntent.putExtra("storyID", storyId);
        galleryIntent.putExtra("isOnline", !Util.isOfflineMode());
        galleryIntent.putExtra("galleryContent", galleryContents);
        startActivity(galleryIntent);
    }

    /**
     * Builds a video thumbnail block sized like the image tiles. The thumbnail comes from the
     * network when online or from the story folder when offline. A tap starts playback in
     * VideoActivity only when online; otherwise it shows a no-internet toast.
     */
    private View addVideoThumbView(final ContentElement contentElement) {

        View VideoThumbView = mLayoutInflater.inflate(R.layout.video_thumb_layout, rootLayout, false);
        ImageView videoThumbView = (ImageView) VideoThumbView.findViewById(R.id.videoThumbView);

        if (!Util.isOfflineMode()) {
            Picasso.with(this).load(contentElement.getVideoThumbnail()).into(videoThumbView);
        } else {
            videoThumbView.setImageBitmap(getImageBitmap(storyId, contentElement.getVideoThumbnail()));
        }

        videoThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full screen activity with the help of media controller.
                if (!Util.isOfflineMode()) {
                    Intent videoIntent = new Intent(StaffOfferActivity.this, VideoActivity.class);
                    // The element's content is passed as the link that VideoActivity plays.
                    videoIntent.putExtra("VIDEO_LINK", contentElement.getContent());
                    startActivity(videoIntent);
                } else {
                    Toast.makeText(StaffOfferActivity.this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView durationView = (TextView) VideoThumbView.findViewById(R.id.videoDuration);
        durationView.setText(contentElement.getDuration());
        Util.setSecondaryTextStyle(this, durationView);
        TextView videoTitleView = (TextView) VideoThumbView.findViewById(R.id.videoTitle);
        videoTitleView.setText(contentElement.getTitle());
        Util.setSecondaryTextStyle(this, videoTitleView);

        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDimension(R.dimen.story_image_tile)));
        videoParams.setMargins((int) getResources().getDimension(R.dimen.story_padding), 40, (int) getResources().getDimension(R.dimen.story_padding), 0);
        // Params are set on the view itself because the caller adds it without params.
        VideoThumbView.setLayoutParams(videoParams);

        return VideoThumbView;
    }


    /**
     * Return view with heading.
     *
     * @param heading
     * @return
     */
    private View addContentHeader(String heading) {
        View header;

        // A null or empty heading yields a blank View, so callers can always add the result
        // without checking.
        if (heading != null && heading.length() >= 1) {
            TextView headingView = new TextView(this);
            header = headingView;
            headingView.setText(heading);
            headingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_subheading));
            Util.setContentHeaderTextStyle(this, headingView);
            headingView.setTextColor(getResources().getColor(R.color.contentTextColor));
            LinearLayout.LayoutParams contentHeaderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentHeaderParams.setMargins(40, 50, 50, 0);
            headingView.setLayoutParams(contentHeaderParams);

        } else {
            header = new View(this);
        }
        return header;
    }

    private View addDividerView() {
        View dividerView = new View(this);
        dividerView.setBackgroundColor(getResources().getColor(R.color.story_divider_color));
        // A short accent bar, 60 px wide and 3 px high, under each section heading.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(60, 3);
        dividerParams.setMargins(50, 18, 50, 0);
        dividerView.setLayoutParams(dividerParams);
        return dividerView;
    }

    /**
     * Get file bitmap from file.
     *
     * @param storyId
     * @param imageName
     * @return
     */
    private Bitmap getImageBitmap(String storyId, String imageName) {
        Bitmap bitmap = null;
        try {
            // Files are looked up as app_<storyId>/<imageName> under the app's private files
            // directory.
            File f = new File(getFilesDir().getAbsolutePath() + "/app_" + storyId, imageName);
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();

        } catch (IOException e) {
            // Any read failure, including a missing file, is only logged, and null is returned.
            e.printStackTrace();

        }

        return bitmap;
    }

    /**
     * Back navigation
     *
     * @param v
     */
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
