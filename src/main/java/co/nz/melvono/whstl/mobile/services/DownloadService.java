package co.nz.melvono.whstl.mobile.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.sql.SqlDb;
import co.nz.melvono.whstl.mobile.utils.JsonUtil;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.story.ContentElement;
import co.nz.melvono.whstl.mobile.vo.story.DownloadImage;
import co.nz.melvono.whstl.mobile.vo.story.GalleryContent;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Service to download the stories and images.
 * Using Retrofit to call the Api.
 * In success response the stories will be saved in Database.
 * Using Picasso to download the Images into the application Internal storage.
 */
public class DownloadService extends IntentService {

	private SqlDb db;
	private File imageFile;
	private SharedPreferenceManager preferenceManager;
	private final String DATEFORMAT = "dd/MM/yyyy";
	private int downloadImageCount = 0;
	private int downloadImageTotalCount = 0;
	private boolean isFirstImageSaved;
	private long initialTime;
	private List<DownloadImage> downloadImagesList = new ArrayList<>();
	private List<ImageView> downloadTargets = new ArrayList<>();

	public DownloadService() {
		super(DownloadService.class.getName());
	}

	public DownloadService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// An IntentService instance can handle several intents, so the per-run state starts over
		// here.
		downloadImageCount = 0;
		downloadImageTotalCount = 0;
		isFirstImageSaved = false;
		db = new SqlDb(this);

