/*
 * Holds the app's shared constants: numeric menu item ids, Intent extra and broadcast keys,
 * user-facing message strings, and paging and grid sizes. Every field is a static final primitive
 * or String set from a constant expression, so the compiler copies each value into the classes
 * that use it, and changing one means recompiling those classes. The two fragments below read
 * ITEM_CATEGORY and ITEM_CATEGORY_TITLE from their arguments and pass them on in Intents alongside
 * EXTRA_STORY_ID.
 */
package co.nz.melvono.whstl.mobile.constants;

public class Constant {


    /**
     * This is the text "100", not a number, so a caller that needs it as a number has to parse it
     * first.
     */
    public final static String DISTANCE_RADIUS = "100";
    /**
     * Four per page equals GALLERY_ROW times GALLERY_COLUMNS, 2 x 2 = 4, further down.
     */
    public final static int GROUP_STORY_MAX_GROUP_PER_PAGE = 4;
    /**
     * The menu ids run from 1 to 14 with no gaps or repeats, so a new entry needs an unused value
     * such as 15; switch case labels built from duplicate values would not compile.
     */
    public final static int MENU_FILTERS = 1;
    public final static int MENU_EXIT = 2;
    public final static int MENU_LOGOUT = 3;
    public final static int MENU_EVENT = 4;
    public final static int MENU_NEAR_BY = 5;
    public final static int MENU_SCAN = 6;
    public final static int MENU_CONTACT = 7;
    public final static int MENU_EDIT_PROFILE = 8;
    public final static int MENU_STAFF_OFFERS = 9;
    public final static int MENU_NEWS_FEED = 10;
    public final static int MENU_ALL_STORIES = 11;
    public final static int MENU_MORE_OPTIONS = 12;
    public final static int MENU_AGENCIES = 13;
    public final static int MENU_AWARDS = 14;
    public final static String EVENT_STORY_TITLE = "Events";
    public final static String NEWS_FEED_STORY_HEADER = "News Feed";
    public final static String FROM_OFFLINE = "FROM_OFFLINE";
    public final static String BROADCAST_INTENT = "SHOW_HIDE_DES";
    public final static String BROADCAST_ACTION = "ACTION";
    public final static String BROADCAST_ACTION_SHOW = "SHOW";
    public final static String BROADCAST_ACTION_HIDE = "HIDE";
    public static final int STORY_PAGE_COMMENTS_NO = 3;
    /**
     * A negative value cannot be mistaken for a real comment count such as the 3 above.
     */
    public static final int ALL_COMMENTS_INT = -1;


    public static final String CONTACT_RECIPIENT = "contact@company.example";

    public static final String DELETE_COMMENT_ALERT_MESSAGE = "Are you sure you want to delete your post";

    public final static String ERROR_INVALID_QR = "Invalid story id";

    public final static String EXTRA_STORY_CONTENT = "STORY_CONTENT";
    public final static String EXTRA_STORY_HEADER = "STORY_HEADER";
    public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * 401 is the standard HTTP Unauthorized status, kept as an int for comparison with numeric
     * response codes.
     */
    public final static int ERROR_CODE_SESSION_TOKEN = 401; // Token Expired

    public final static String BROADCAST_CLOSE_NAVIGATION = "BROADCAST_CLOSE_NAVIGATION";
    public final static String BROADCAST_UPDATE_STORY = "BROADCAST_UPDATE_STORY";
    public final static String BROADCAST_UPDATE_NEARBY_STORY =
            "BROADCAST_UPDATE_NEARBY_STORY";

    public final static String BROADCAST_STORY_WISE = "BROADCAST_STORY_WISE";

    public final static String IMAGE_URL = "IMAGE_URL";

    public final static String IMAGE_TITLE = "IMAGE_TITLE";
    public final static String SHOW_CROSS_BTN = "SHOW_CROSS_BTN";

    public final static String GALLERY_PACK = "/app_";

    public final static String GROUP_ID = "GROUP_ID";
    public final static String GROUP_NAME = "GROUP_NAME";


    public static final String SEE_ALL_TV_TAG = "SEE_ALL_TAG";
    public static final String SEE_ALL__PIC_TV_TAG = "SEE_ALL__PIC_TAG";
    public final static String ALL_GROUP_ID = "all-group-id";

    public static final int CALL_LOCATION_SETTINGS = 111;
    public static final String GPS_NOT_ACTIVATE_TITLE = "Enable GPS services";
    public static final String GPS_NOT_ACTIVATE_MESSAGE =
            "All your location services are either disabled" +
                            "or unavailable, Do you want to enable them from settings";

    public static final String EXTRA_OFFLINE = "OFFLINE";
    public static final String VIDEO_LINK_EXTRA = "VIDEO_LINK";

    /**
     * Sender and receiver must both use this constant, because the key text is the camel-case
     * "storyId" and not the upper-case style of most keys here.
     */
    public static final String EXTRA_STORY_ID = "storyId";

    public static final String CURRENT_ITEM = "current-item";


    public final static String ITEM_CATEGORY = "item-category";
    /**
     * The key text is just "title", so any other value put under "title" in the same Bundle or
     * Intent replaces this one.
     */
    public final static String ITEM_CATEGORY_TITLE = "title";
    public final static String UPDATE_STAFF_OFFERS_TITLE = "UPDATE_STAFF_OFFERS_TITLE";
    public final static String UPDATE_STAFF_OFFERS_FEED = "update-staff-offers-list";
    /**
     * One declaration defines both tab keys.
     */
    public final static String
            ITEM_TAB1 = "tab1",
            ITEM_TAB2 = "tab2";

    public static final String OFFERS_FILTERS = "staff_offer_filters";
    public static final int GALLERY_ROW = 2;
    public static final int GALLERY_COLUMNS = 2;

    public static final String EXTRA_LAT = "EXTRA_LAT";
    public static final String EXTRA_LON = "EXTRA_LON";
}
