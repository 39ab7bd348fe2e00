/*
 * Lets the user pick a reward amount for a chosen recipient, add an optional reason and send the
 * award. onCreate reads the recipient (USER) and the reward options (USER_DATA) from the intent
 * extras and fills a grid with one button per option; each button click toggles selectedPoint. The
 * reward button checks selectedPoint, builds a JSON body and posts it through RestClient while a
 * progress dialog is shown. On a response carrying a first name it broadcasts
 * CLEAR_STACK_BROADCAST, opens VoteResultsActivity and finishes; any other outcome shows an error
 * toast.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.RewardPoints;
import co.nz.melvono.whstl.mobile.vo.UserData;
import co.nz.melvono.whstl.mobile.vo.Users;
import co.nz.melvono.whstl.mobile.vo.VoteResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class AwardNowActivity extends ParentActivity {

    private SharedPreferenceManager mPreferenceManager;
    private UserData userData;
    private Users user;
    @Bind(R.id.headerText)
    TextView headerTV;
    @Bind(R.id.question)
    TextView questionTextView;
    @Bind(R.id.gridView)
    GridView grid;
    private BaseAdapter adapter;
    /**
     * Index into userData's reward point list of the chosen amount, or -1 when nothing is chosen;
     * the reward button sends only while it lies inside that list.
     */
    private int selectedPoint = -1;
    @Bind(R.id.reward_now)
    Button rewardNow;
    @Bind(R.id.comment)
    EditText comment;
    private ProgressDialog progressDialog;
    /**
     * Action broadcast after a successful award; AwardSomeoneActivity registers for it with type
     * text/plain, so the sending intent must carry that same type.
     */
    public static final String CLEAR_STACK_BROADCAST = "clearStackBroadcast";
    /**
     * Extra keys used to pass the recipient's first name and the awarded points to
     * VoteResultsActivity.
     */
    public static final String USER_NAME = "MESSAGE";
    public static final String POINTS = "POINTS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_now);
        // The @Bind fields stay null until this call, so every use of the views must come after
        // it.
        ButterKnife.bind(this);
        mPreferenceManager = new SharedPreferenceManager(getApplicationContext());
        headerTV.setText(R.string.award_someone);
        Util.setSecondaryTextStyle(this, headerTV);
        if (Util.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
        // Both extras must be present: a missing bundle or extra makes the lines below throw when
        // they dereference user or userData.
        user = (Users) getIntent().getExtras().getSerializable("USER");
        userData = (UserData) getIntent().getExtras().getSerializable("USER_DATA");
        questionTextView.setText(getString(R.string.reward_question) + " " + user.getName() + " ?");
        Util.setPrimaryTextStyle(this, questionTextView);
        // One column per reward option lays every amount out in a single row; four options give
        // four columns.
        grid.setNumColumns(userData.getRewardPoints().size());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return userData.getRewardPoints().size();
            }

            @Override
            public Object getItem(int position) {
                return userData.getRewardPoints().get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every id is 0; selection is tracked by position through selectedPoint and
                // setItemChecked instead.
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Button button;
                // A recycled view can be cast to Button because this adapter only ever returns
                // Buttons.
                if (convertView == null) {
                    button = new Button(getApplicationContext());
                } else {
                    button = (Button) convertView;

                }
                button.setText(String.valueOf(userData.getRewardPoints().get(position).getPoints()));
                // Options not marked available show disabled and take no clicks.
                button.setEnabled(userData.getRewardPoints().get(position).isAvailable());
                button.setTextColor(getResources().getColor(R.color.black_text));
                button.setBackground(getResources().getDrawable(R.drawable.button));
                // A fresh listener is set on each bind, capturing this position. Tapping the
                // selected amount again clears it: tapping 2 then 2 leaves -1, while tapping 2
                // then 0 leaves 0.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position != selectedPoint) {
                            grid.setItemChecked(position, true);
                            selectedPoint = position;
                        } else {
                            grid.setItemChecked(position, false);
                            selectedPoint = -1;

                        }
                    }
                });
                Util.setPrimaryButtonTextStyle(getApplicationContext(), button);
                return button;
            }
        };
        grid.setAdapter(adapter);
        rewardNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects both the unselected case (-1) and an index past the end of the current
                // list before the amount is read.
                if (selectedPoint > -1 && selectedPoint < userData.getRewardPoints().size()) {
                    showProgressDialog();
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("amount", userData.getRewardPoints().get(selectedPoint).getPoints());
                        jsonObj.put("recipient_id", user.getId());
                        // Reason is added only for non-empty text; whitespace-only text passes
                        // this check and is sent trimmed to an empty string.
                        if (comment.getText().toString() != null && !comment.getText().toString().isEmpty()) {
                            jsonObj.put("reason", comment.getText().toString().trim());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String json = jsonObj.toString();
                    TypedInput in = null;
                    // The body goes out as raw UTF-8 JSON bytes typed application/json.
                    try {
                        in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager).rewardSomeone(in, new Callback<VoteResponse>() {
                        @Override
                        public void success(VoteResponse voteResponse, Response response) {
                            dismissProgressDialog();
                            // A successful HTTP call whose body has no first name is treated as a
                            // failed award.
                            if (voteResponse.getFirstName() != null) {
                                // The broadcast makes any registered AwardSomeoneActivity finish,
                                // and this screen finishes too, so leaving VoteResultsActivity
                                // skips both.
                                Intent i = new Intent(CLEAR_STACK_BROADCAST);
                                i.setType("text/plain");
                                sendBroadcast(i);
                                Intent intent = new Intent(getApplicationContext(), VoteResultsActivity.class);
                                intent.putExtra(USER_NAME, voteResponse.getFirstName());
                                intent.putExtra(POINTS, voteResponse.getPoints());
                                startActivity(intent);
                                finish();
                            }else{
                                Toast.makeText(getApplicationContext(), getString(R.string.common_error_api), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), R.string.common_error_api, Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    Toast.makeText(getApplicationContext(), R.string.error_reward, Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    public void onBackClick(View v) {
        finish();
    }

    /**
     * Any exception from showing the dialog is ignored, leaving progressDialog as it was.
     */
    private void showProgressDialog() {
        try {
            progressDialog = ProgressDialog.show(AwardNowActivity.this, "", "Please wait...");
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses only a dialog still on screen, so a second call, or a call before
     * showProgressDialog, does nothing.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
