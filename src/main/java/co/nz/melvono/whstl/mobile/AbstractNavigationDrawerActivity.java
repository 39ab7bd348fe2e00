/*
 * Base activity for screens with a navigation drawer: it turns drawer item positions into screen
 * launches, and each network-dependent item first checks connectivity and otherwise shows the
 * no-internet toast. Three items start multi-step flows that come back through callbacks. The
 * nearby item may request location permissions and continue in onRequestPermissionsResult. The
 * scan item starts a QR scanner whose result arrives in onActivityResult and is looked up on the
 * back end, and logout calls the back end before clearing the session. Both back-end calls share
 * one progress dialog field, and subclasses supply closeDrawer.
 */
package co.nz.melvono.whstl.mobile;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.awards.AwardsActivity;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.story.GroupStoryListActivity;
import co.nz.melvono.whstl.mobile.story.NearbyStoriesActivity;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.APIResponse;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Should extend by all the activities which needs navigation drawer
 * This will take care of all navigation drawer click listeners
 */
public abstract class AbstractNavigationDrawerActivity extends ActionBarParentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * The SharedPreferenceManager which handle all preferences
     */
    private SharedPreferenceManager preferenceManager;
    /**
     * Progress dialog which used to show the loading wait message to the user
     */
    private ProgressDialog progressDialog;

    /**
     * Request code passed to requestPermissions for the two location permissions;
     * onRequestPermissionsResult matches on it and hands any other code to the superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123456;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null until onCreate runs, which goToEventsStories checks before reading the
        // events group ID.
        preferenceManager = new SharedPreferenceManager(this);
    }


    /**
     * This method will executes when user click on navigation items
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onNavigationDrawerItemSelected(int position) {

        // Position is compared against Constant menu IDs, and a position with no matching case
        // does nothing. Every case except exit, contact, edit profile and news feed is gated on
        // Util.isNetworkConnected and shows the no_internet_error toast when offline.
        switch (position) {
            case Constant.MENU_FILTERS:
                if (Util.isNetworkConnected(this)) {
                    Intent intent = new Intent(this, GroupFiltersActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
                break;
            case Constant.MENU_EXIT:
                // Exit only closes the drawer through the subclass; it does not finish the
                // activity.
                closeDrawer();
                break;
            case Constant.MENU_LOGOUT:
                if (Util.isNetworkConnected(this)) {
                    callLogoutService();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
                break;
            case Constant.MENU_EVENT:
                if (Util.isNetworkConnected(this)) {
                    goToEventsStories();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
                break;

            case Constant.MENU_NEAR_BY:
                /*
                Check the location permissions and proceed to nearby story activity
                 */
                if (Util.isNetworkConnected(this)) {
                    // Both fine and coarse location must already be granted before the nearby
                    // screen opens. If either is missing, both are requested together and the flow
                    // resumes in onRequestPermissionsResult.
                    int permissionCheckFineLocation =
                            ContextCompat.checkSelfPermission(this,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION);
                    int permissionCheckCoarseLocation =
                    ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION);

                    if((permissionCheckCoarseLocation== PackageManager.PERMISSION_GRANTED) && (permissionCheckFineLocation== PackageManager.PERMISSION_GRANTED)){
                        Intent locationIntent = new Intent(this, NearbyStoriesActivity.class);
                        startActivity(locationIntent);
                    }else{

                        // requestPermissions is the API 23 Activity method, which is why the
                        // method carries @TargetApi(M).
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_CODE_ASK_PERMISSIONS);

                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
                break;
            case Constant.MENU_SCAN:
                if (Util.isNetworkConnected(this)) {
                    openScanActivity();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
                break;

            case Constant.MENU_CONTACT:
                // Contact has no network check: it builds a send intent and shows a chooser.
                // EXTRA_EMAIL must be a String array, here holding the single contact_recipient
                // address.
                Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                String[] recipient = {getString(R.string.contact_recipient)};
                mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
                mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject));
                mailIntent.setType("text/html");

                startActivity(Intent.createChooser(mailIntent, "Send mail"));
                break;

            case Constant.MENU_EDIT_PROFILE:
                Intent editProfileIntent = new Intent(this, EditPassword.class);
                startActivity(editProfileIntent);
                break;

            case Constant.MENU_STAFF_OFFERS:
                if (Util.isNetworkConnected(this)) {
                    // Staff offers and agencies both open StaffOffersTabActivity; only the extras
                    // differ: the category, the title, the two tab labels and the drawer position
                    // in current-item.
                    Intent staffIntent = new Intent(this, StaffOffersTabActivity.class);
                    staffIntent.putExtra("item-category", getString(R.string.item_category));
                    staffIntent.putExtra("title", getString(R.string.menu_staff_offers));
                    staffIntent.putExtra("tab1", getString(R.string.staff_offer_tab1));
                    staffIntent.putExtra("tab2", getString(R.string.staff_offer_tab2));
                    staffIntent.putExtra("current-item", Constant.MENU_STAFF_OFFERS);
                    startActivity(staffIntent);

                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
                break;
            case Constant.MENU_NEWS_FEED:
                Intent homeIntent = new Intent(this, MyStoryActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                // MyStoryActivity in the task, so going back to the feed unwinds the stack rather
                // than adding to it.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                break;
            case Constant.MENU_AGENCIES:
                if (Util.isNetworkConnected(this)) {
                    Intent staffIntent = new Intent(this, StaffOffersTabActivity.class);
                    staffIntent.putExtra("item-category", getString(R.string.agencies_api_prefix));
                    staffIntent.putExtra("tab1", getString(R.string.tab_all));
                    staffIntent.putExtra("tab2", getString(R.string.specialities));
                    staffIntent.putExtra("title", getString(R.string.agencies));
                    staffIntent.putExtra("current-item", Constant.MENU_AGENCIES);
                    startActivity(staffIntent);

                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
                break;

            case Constant.MENU_AWARDS:
                if (Util.isNetworkConnected(this)) {
                    Intent awardsIntent = new Intent(this, AwardsActivity.class);
                    startActivity(awardsIntent);

                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
                break;

            case Constant.MENU_ALL_STORIES:
                if (Util.isNetworkConnected(this)) {
                    Intent groupIntent = new Intent(this, AllStoriesActivity.class);
                    startActivity(groupIntent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        /**
         * After scanning the qr code, fetch details from back end and open the story activity
         */
        if (requestCode == 0) {
            // Request code 0 is the one openScanActivity uses. A cancelled scan, meaning any
            // result other than RESULT_OK, is ignored without a message, and SCAN_RESULT holds the
            // decoded QR text, which is used as a story ID.
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                fetchStoryDetails(contents);

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Both results must be present and granted, in the order requested (fine, then
                // coarse). An empty result array, which Android delivers when the request is
                // interrupted, or any denial shows the short toast instead.
                if(grantResults.length > 1 && (grantResults[0]== PackageManager.PERMISSION_GRANTED) && (grantResults[1]== PackageManager.PERMISSION_GRANTED)){
                    Intent locationIntent = new Intent(this, NearbyStoriesActivity.class);
                    startActivity(locationIntent);
                }else{
                    Toast.makeText(this, "Please allow app to access your location to continue", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                 // Codes this class didn't issue go to the superclass so other requesters still
                 // receive their results.
                 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }

    }


    /**
     * Subclasses close their navigation drawer here
     */
    protected abstract void closeDrawer();



    /**
     * Fetch the details of the story from back end.
     *
     * @param contents the scanned story id
     */
    private void fetchStoryDetails(final String contents) {
        // Shown before the request; both the success and failure callbacks dismiss it before doing
        // anything else.
        showProgressDialog();
        // The scanned text is sent unchanged as the story ID; this call returns at once, and the
        // result arrives later in success or failure.
        RestClient.getInstance(this).getCommonService(preferenceManager).getStoryByStoryId(contents, new Callback<Story>() {
            @Override
            public void success(Story story, Response response) {
                dismissProgressDialog();

                if (story != null) {
                    // A null body or a story with code 3030 both count as not found. The launched
                    // StoryActivity takes its ID from the returned story, not from the scanned
                    // text.
                    if (story.getCode() != 3030) {
                        /**
                         * Launch the activity with the story id
                         */
                        Intent intent = new Intent(getApplicationContext(), StoryActivity.class);
                        // The header is fixed to News Feed whichever screen the scan started from.
                        intent.putExtra("STORY_HEADER", "News Feed");
                        intent.putExtra("storyId", story.getStoryID());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Invalid story id", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid story id", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dismissProgressDialog();
                // Network and HTTP errors are not told apart from an unknown ID; all of them show
                // the same message.
                Toast.makeText(getApplicationContext(), "Invalid story id", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Launch the QR scanner activity
     */
    private void openScanActivity() {

        // The ZXing SCAN action is pinned with setPackage to this app's own package, so only a
        // scanner activity declared in this app can answer it. If there is none,
        // startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.setPackage(getPackageName());
        // SCAN_MODE limits decoding to QR codes, and request code 0 below is what onActivityResult
        // checks for.
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        intent.putExtra("VIEW_COLOR", getResources().getColor(R.color.primary_color));
        startActivityForResult(intent, 0);
    }

    /**
     * Redirect the user to events story list using the saved events group ID
     */
    private void goToEventsStories() {
        Intent intent = new Intent(this, GroupStoryListActivity.class);
        intent.putExtra("groupName", "Events");
        // GROUP_EVENT_ID is written by AllStoriesActivity when its group list contains a group
        // named Events, compared case-insensitively. An empty stored value gets the common API
        // error toast instead of opening the list.
        if (null != preferenceManager && !preferenceManager.getStringData("GROUP_EVENT_ID").equalsIgnoreCase("")) {
            intent.putExtra("groupID", preferenceManager.getStringData("GROUP_EVENT_ID"));
            startActivity(intent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.common_error_api), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Call the logout WS, clear the stored session and end the process
     */
    private void callLogoutService() {
        showProgressDialog();
        // Logout goes to the server first; local session data is cleared only when the response
        // reports success.
        RestClient.getInstance(this).getCommonService(preferenceManager).logOut(new Callback<APIResponse>() {
            @Override
            public void success(APIResponse apiResponse, Response response) {
                dismissProgressDialog();
                if (apiResponse.getSuccess()) {
                    // Only these five session and credential keys are cleared; GROUP_EVENT_ID and
                    // any other preferences are left as they are by this method.
                    preferenceManager.clearPreference("SESSION_TOKEN");
                    preferenceManager.clearPreference("EMAIL");
                    preferenceManager.clearPreference("PASSWORD");
                    preferenceManager.clearPreference("USER_NAME");
                    preferenceManager.clearPreference("LAST_NAME");
                    Toast.makeText(getApplicationContext(), apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    // The process is then killed outright, so the next launch starts with no
                    // stored session token.
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                } else {
                    Toast.makeText(getApplicationContext(), apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dismissProgressDialog();

                try {
                    // If there is no usable error body, getBodyAs may throw or return null, and a
                    // null makes getMessage throw. Either way the catch shows the generic
                    // server_error toast.
                    APIError error = (APIError) retrofitError.getBodyAs(APIError.class);
                    if (error.getMessage() != null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops) + " " + error.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Show the progressDialog which is used as common progress dialog for displaying in the thread
     */
    private void showProgressDialog() {
        try {
            // ProgressDialog.show can throw when the activity's window is no longer valid. The
            // exception is swallowed and the field keeps its previous value.
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception e) {
        }
    }

    /**
     * Dismiss the current progress dialog.
     */
    private void dismissProgressDialog() {
        try {
            // Covers a dialog that was never shown or is already dismissed. Exceptions, such as
            // dismissing after the window is detached, are swallowed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }


}