		preferenceManager = new SharedPreferenceManager(this);
		RestClient.getInstance(this).getCommonService(preferenceManager).getOfflineStories(new Callback<List<Story>>() {
			@Override
			public void success(List<Story> stories, Response response) {
				// The raw story list is also kept as JSON in preferences under OFFLINE_STORIES.
				preferenceManager.setStringData("OFFLINE_STORIES", (JsonUtil.getInstance()).toJson(stories));
				// Clear all records from Database, once the new stories have arrived
				db.deleteAllRecords();
				saveStories(stories);
			}

			@Override
			public void failure(RetrofitError error) {
				// Nothing new is stored: an earlier download stays complete, under its own date.
				preferenceManager.setBooleanData("DOWNLOAD_STORY_COMPLETE", !preferenceManager.getStringData("DOWNLOAD_DATE").isEmpty());
				preferenceManager.setBooleanData("IS_FIRST_DOWNLOAD_IN_PROGRESS", false);
				sendBroadcast(new Intent("USER_ACTION"));
			}
		});
	}

	/**
	 * Method to save the Downloaded stories in Database and to download images.
	 *
	 * @param stories the list of Story Object.
	 */
	private void saveStories(List<Story> stories) {
		// Start time of this run, read only by handleDownloadComplete.
		initialTime = (new Date()).getTime();
		for (int i = 0; i < stories.size(); i++) {
			Story story = stories.get(i);
			// Keeps the last path segment and drops any query string. For example,
			// ".../img/a.jpg?w=100" becomes "a.jpg". The same name is used for the stored file and
			// for the database column.
			String thumbName = story.getThumbnail().substring(story.getThumbnail().lastIndexOf("/") + 1);
			// The check is "> 0", so a name that starts with "?" is kept unchanged.
			if (thumbName.lastIndexOf("?") > 0) {
				thumbName = thumbName.substring(0, thumbName.lastIndexOf("?"));
			}
			final String storyId = story.getStoryID();
			saveImage(storyId, story.getThumbnail(), thumbName, false);
			//save in db
			int flag = (story.isLiked()) ? 1 : 0;
			db.addStoryDetail(storyId, story.getHeading(), thumbName, story.getVersion(), story.getIsoCreatedOn()
					, story.getLikesCount(), flag);
			List<ContentElement> contentElementList = story.getBody().getContentElements();
			if (contentElementList.size() > 0) {
				for (ContentElement contentElement : contentElementList) {
					if (contentElement.getContentType().equalsIgnoreCase("Gallery")) {
						ArrayList<GalleryContent> contentGalleryList = contentElement.getGalleryContent();
						// Shared by the gallery's content row and its image rows so they can be
						// joined later; the story and the element's place make it one per gallery.
						String galleryID = "Gallery" + storyId + "_" + contentElementList.indexOf(contentElement);
						//Add gallery to Database
						db.addStoryContents(story.getStoryID(), contentElement.getContentType(),
								contentElement.getContent(), contentElement.getTitle(),
								contentElement.getVideoThumbnail(), contentElement.getDuration(), galleryID);
						for (GalleryContent galleryContent : contentGalleryList) {
							String galleryImageName = galleryContent.getImage().substring(galleryContent.getImage().lastIndexOf("/") + 1);
							if (galleryImageName.lastIndexOf("?") > 0) {
								galleryImageName = galleryImageName.substring(0, galleryImageName.lastIndexOf("?"));
							}
							saveImage(story.getStoryID(), galleryContent.getImage(), galleryImageName, true);
							//Add Gallery Image to Database
							db.addStoryGallery(story.getStoryID(), galleryImageName, galleryContent.getTitle(),
									galleryID);
						}
					} else if (contentElement.getContentType().equalsIgnoreCase("video")) {
						String videoThumbName = contentElement.getVideoThumbnail()
								.substring(contentElement.getVideoThumbnail().lastIndexOf("/") + 1);
						if (videoThumbName.lastIndexOf("?") > 0) {
							videoThumbName = videoThumbName.substring(0, videoThumbName.lastIndexOf("?"));
						}
						saveImage(story.getStoryID(), contentElement.getVideoThumbnail(), videoThumbName, true);
						//Add Video details to Database
						db.addStoryContents(story.getStoryID(), contentElement.getContentType(),
								contentElement.getContent(), contentElement.getTitle(), videoThumbName,
								contentElement.getDuration(), "");
					} else if (contentElement.getContentType().equalsIgnoreCase("image")) {
						String imageThumbName = contentElement.getContent()
								.substring(contentElement.getContent().lastIndexOf("/") + 1);
						if (imageThumbName.lastIndexOf("?") > 0) {
							imageThumbName = imageThumbName.substring(0, imageThumbName.lastIndexOf("?"));
						}
						saveImage(story.getStoryID(), contentElement.getContent(), imageThumbName, true);
						//Add Image details to Database
						db.addStoryContents(story.getStoryID(), contentElement.getContentType(),
								imageThumbName, contentElement.getTitle(),
								contentElement.getVideoThumbnail(), contentElement.getDuration(), "");
					} else {
						db.addStoryContents(story.getStoryID(), contentElement.getContentType(),
								contentElement.getContent(), contentElement.getTitle(),
								contentElement.getVideoThumbnail(), contentElement.getDuration(), "");
					}
				}
			}
		}

		// No download was started, for example because every file already exists. No image
		// callback will run, so completion is reported here.
		if (downloadImageTotalCount == 0)
			sendDownloadCompleteBroadCast();
	}

	/**
	 * Method to download and save Image.
	 *
	 * @param storyId   the StoryId.
	 * @param imageURL  the ImageUrl.
	 * @param imageName the ImageName.
	 * @param isGallery boolean value.
	 */
	private void saveImage(final String storyId, String imageURL, final String imageName,
	                       final boolean isGallery) {

		Transformation transformation = new Transformation() {

			@Override
			public Bitmap transform(Bitmap source) {
				//Save image in to Internal Storage.
				saveToInternalStorage(source, storyId, imageName, imageFile, isGallery);

				// The bitmap is returned unchanged, so it must not be recycled here.
				return source;
			}

			@Override
			public String key() {
				// One key per story and file, so each story's copy of a shared image is saved.
				return "transformationLeft desiredWidth" + storyId + "/" + imageName;
			}
		};

		// Files are stored as <filesDir>/app_<storyId>/<imageName>. Files that already exist are
		// neither downloaded nor counted.
		imageFile = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/app_" + storyId, imageName);
		if (!imageFile.exists()) {
			//increase total download image count
			downloadImageTotalCount++;

			// This view exists only as a target for Picasso and is never displayed. Picasso holds
			// its target weakly and drops the callback of a collected one, so the service keeps it.
			ImageView mImageView = new ImageView(this);
			downloadTargets.add(mImageView);
			Picasso.with(this)
					.load(imageURL)
					.transform(transformation)
					.into(mImageView, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							// Counted here on the main thread, after saveStories has counted every
							// image, not on Picasso's threads while the total still grows.
							downloadImageCount++;
							if (downloadImageCount == downloadImageTotalCount) {
								sendDownloadCompleteBroadCast();
							}
						}

						@Override
						public void onError() {
							// A failed image is counted too, so completion comes once, after the last image.
							onSuccess();
						}
					});
		}
	}

	/**
	 * Method to save the Downloading bitmap into Internal Storage.
	 *
	 * @param bitmap    the bitmap.
	 * @param storyId   the StoryId.
	 * @param imageName the ImageName.
	 * @param imageFile the imageFile.
	 * @param isGallery boolean value.
	 */
	private void saveToInternalStorage(Bitmap bitmap, final String storyId, String imageName,
	                                   File imageFile, boolean isGallery) {

		// mkdir creates only this last directory, and the files directory already exists.
		File rootdir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/app_" + storyId);
		if (!rootdir.exists()) {
			rootdir.mkdir();
		}

		File mypath = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/app_" + storyId, imageName);
		if (!mypath.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(mypath);
				if (isGallery) {
					// PNG is lossless, so Bitmap.compress ignores the quality value; 50 and 100
					// give the same result.
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				} else {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method to calculate the delay time to send the download complete broadcast.
	 * Uses the time elapsed since the download started, multiplied by the saved image count.
	 */
	private void handleDownloadComplete() {

		long firstImageDownloadTime = (new Date()).getTime();

		long diffInMs = firstImageDownloadTime - initialTime;

		long timeDelay = diffInMs * downloadImageCount;

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendDownloadCompleteBroadCast();
			}
		}, timeDelay);
	}

	/**
	 * Method to send download complete broadcast.
	 */
	private void sendDownloadCompleteBroadCast() {
		// The date is stored as zero-padded day/month/year.
		SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
		String downloadDate = sdf.format(new Date());
		preferenceManager.setBooleanData("DOWNLOAD_STORY_COMPLETE", true);
		preferenceManager.setStringData("DOWNLOAD_DATE", downloadDate);
		preferenceManager.setBooleanData("IS_FIRST_DOWNLOAD_IN_PROGRESS", false);
		// Listeners for "USER_ACTION" learn that the run ended this way, whether it succeeded or
		// failed.
		Intent i = new Intent("USER_ACTION");
		sendBroadcast(i);
	}

}
