/*
 * Shows one staff offer fetched from the server by its id. On a screen rotated by 90 degrees, it
 * also shows a grid of all offers in the same category. onCreate reads the category, title and
 * story id from the launching intent, binds the header views and requests the offer. On success
 * the scroll view is emptied and a header view is inflated; its inner layout becomes rootLayout,
 * and addStoryBodyView appends one block per content element to it. In offline mode, images are
 * read from files under the app's files directory instead of the network, and pull-to-refresh
 * repeats the same fetch.
 */
package co.nz.melvono.whstl.tab.story;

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
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.AllStaffOffersListAdapter;
import co.nz.melvono.whstl.mobile.adapter.Story.GalleryGridAdapter;
import co.nz.melvono.whstl.mobile.adapter.Story.StoryImageActivity;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.story.GalleryActivity;
import co.nz.melvono.whstl.mobile.story.VideoActivity;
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

public class TabStaffOfferActivity extends ParentActivity {
    /**
     * These three fields are filled by the generated view binder when setBasicUI calls
     * ButterKnife.bind, and are null before that call.
     */
    @Bind(R.id.headerText)
    TextView headerTV;
    @Bind(R.id.storyRefresh)
    SwipeRefreshLayout mSwipeView;
    @Bind(R.id.scrollView)
    ScrollView rootScrollView;
    private LayoutInflater mLayoutInflater;
    /**
     * Points at the inner layout of the most recently inflated offer view, and all body blocks are
     * added to it. It is null until the first successful fetch, so setStoryView must assign it
     * before any body content is built.
     */
    private LinearLayout rootLayout;
    private SharedPreferenceManager mPreferenceManager;
    /**
     * Taken from the "item-category" extra. It is sent with both server requests and forwarded to
     * offers opened from the grid.
     */
    private String itemCategory;
    private GridView gridStories;
    /**
     * Holds the latest list from getAllOffers. The grid click handler indexes it by position, so
     * it has to match the list the adapter was given.
     */
    private List<Story> offers;
    private String itemCategoryTitle;

