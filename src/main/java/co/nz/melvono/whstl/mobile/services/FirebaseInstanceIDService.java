/*
 * Stores each refreshed Firebase instance token in shared preferences and, when the token is
 * non-empty and a session token is stored, posts it to the server as a JSON body with the device
 * type. onTokenRefresh creates the preference manager that updateFirebaseToken then reads, so the
 * upload must run after it. A failed upload only shows a short server-error toast, and the locally
 * stored token is kept either way.
 */
package co.nz.melvono.whstl.mobile.services;

import android.util.Log;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.APIResponse;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "FirebaseIIDService";
	private SharedPreferenceManager mPreferenceManager;

	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		mPreferenceManager = new SharedPreferenceManager(this);
		// The token is stored even when it is null or empty; only the upload below is skipped for
		// those.
		mPreferenceManager.setStringData("FIREBASE_TOKEN", refreshedToken);

		Log.d(TAG, "Refreshed token received");

		if (refreshedToken != null && !refreshedToken.isEmpty()) {
			updateFirebaseToken(refreshedToken);
		}
	}

	private void updateFirebaseToken(String refreshedToken) {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("firebase_token", refreshedToken);
			jsonObj.put("type", "android_phone");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObj.toString();
		TypedInput in = null;
		try {
			in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The upload is sent only when a non-empty session token is stored; otherwise the new
		// token stays saved locally only.
		if (!mPreferenceManager.getStringData("SESSION_TOKEN").equalsIgnoreCase("")) {
			RestClient.getInstance(this).getCommonService(mPreferenceManager).updateToken(in, new Callback<APIResponse>() {
				@Override
				public void success(APIResponse apiResponse, Response response) {

				}

				@Override
				public void failure(RetrofitError error) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
