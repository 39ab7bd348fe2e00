/*
 * Lets the user search for people to award and hands a non-empty result to AwardSomeoneActivity.
 * Pressing the keyboard's search, done or enter key, tapping the icon, or tapping the button all
 * lead to onClickSearch. That method rejects blank text, then calls performSearch, which shows a
 * progress dialog, hides the keyboard and posts the query as JSON through RestClient. A receiver
 * registered in onCreateView empties the search box on a matching broadcast and must be
 * unregistered in onDestroyView. The host activity fills the giveaway line through
 * setGiveAwayPoints, which needs onCreateView to have run first.
 */
package co.nz.melvono.whstl.tab.awards;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.awards.AwardSomeoneActivity;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.SearchResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class AwardFragment extends Fragment {

    private TextView giveawayPoints;
    private Button rewardNow;
    /**
     * Set in onCreateView and later used by showErrorDialog, so the error dialog can only be built
     * after the view exists.
     */
    private LayoutInflater mLayoutInflater;
    private SharedPreferenceManager mPreferenceManager;
    /**
     * Holds the dialog from the latest showProgressDialog call so the request callbacks can
     * dismiss it.
     */
    private ProgressDialog progressDialog;
    private ImageView icon;
    private EditText search;
    /**
     * Kept in a field because onDestroyView must pass this same instance to unregisterReceiver.
     */
    private BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.tab_rewards_fragment, container, false);

        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPreferenceManager = new SharedPreferenceManager(getActivity());

        this.giveawayPoints = (TextView) layout.findViewById(R.id.giveawayPoints);
        Util.setPrimaryTextStyle(getActivity(), this.giveawayPoints);
        this.rewardNow = (Button) layout.findViewById(R.id.button);
        search = (EditText) layout.findViewById(R.id.editText);
        icon = (ImageView) layout.findViewById(R.id.icon);

        // Register broadcast receivers to clear the search text box
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (search != null) {
                    search.setText("");
                }
            }
        };
        // The filter carries both an action and a MIME type, so only broadcasts with action
        // "clearStackBroadcast" and type "text/plain" reach the receiver.
        getActivity().registerReceiver(receiver, IntentFilter.create("clearStackBroadcast", "text/plain"));

        Util.setPrimaryButtonTextStyle(getActivity(), this.rewardNow);
        Util.setPrimaryTextStyle(getActivity(), search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions arrive with a null event, so the null check must stay ahead of the
                // key tests; a hardware enter key counts only on key down, which gives one search
                // per press.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    onClickSearch();
                    // Returning true consumes the action so the editor does not also run its
                    // default handling.
                    return true;
                }
                return false;
            }
        });

        // Register the on click listener
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearch();
            }
        });
        this.rewardNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearch();
            }
        });
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregister receiver to free up resources
        getActivity().unregisterReceiver(receiver);
    }

    private void onClickSearch() {
        final String searchText = search.getText().toString().trim();
        // The text is trimmed first, so an input of "   " becomes "" and shows the error toast
        // without sending a request.
        if (searchText == null || searchText.equals("")) {
            Toast.makeText(getActivity(), R.string.search_error, Toast.LENGTH_LONG).show();
            return;
        }
        performSearch(searchText);
    }

    private void performSearch(final String query) {

        showProgressDialog();
        dismissKeyboard();

        // If put fails, the object stays empty and the body sent is "{}".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For a query of Sam the body is {"query":"Sam"}, encoded as UTF-8 and labelled
        // application/json.
        String json = jsonObj.toString();
        TypedInput in = null;
        try {
            in = new TypedByteArray("application/json",
                    json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback runs after the request completes, possibly after the fragment has been
        // detached; each branch dismisses the progress dialog first so it is closed whatever the
        // outcome.
        RestClient.getInstance(getActivity()).getCommonService(mPreferenceManager).searchToReward(in, new Callback<SearchResponse>() {
            @Override
            public void success(SearchResponse searchResponse, Response response) {
                dismissProgressDialog();
                // The user may have left the screen while the search was on its way.
                if (getActivity() == null) {
                    return;
                }
                // A null list and an empty list are treated the same and show the no-results
                // toast.
                if (searchResponse.getUsersList() != null && searchResponse.getUsersList().size() > 0) {
                    Intent intent = new Intent(getActivity(), AwardSomeoneActivity.class);
                    Bundle bundle = new Bundle();
                    // AwardSomeoneActivity receives the whole response and the original query
                    // under these keys, spelled exactly as written here.
                    bundle.putSerializable("SEACRCH_RESPONSE", searchResponse);
                    bundle.putString("SEARCH_TEXT", query);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.no_results, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                showErrorDialog();
            }
        });
    }

    private void dismissKeyboard() {
        // Hide the soft keyboard after sending the search query
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so it hides the keyboard attached to that box's
        // window.
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
    }

    private void showErrorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = mLayoutInflater.inflate(R.layout.poll_confirmation_dialog, null);
        dialogBuilder.setView(dialogView);
        // Not cancelable, so back or an outside tap cannot close it; only the OK button does.
        dialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        TextView viewResult = (TextView) dialogView.findViewById(R.id.confirmBtn);

        title.setText(R.string.error_title);
        message.setText(R.string.no_internet_error);
        viewResult.setText(R.string.ok);

        Util.setHeadingTextStyle(getActivity(), title);
        Util.setSecondaryTextStyle(getActivity(), message);
        Util.setSecondaryTextStyle(getActivity(), viewResult);

        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Closing the dialog also finishes the host activity, so a failed search leaves
                // the screen.
                getActivity().finish();
            }
        });
        alertDialog.show();
    }

    private void showProgressDialog() {
        try {
            // Any exception while showing is ignored, and progressDialog then keeps whatever value
            // it had before.
            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
        } catch (Exception e) {
        }
    }

    private void dismissProgressDialog() {
        try {
            // Does nothing when no dialog was created or it is already closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by AwardsActivity after it fetches the point totals.
     */
    public void setGiveAwayPoints(String points) {
        giveawayPoints.setText(points);
    }
}
