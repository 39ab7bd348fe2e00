/*
 * Names the keys under which values are saved in preferences. Each key's text equals its constant
 * name, except IS_AUTO_DOWNLOAD, whose stored key is AUTO_DOWNLOAD.
 */
package co.nz.melvono.whstl.mobile.constants;

public class PreferenceKeys {
    /**
     * Key for SessionToken
     */
    public static final String SESSION_TOKEN = "SESSION_TOKEN";

    public static final String USER_NAME ="USER_NAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String OFFLINE_STORIES = "OFFLINE_STORIES";
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";
    public static final String DOWNLOAD_STORY_COMPLETE = "DOWNLOAD_STORY_COMPLETE";
    public static final String IS_FIRST_DOWNLOAD_IN_PROGRESS = "IS_FIRST_DOWNLOAD_IN_PROGRESS";
    public static final String DOWNLOAD_DATE = "DOWNLOAD_DATE";
    /**
     * Changing any key's text leaves values already saved under the old key unread, since lookups
     * use the new text.
     */
    public static final String IS_AUTO_DOWNLOAD = "AUTO_DOWNLOAD";

    public static final String GROUP_EVENT_ID = "GROUP_EVENT_ID";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APP_ALREADY_LAUNCHED = "APP_ALREADY_LAUNCHED";

    public static final String PASSWORD_HINT = "PASSWORD_HINT";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String EMAIL = "EMAIL";
}
