/*
 * Keeps a local SQLite copy of stories in three tables: one row per story in Stories, its body
 * elements in Story_Contents keyed by storyID, and gallery images in Story_Gallery keyed by
 * galleryID. Each add method opens a writable connection, inserts one row and closes it.
 * getStoryList rebuilds the object tree in three levels. It reads every story row, then that
 * story's content rows, and for every content row of type Gallery the image rows that share its
 * galleryID. deleteAllRecords empties all three tables but keeps their schema.
 */
package co.nz.melvono.whstl.mobile.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.nz.melvono.whstl.mobile.vo.story.Body;
import co.nz.melvono.whstl.mobile.vo.story.ContentElement;
import co.nz.melvono.whstl.mobile.vo.story.GalleryContent;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import java.util.ArrayList;
import java.util.List;

public class SqlDb extends SQLiteOpenHelper {

    // Database Version
    private static final int DB_VERSION = 1;
    // Database Name
    private static final String DBNAME = "KORULIVE_DB";

    /**
     * These column names are shared by the create statement and the insert calls. The read methods
     * use column positions instead, so the order in each CREATE TABLE statement must stay in step
     * with the index reads.
     */
    private static final String STORY_ID = "storyID";
    private static final String HEADING = "heading";
    private static final String THUMBNAIL = "thumbnail";
    private static final String VERSION = "version";
    private static final String CREATEDON = "createdOn";
    private static final String LIKE_COUNT = "likeCount";
    private static final String IS_LIKED = "isLiked";

    private String STORIES = "Stories";
    private String STORY_CONTENTS = "Story_Contents";
    private String STORY_GALLERY = "Story_Gallery";

    private static final String[] COLUMNS = {STORY_ID, HEADING, THUMBNAIL, VERSION, LIKE_COUNT, IS_LIKED};

    /**
     * DB_VERSION is passed to SQLiteOpenHelper, which runs onCreate only when the database file
     * does not exist yet and onUpgrade when the stored version is lower.
     */
    public SqlDb(Context context) {
        super(context, DBNAME, null, DB_VERSION);
    }

    /**
     * On creating of Tables using below method
     * */

    @Override
    public void onCreate(SQLiteDatabase db) {

        //Create Tables
        String CREATE_STORY_TABLE = "CREATE TABLE " + STORIES + "( " +
                STORY_ID + " varchar PRIMARY KEY, " + HEADING + " TEXT, " +
                THUMBNAIL + " TEXT, " + VERSION + " INTEGER, " + CREATEDON + " INTEGER, " + LIKE_COUNT + " INTEGER, " + IS_LIKED + " INTEGER)";

        // Content rows have no primary key, so one storyID can hold many elements. Positions are
        // contentType 1, content 2, title 3, videoThumbnail 4, duration 5 and galleryID 6, as read
        // in getContentBody.
        String CREATE_STORY_CONTENT_TABLE = "CREATE TABLE " + STORY_CONTENTS + "(" +
                STORY_ID + " varchar, contentType TEXT, content TEXT, title TEXT, videoThumbnail TEXT, duration TEXT, galleryID TEXT)";

        // Column order gives image index 1 and title index 2, as read in getGalleryContent.
        String CREATE_STORY_GALLERY = "CREATE TABLE " + STORY_GALLERY + "(" + STORY_ID + " varchar, image TEXT, title TEXT, galleryID TEXT)";

        db.execSQL(CREATE_STORY_TABLE);
        db.execSQL(CREATE_STORY_CONTENT_TABLE);
        db.execSQL(CREATE_STORY_GALLERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * inserting stories into Stories table
     * */

    public void addStoryDetail(String storyID, String heading, String thumbnail, int version, Long createdon, int likecount, int isliked) {
        // storyID is the primary key, so inserting a storyID that already exists leaves the stored
        // row unchanged. SQLiteDatabase.insert reports that through a return value of -1 rather
        // than an exception.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STORY_ID, storyID);
        values.put(HEADING, heading);
        values.put(THUMBNAIL, thumbnail);
        values.put(VERSION, version);
        values.put(CREATEDON, createdon);
        values.put(LIKE_COUNT, likecount);
        // The like flag is stored as an integer, and getStoryList treats only 1 as liked.
        values.put(IS_LIKED, isliked);

        db.insert(STORIES, null, values);
        db.close();
    }

    /**
     * inserting story contents into Story_Contents table
     * */

    public void addStoryContents(String storyID, String contentType, String content, String title, String videoThumb, String duration, String galleryID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STORY_ID, storyID);
        values.put("contentType", contentType);
        values.put("content", content);
        values.put("title", title);
        values.put("videoThumbnail", videoThumb);
        values.put("duration", duration);
        values.put("galleryID", galleryID);

        // Rows are appended with no uniqueness check, so calling this twice with the same values
        // gives the story two identical elements.
        db.insert(STORY_CONTENTS, null, values);
        db.close();
    }

    /**
     * inserting Stories gallery to table Story_Gallery
     * */

    public void addStoryGallery(String storyID, String image, String text, String galleryID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STORY_ID, storyID);
        values.put("image", image);
        values.put("title", text);
        values.put("galleryID", galleryID);

        // Gallery rows are found later by galleryID alone, not by storyID.
        db.insert(STORY_GALLERY, null, values);
        db.close();
    }