    /**
     * Besides selecting the offer, it names the folder that offline images are read from, and it
     * is passed on to the image and gallery screens.
     */
    private String storyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_activity_story);

        mPreferenceManager = new SharedPreferenceManager(this);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getStringExtra gives null when an extra is absent, so the category and title may be null
        // here.
        itemCategory = getIntent().getStringExtra("item-category");
        itemCategoryTitle = getIntent().getStringExtra("title");

        final Intent intent = getIntent();

        if (intent != null) {
            storyId = intent.getStringExtra("storyId");
            // Binding happens here, ahead of the fetch whose callbacks use mSwipeView and
            // rootScrollView.
            setBasicUI(itemCategoryTitle);

            fetchStoryDetails(storyId);
        }

        mSwipeView.setEnabled(true);
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                if (intent != null) {
                    // The spinner is stopped right away, and both fetch callbacks stop it again.
                    // The id is re-read from the same intent, so a refresh always reloads the same
                    // offer.
                    mSwipeView.setRefreshing(false);
                    fetchStoryDetails(intent.getStringExtra("storyId"));
                }
            }
        });

        // The grid of all offers is only set up when the screen is rotated by 90 degrees
        if (Util.getRotation(TabStaffOfferActivity.this) == Surface.ROTATION_90) {
            // gridStories is only looked up in this branch, which is why getAllOffers, which
            // writes to it, is called only here as well.
            gridStories = (GridView) findViewById(R.id.gridStories);

            gridStories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Opens a new instance of this activity for the tapped offer, forwarding the
                    // category and title so the new screen requests and shows the same category.
                    Intent storyIntent = new Intent(getApplicationContext(), TabStaffOfferActivity.class);
                    storyIntent.putExtra("storyId", offers.get(position).getStoryID());
                    storyIntent.putExtra("item-category", itemCategory);
                    storyIntent.putExtra("title", itemCategoryTitle);
                    startActivity(storyIntent);
                }
            });
            getAllOffers();
        }
    }


    /**
     * Requests every offer in itemCategory and shows the list in gridStories, or shows a toast
     * when the list is empty.
     */
    private void getAllOffers() {

        RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager).getAllOffers(itemCategory, new Callback<List<Story>>() {
            @Override
            public void success(List<Story> staffOffers, Response response) {
                // Empties the previous list before the field is pointed at the new response.
                if (offers != null) {
                    offers.clear();
                }

                offers = staffOffers;
                // A null or empty response takes the toast branch, and the grid keeps whatever
                // adapter it already had.
                if (offers == null || (offers != null && offers.size() <= 0)) {
                    //Show no staff offers
                    Toast.makeText(getApplicationContext(), R.string.no_staff_offers, Toast.LENGTH_SHORT).show();
                } else {
                    if (getApplicationContext() != null) {

                        AllStaffOffersListAdapter adapter = new AllStaffOffersListAdapter(getApplicationContext(),
                                R.layout.tab_grid_staff_offers_item, offers);
                        gridStories.setAdapter(adapter);

                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure only shows a toast; offers and the grid are left as they were.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Binding has to come first, because setHeader writes to headerTV, which is null until bind
     * runs.
     */
    private void setBasicUI(String headerName) {
        ButterKnife.bind(this);
        setHeader(headerName);
    }

    private void setHeader(String headerName) {
        headerTV.setText(headerName);
        Util.setSecondaryTextStyle(this, headerTV);
    }

    /**
     * Requests one offer by category and id. On success the scroll view is emptied before new
     * content is added, because a ScrollView can host only one direct child and a second fetch
     * would otherwise add another.
     */
    private void fetchStoryDetails(String storyId) {

        RestClient.getInstance(TabStaffOfferActivity.this).getCommonService(mPreferenceManager).getStaffOfferById(itemCategory, storyId, new Callback<Story>() {
            public void success(Story story, Response response) {
                mSwipeView.setRefreshing(false);
                rootScrollView.removeAllViews();
                setStoryView(story);
            }

            public void failure(RetrofitError error) {
                // On failure the content already on screen stays in place; only the spinner stops
                // and a toast appears.
                mSwipeView.setRefreshing(false);
                Toast.makeText(TabStaffOfferActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Set view of the story
    private void setStoryView(Story story) {
        // A null story leaves the scroll view empty, since the success callback has already
        // cleared it.
        if (story != null) {
            // The previous rootLayout, which is null on the first load, is passed only as a source
            // of layout params; the view is not attached here but added to rootScrollView below.
            View storyHeaderView = mLayoutInflater.inflate(R.layout.
                    staff_offer_view, rootLayout, false);

            // rootLayout is switched to the new view's inner layout here, before the body loop
            // starts adding to it.
            rootLayout = (LinearLayout) storyHeaderView.findViewById(R.id.rootLayout);

            ImageView logo = (ImageView) storyHeaderView.findViewById(R.id.logo);
            TextView company = (TextView) storyHeaderView.findViewById(R.id.company_name);

            Picasso.with(this).load(story.getLogo()).into(logo);
            company.setText(story.getSubtitle());

            ImageView storyHeaderImage = (ImageView) storyHeaderView.findViewById(R.id.storyHeaderImage);
            TextView storyTextView = (TextView) storyHeaderView.findViewById(R.id.storyTitle);
            TextView storyDate = (TextView) storyHeaderView.findViewById(R.id.storyDate);

            Util.setHeadingTextStyle(this, storyTextView);
            Util.setSecondaryTextStyle(this, storyDate);

            Picasso.with(this).load(story.getThumbnail()).into(storyHeaderImage);

            storyTextView.setText(story.getHeading());
            // Shows the valid_till string followed by the date that Util converts from the story's
            // ISO created-on value.
            storyDate.setText(getString(R.string.valid_till) + Util.convertISODatetoString(story.getIsoCreatedOn()));
            rootScrollView.addView(storyHeaderView);

            // The body's elements are rendered in list order beneath the header; getBody must
            // return a non-null body.
            List<ContentElement> contentElementList = story.getBody().getContentElements();
            addStoryBodyView(contentElementList);

        }
    }

    /**
     * Appends one block per element in list order, chosen by content type compared
     * case-insensitively. Types other than text, image, video, Gallery and Hyperlink add nothing.
     */
    private void addStoryBodyView(List<ContentElement> contentElementList) {
        for (final ContentElement contentElement : contentElementList) {

            if (contentElement.getContentType().equalsIgnoreCase("text")) {
                WebView webview = new WebView(this);
                // Text elements are treated as HTML and rendered in a WebView. getHtmlData wraps
                // them with the bundled font and the content colour, and about:blank is given as
                // the history URL.
                webview.loadDataWithBaseURL(null, getHtmlData(this, contentElement.getContent()), "text/html", "utf-8", "about:blank");

                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Margins are in raw pixels, unlike the dimension resources used elsewhere.
                textViewParams.setMargins(30, 0, 50, 0);
                rootLayout.addView(webview, textViewParams);

            } else if (contentElement.getContentType().equalsIgnoreCase("image")) {

                rootLayout.addView(addContentHeader(getString(R.string.related_image)));
                rootLayout.addView(addDividerView());

                //Add an image view on root layout
                View ImageWithTitleView = mLayoutInflater.inflate(R.layout.
                        tab_image_thumb_layout, rootLayout, false);

                ImageView relatedImage = (ImageView) ImageWithTitleView.findViewById(R.id.videoThumbView);
                ImageView videoBtn = (ImageView) ImageWithTitleView.findViewById(R.id.videoBtn);
                TextView durationView = (TextView) ImageWithTitleView.findViewById(R.id.videoDuration);

                // The image tile reuses a layout that has video controls. INVISIBLE hides them but
                // keeps the space they take up.
                videoBtn.setVisibility(View.INVISIBLE);
                durationView.setVisibility(View.INVISIBLE);

                relatedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launch image activity
                        Intent imageIntent = new Intent(TabStaffOfferActivity.this, StoryImageActivity.class);
                        imageIntent.putExtra("IMAGE_URL", contentElement.getContent());
                        imageIntent.putExtra("IMAGE_TITLE", contentElement.getTitle());
                        imageIntent.putExtra("storyId", storyId);
                        startActivity(imageIntent);
                    }
                });

                TextView imageTitleView = (TextView) ImageWithTitleView.findViewById(R.id.videoTitle);
                imageTitleView.setText(contentElement.getTitle());
                Util.setSecondaryTextStyle(this, imageTitleView);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.tab_story_image_tile));

                imageParams.setMargins(0, 0, 0, 0);

                // Online, the content string is loaded as a URL by Picasso. Offline, the same
                // string is used as a file name inside the story's folder and read by
                // getImageBitmap.
                if (!Util.isOfflineMode()) {
                    Picasso.with(this).load(contentElement.getContent()).into(relatedImage);
                } else {
                    // If the file cannot be read, getImageBitmap returns null and the image view
                    // stays empty.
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
                // Width of each of two columns: the device width minus three paddings (left,
                // middle and right), halved. For example, a width of 1200 and padding of 40 give
                // (1200 - 120) / 2 = 540.
                int columnWidth = (Util.getDeviceWidth(this) - (padding * 3)) / 2;

                GridView gridView = new GridView(this);

                int gridHeight;

                // With fewer than 3 items the height fits one row plus padding, e.g. 540 + 40 =
                // 580. Otherwise it fits two rows, e.g. 2 * 540 + 40 = 1120.
                if (contentElement.getGalleryContent().size() < 3) {
                    gridHeight = columnWidth + padding;
                } else {
                    gridHeight = (columnWidth * 2) + padding;
                }

                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight);
                gridParams.setMargins((int) getResources().getDimension(R.dimen.story_padding), 40, (int) getResources().getDimension(R.dimen.story_padding), 0);
                gridView.setVerticalSpacing(padding);
                gridView.setHorizontalSpacing(padding);
                gridView.setNumColumns(Constant.GALLERY_COLUMNS);

                // The adapter gets the computed column width, the online flag and storyId, so it
                // can size tiles and find offline files the same way as the other image blocks.
                GalleryGridAdapter galleryGridAdapter = new GalleryGridAdapter(this, contentElement.getGalleryContent(), columnWidth, !Util.isOfflineMode(), storyId);
                gridView.setAdapter(galleryGridAdapter);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent galleryIntent = new Intent(TabStaffOfferActivity.this, GalleryActivity.class);
                        // Starts the gallery at the tapped position. The see-all link below goes
                        // through openGallery, which always starts at position 0.
                        galleryIntent.putExtra("position", position);
                        galleryIntent.putExtra("isOnline", !Util.isOfflineMode());
                        galleryIntent.putExtra("storyID", storyId);
                        galleryIntent.putExtra("galleryContent", contentElement.getGalleryContent());
                        startActivity(galleryIntent);
                    }
                });

                rootLayout.addView(gridView, gridParams);

                // Add see all link----------------------------------
                TextView seeAllView = new TextView(this);
                seeAllView.setText("See all photos");
                seeAllView.setTag("SEE_ALL__PIC_TAG");
                seeAllView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_right_black), null);
                // Padding is in pixels, between the text and the arrow drawn on its right.
                seeAllView.setCompoundDrawablePadding(20);
                seeAllView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_subheading));
                Util.setSecondaryTextStyle(this, seeAllView);
                seeAllView.setTextColor(getResources().getColor(R.color.gray_text_color));
                seeAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the whole gallery list, so the gallery screen can show every
                        // photo, not only those that fit in the fixed-height grid.
                        openGallery(contentElement.getGalleryContent());
                    }
                });

                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                textViewParams.setMargins(25, 40, 25, 0);
                textViewParams.gravity = Gravity.CENTER;

                rootLayout.addView(seeAllView, textViewParams);
            } else if (contentElement.getContentType().equalsIgnoreCase("Hyperlink")) {

                rootLayout.addView(addContentHeader("Related Link"));
                rootLayout.addView(addDividerView());

                TextView contentTextView = new TextView(this);
                contentTextView.setText(contentElement.getContent());
                contentTextView.setLinksClickable(true);
                // Linkify turns web URLs in the content into clickable spans, and
                // setLinksClickable lets taps on them open the link.
                Linkify.addLinks(contentTextView, Linkify.WEB_URLS);

                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tab_story_content_text));
                Util.setSecondaryTextStyle(this, contentTextView);
                contentTextView.setTextColor(getResources().getColor(R.color.contentTextColor));

                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Only a web-URL element gets these side margins; the text and header blocks use
                // their own pixel values.
                textViewParams.setMargins(40, 10, 40, 0);

                rootLayout.addView(contentTextView, textViewParams);
            }
        }
    }

    private String getHtmlData(Context context, String data) {
        String head = "<style type=\"text/css\">\n" +
                "@font-face {\n" +
                "    font-family: primaryFont;\n" +
                "    src: url(\"file:///android_asset/primaryFont.otf\")\n" +
                "}\n" +
                "</style>";

        data = "<body><div style='font-family:primaryFont;" + "color:" + getString(R.string.story_content_color) + ";  word-wrap: break-word;" + "'> " + data + " </div></body>";
        return head + data;
    }

    /**
     * Builds a gray divider 2 pixels high, spanning the parent's width minus 20-pixel side
     * margins.
     */
    private View addFullDivider() {
        View divider = new View(this);
        divider.setBackgroundColor(getResources().getColor(R.color.gray_text_color));
        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        dividerParam.setMargins(20, 40, 20, 0);
        divider.setLayoutParams(dividerParam);
        return divider;
    }

    /**
     * Sends the same extras as a grid tap, but with position fixed at 0 so the gallery opens on
     * the first photo.
     */
    private void openGallery(ArrayList<GalleryContent> galleryContents) {
        Intent galleryIntent = new Intent(this, GalleryActivity.class);
        galleryIntent.putExtra("position", 0);
        galleryIntent.putExtra("storyID", storyId);
        galleryIntent.putExtra("isOnline", !Util.isOfflineMode());
        galleryIntent.putExtra("galleryContent", galleryContents);
        startActivity(galleryIntent);
    }

    /**
     * Inflates a video tile against rootLayout for its layout params, loads the thumbnail from the
     * network or from an offline file, and wires playback. The caller adds the returned view to
     * the layout.
     */
    private View addVideoThumbView(final ContentElement contentElement) {
        //Add Video view on root layout
        View VideoThumbView = mLayoutInflater.inflate(R.layout.
                tab_video_thumb_layout, rootLayout, false);

        ImageView videoThumbView = (ImageView) VideoThumbView.findViewById(R.id.videoThumbView);

        if (!Util.isOfflineMode()) {
            Picasso.with(this).load(contentElement.getVideoThumbnail()).into(videoThumbView);
        } else {
            videoThumbView.setImageBitmap(getImageBitmap(storyId, contentElement.getVideoThumbnail()));
        }

        videoThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline mode is read again on each tap, so playback depends on the mode at tap
                // time, not at build time.
                if (!Util.isOfflineMode()) {
                    // Play video
                    Intent videoIntent = new Intent(TabStaffOfferActivity.this, VideoActivity.class);
                    // The element's content is passed as the video link, while its separate
                    // thumbnail field supplies the still image.
                    videoIntent.putExtra("VIDEO_LINK", contentElement.getContent());
                    startActivity(videoIntent);
                } else {
                    Toast.makeText(TabStaffOfferActivity.this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView durationView = (TextView) VideoThumbView.findViewById(R.id.videoDuration);
        durationView.setText(contentElement.getDuration());
        Util.setSecondaryTextStyle(this, durationView);

        TextView videoTitleView = (TextView) VideoThumbView.findViewById(R.id.videoTitle);
        videoTitleView.setText(contentElement.getTitle());
        Util.setSecondaryTextStyle(this, videoTitleView);

        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.tab_story_image_tile));

        // The tile height comes from the same tab_story_image_tile dimension as image tiles, so
        // video and image blocks line up.
        videoParams.setMargins((int) getResources().getDimension(R.dimen.story_padding), 40, (int) getResources().getDimension(R.dimen.story_padding), 0);

        VideoThumbView.setLayoutParams(videoParams);
        return VideoThumbView;
    }

    //Adds header for content
    private View addContentHeader(String heading) {
        View header;
        // A null or empty heading yields a blank View, so callers can always add whatever comes
        // back.
        if (heading != null && heading.length() >= 1) {
            TextView headingView = new TextView(this);
            header = headingView;
            headingView.setText(heading);
            headingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.story_content_subheading));
            Util.setContentHeaderTextStyle(this, headingView);
            headingView.setTextColor(getResources().getColor(R.color.contentTextColor));

            LinearLayout.LayoutParams contentHeaderParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentHeaderParams.setMargins(40, 50, 50, 0);
            headingView.setLayoutParams(contentHeaderParams);
        } else {
            header = new View(this);
        }

        return header;
    }

    // Returns Divider view
    private View addDividerView() {
        View dividerView = new View(this);
        dividerView.setBackgroundColor(getResources().getColor(R.color.story_divider_color));
        // A short 60 by 3 pixel bar placed under each section header, not a full-width rule.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(60, 3);
        dividerParams.setMargins(50, 18, 50, 0);
        dividerView.setLayoutParams(dividerParams);

        return dividerView;
    }


    /**
     * Reads filesDir/app_<storyId>/<imageName> and decodes it. Any IOException, including a
     * missing file, is printed and null is returned; decodeStream also gives null when the data
     * cannot be decoded.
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

    /**
     * Public and taking a View, which is the signature that a layout's android:onClick attribute
     * calls.
     */
    public void onBackClick(View v) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only asks the VM to collect garbage after teardown; the VM is free to ignore the
        // request.
        System.gc();
    }

}
