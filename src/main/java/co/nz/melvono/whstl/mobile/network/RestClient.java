/*
 * Holds one process-wide Retrofit client for CommonNetworkService. The first getInstance call
 * builds it with a Gson converter, an OkHttp client whose SSL factory is wrapped in
 * MySSLSocketFactory, an endpoint, an interceptor and an error handler. Later calls return that
 * same object, whatever context they pass. Once getCommonService is given a
 * SharedPreferenceManager, each request carries the stored session token. A session-error status
 * then clears the stored login details and opens the login screen.
 */
package co.nz.melvono.whstl.mobile.network;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import co.nz.melvono.whstl.BuildConfig;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.tab.LoginActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * This class represents a RestClient
 */
public class RestClient {

    private RestAdapter restAdapter;
    private CommonNetworkService commonService;
    /**
     * Context from the first getInstance call, kept for the life of the singleton and used to
     * start the login screen.
     */
    public Context mContext;
    private static RestClient mInstance;
    private SharedPreferenceManager sharedPreferenceManager;

    private RestClient(Context context) {
        mContext = context;
        // Z reads a zone offset such as +1300; a UTC time ending in the letter Z fails this pattern,
        // and Gson then reads it as ISO 8601, in UTC, not in the device's zone.
        Gson gson = new GsonBuilder().setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ").create();
        OkHttpClient client = new OkHttpClient();

        client.setSslSocketFactory(new MySSLSocketFactory(client.getSslSocketFactory()));

        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;

        // The endpoint comes from the BASE_URL system property if it is set, otherwise from the
        // build configuration value; logging is off.
        restAdapter = new RestAdapter.Builder().setLogLevel(logLevel).setEndpoint(System.getProperty("BASE_URL", BuildConfig.BASE_URL)).setConverter(
                new GsonConverter(gson)).setClient(new OkClient(client))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The token is read on every request, so one saved after login is used
                        // without rebuilding the client. Until a manager is set, requests go out
                        // without the header.
                        if (sharedPreferenceManager != null)
                            request.addHeader("Authorization", sharedPreferenceManager.getStringData("SESSION_TOKEN"));
                    }
                })
                .setErrorHandler(new CustomErrorHandler()).build();

        commonService = restAdapter.create(CommonNetworkService.class);
    }

    /**
     * Function to get API accessible instance
     *
     * @param context context of calling activity
     * @return networking client
     */
    public static synchronized RestClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RestClient(context);
        }
        return mInstance;
    }

    /**
     * Does not touch the preference manager, so the header and logout handling stay as they were.
     */
    public CommonNetworkService getCommonService() {
        return commonService;
    }

    /**
     * Function to authenticate API request to server
     *
     * @param sharedPreferenceManager public preference manager
     * @return request client with authentication
     */
    public CommonNetworkService getCommonService(SharedPreferenceManager sharedPreferenceManager) {
        // Stores the manager on the shared instance, so it affects every later request from any
        // caller.
        this.sharedPreferenceManager = sharedPreferenceManager;
        return commonService;
    }

    public class CustomErrorHandler implements ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            Response r = cause.getResponse();
            // Only a response whose status equals the session-error constant triggers logout;
            // network failures carry no response and pass straight through.
            if (r != null && r.getStatus() == Constant.ERROR_CODE_SESSION_TOKEN) {
                // If session token authorization fails, Log out user
                // If user is logged in s destroy it
                if (sharedPreferenceManager != null) {
                    sharedPreferenceManager.clearPreference("SESSION_TOKEN");
                    sharedPreferenceManager.clearPreference("EMAIL");
                    sharedPreferenceManager.clearPreference("PASSWORD");
                    sharedPreferenceManager.clearPreference("USER_NAME");
                    sharedPreferenceManager.clearPreference("LAST_NAME");
                }

                if (isTablet(mContext)) {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    // NEW_TASK is needed because mContext need not be an activity; CLEAR_TASK
                    // removes the existing screens beneath the login.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(mContext, co.nz.melvono.whstl.mobile.LoginActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(mIntent);
                }
            }
            // The original error is returned unchanged, so the request's callback still receives
            // its failure after the logout.
            return cause;
        }
    }

    private static boolean isTablet(Context context) {
        // True for the large and extra-large screen size classes, which get the tablet login
        // activity.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