    /**
     * getting all stories stored in db
     * */

    public List<Story> getStoryList() {
        List<Story> storyList = new ArrayList<Story>();
        // select * returns columns in table order: storyID 0, heading 1, thumbnail 2, version 3,
        // createdOn 4, likeCount 5, isLiked 6. The index reads below rely on this order.
        String query = "select * from " + STORIES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        Story story;
        // moveToFirst is false on an empty table, so no story is built and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                story = new Story();
                String sID = cursor.getString(0);
                story.setStoryID(sID);
                story.setHeading(cursor.getString(1));
                story.setThumbnail(cursor.getString(2));
                story.setVersion(cursor.getInt(3));
                story.setIsoCreatedOn(cursor.getLong(4));
                story.setLikesCount(cursor.getInt(5));
                // Only a stored 1 counts as liked; 0 or any other value gives false.
                Boolean isLiked = cursor.getInt(6) == 1;
                story.setIsLiked(isLiked);
                // This runs a further query for each story, so N stories cost N content queries
                // plus one gallery query for each Gallery element.
                story.setBody(getContentBody(sID));
                storyList.add(story);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return storyList;
    }

    /*
    * getting body contents to particular story id
    * */

    private Body getContentBody(String sID) {
        Body contentBody = new Body();
        List<ContentElement> contentElementList = new ArrayList<ContentElement>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The bound parameter keeps sID out of the SQL text. A story with no content rows yields a
        // Body whose element list is empty.
        String selectQuery = "SELECT * from " + STORY_CONTENTS + " where " + STORY_ID + " =? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{sID});
        ContentElement contentElement;

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                contentElement = new ContentElement();
                contentElement.setContentType(cursor.getString(1));

                // The type comparison ignores case, so gallery or GALLERY also loads the images
                // for the galleryID in column 6. Other types leave the gallery content unset.
                if (cursor.getString(1).equalsIgnoreCase("Gallery")) {
                    contentElement.setGalleryContent(getGalleryContent(cursor.getString(6)));
                }

                contentElement.setContent(cursor.getString(2));
                contentElement.setTitle(cursor.getString(3));
                contentElement.setVideoThumbnail(cursor.getString(4));
                contentElement.setDuration(cursor.getString(5));

                contentElementList.add(contentElement);
                cursor.moveToNext();
            }
        }
        cursor.close();
        contentBody.setContentElements(contentElementList);


        return contentBody;
    }

    /*
    * getting all gallery contents to particlular gallery id
    * */

    private ArrayList<GalleryContent> getGalleryContent(String galleryID) {
        ArrayList<GalleryContent> galleryContentList = new ArrayList<GalleryContent>();
        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite matches column names without regard to case, so galleryId here finds the
        // galleryID column.
        String selectQuery = "SELECT * from " + STORY_GALLERY + " where galleryId =? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{galleryID});

        GalleryContent galleryContent;

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                galleryContent = new GalleryContent();
                // Image and title sit at positions 1 and 2; storyID and galleryID are not copied
                // into GalleryContent.
                galleryContent.setImage(cursor.getString(1));
                galleryContent.setTitle(cursor.getString(2));
                galleryContentList.add(galleryContent);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return galleryContentList;
    }

    /**
     * delete all stories
     * */

    public void deleteAllRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every row of all three tables. The tables themselves remain, so later inserts
        // work without recreating them.
        db.execSQL("delete from " + STORIES);
        db.execSQL("delete from " + STORY_CONTENTS);
        db.execSQL("delete from " + STORY_GALLERY);
    }

}
