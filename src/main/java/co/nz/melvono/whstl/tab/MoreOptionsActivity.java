/*
 * The bottom navigation's "more" screen, whose rows open password editing, airplane mode, a
 * contact email and logout. ButterKnife wires the optional header and back views, the row labels
 * and the four row click handlers, and onResume tells the base class which menu entry is current.
 * Logout runs as a chain. logout opens a Yes/No dialog, Yes checks connectivity, and
 * callLogoutService shows the shared progressDialog and calls the API. On success it clears the
 * stored session keys and ends the process. Failures are reported in toasts.
 */
package co.nz.melvono.whstl.tab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.APIResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MoreOptionsActivity extends AbstractBottomNavigationActivity {

    /**
     * Marked nullable because the layout may not contain these views, in which case the binder
     * leaves them null.
     */
    @Nullable
    @Bind(R.id.headerText)
    TextView headerTV;
    @Nullable
    @Bind(R.id.backIcon)
    ImageView backImageView;
    @Bind(R.id.editProfile)
    ImageView editProfileBtn;
    @Bind(R.id.airplane_mode)
    ImageView airplaneModeBtn;
    @Bind(R.id.contact)
    ImageView contactBtn;
    @Bind(R.id.editProfileTxt)
    TextView editProfileTV;
    @Bind(R.id.airplaneModeTxt)
    TextView airplaneModeTV;
    @Bind(R.id.contactTxt)
    TextView contactTV;
    @Bind(R.id.logoutTxt)
    TextView logoutTV;
    /**
     * Passed to getCommonService for the logout request, and used to clear the stored keys after
     * it succeeds.
     */
    private SharedPreferenceManager mSharedPreferenceManager;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);
        ButterKnife.bind(this);
        mSharedPreferenceManager = new SharedPreferenceManager(this);

        // Skipped when the layout has no header view, the case the @Nullable binding allows.
        if(null != headerTV){
            headerTV.setText(getResources().getString(R.string.more_menu));
            headerTV.setTextColor(Color.WHITE);
        }

        setFonts();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate. It passes MENU_MORE to the inherited
        // setUp each time the screen returns to the front.
        setUp(MENU_MORE);
    }

    /*Handle Edit Profile*/
    @OnClick(R.id.editProfileRL)
    public void goToProfile(){
        // The profile row opens EditPassword.
        Intent editPasswordIntent = new Intent(this, EditPassword.class);
        startActivity(editPasswordIntent);
    }

    /*Handle Airplane mode*/
    @OnClick(R.id.airplaneModeRL)
    public void goToAirplaneMode(){
        Intent settingsIntent = new Intent(this, AirplaneModeActivity.class);
        startActivity(settingsIntent);
    }

    /*Handle back press*/
    public void onBackClick(View v) {
        finish();
    }

    /*Handle contact us*/
    @OnClick(R.id.getintouchRL)
    public void contactUs(){
        // Builds a send intent with the recipient from resources and a subject; EXTRA_EMAIL takes
        // an array. It then shows a chooser titled "Send mail" instead of picking an app directly,
        // and with the text/html type the chooser lists the apps that accept that type.
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] recipients = {getString(R.string.contact_recipient)};
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject));
        intent.setType("text/html");
        startActivity(Intent.createChooser(intent, "Send mail"));
    }
    /*Handle logout*/
    @OnClick(R.id.logoutRl)
    public void logout(){
        // Logout goes through a confirmation dialog first; the network call happens only after the
        // user taps Yes.
        logoutConfirmation();
    }

    /*Set Fonts*/
    private void setFonts() {
        Util.setSecondaryTextStyle(this,editProfileTV);
        Util.setSecondaryTextStyle(this,airplaneModeTV);
        Util.setSecondaryTextStyle(this,contactTV);
        Util.setSecondaryTextStyle(this,logoutTV);
        // Header styling is skipped when the optional header view is absent.
        if(null != headerTV){
            Util.setHeaderTextStyle(this,headerTV);
        }
    }

    /*Call Logout API*/
    private void callLogoutService() {
        // The dialog is shown inside the service call, and both callbacks close it before doing
        // anything else.
        showProgressDialog();
        RestClient.getInstance(this).getCommonService(mSharedPreferenceManager).logOut(new Callback<APIResponse>() {
            @Override
            public void success(APIResponse apiResponse, Response response) {
                dismissProgressDialog();
                // On success the five stored user keys are removed and a toast is made.
                // killProcess then ends the app's own process, so nothing after it in this
                // activity runs.
                if (apiResponse.getSuccess()) {
                    mSharedPreferenceManager.clearPreference("SESSION_TOKEN");
                    mSharedPreferenceManager.clearPreference("EMAIL");
                    mSharedPreferenceManager.clearPreference("PASSWORD");
                    mSharedPreferenceManager.clearPreference("USER_NAME");
                    mSharedPreferenceManager.clearPreference("LAST_NAME");
                    Toast.makeText(getApplicationContext(), apiResponse.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    // A failure reported by the server leaves the stored session in place and
                    // shows the server's message.
                    Toast.makeText(getApplicationContext(), apiResponse.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                try {
                    // An error body that cannot be read, or a null result, makes this block throw,
                    // and the catch shows server_error. A parsed body with no message also gets
                    // server_error.
                    APIError apiError = ((APIError) error.getBodyAs(APIError.class));
                    if (apiError.getMessage() != null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops) + " " + apiError.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showProgressDialog() {
        try {
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // Only an existing dialog that is showing is dismissed; exceptions are printed
                // rather than rethrown.
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void logoutConfirmation(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.logout_confirmation_msg));
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Logout confirmed: call the API only when online
                if (Util.isNetworkConnected(MoreOptionsActivity.this)) {
                    callLogoutService();
                } else {
                    // When offline nothing is sent, and the stored session stays untouched.
                    Toast.makeText(MoreOptionsActivity.this,
                            MoreOptionsActivity.this.getResources().getString(R.string.no_internet_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "No" only closes the dialog and leaves the session as it is.
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
