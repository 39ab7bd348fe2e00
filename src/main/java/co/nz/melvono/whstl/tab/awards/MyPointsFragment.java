/*
 * Shows the user's received point totals and opens a list of their awards. AwardsActivity writes
 * the totals through setTotalPoints and setLatestPoints after its own fetch, so both need
 * onCreateView to have run. The button fetches the user's awards with a progress dialog showing.
 * If at least one vote comes back, it opens MyAwardsActivity with the result; otherwise it shows a
 * toast. A failed request also shows a toast, and the screen stays open.
 */
package co.nz.melvono.whstl.tab.awards;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.awards.MyAwardsActivity;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.MyAwards;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyPointsFragment extends Fragment {

    private TextView availablePoints;
    private TextView latestPoints;
    private TextView pts;
    private Button myRewards;
    /**
     * Holds the dialog from the latest showProgressDialog call so either callback can dismiss it.
     */
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.tab_my_points_fragment, container, false);
        this.availablePoints = (TextView) layout.findViewById(R.id.availablePoints);
        this.latestPoints = (TextView) layout.findViewById(R.id.latestPoints);
        Util.setPrimaryTextStyle(getActivity(), this.latestPoints);
        this.pts = (TextView) layout.findViewById(R.id.pts);
        myRewards = (Button) layout.findViewById(R.id.button2);
        Util.setPrimaryButtonTextStyle(getActivity(), myRewards);
        Util.setContentHeaderTextStyle(getActivity(), availablePoints);

        myRewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showProgressDialog();
                // A fresh SharedPreferenceManager is built on each tap to obtain the service.
                RestClient.getInstance(getActivity()).getCommonService(new SharedPreferenceManager(getActivity())).getMyRewards(new Callback<MyAwards>() {
                    @Override
                    public void success(MyAwards myAwards, Response response) {
                        dismissProgressDialog();
                        // The user may have left the screen while the request was on its way.
                        if (getActivity() == null) {
                            return;
                        }

                        // A null response, a null vote list and an empty vote list all lead to the
                        // no-points toast.
                        if (myAwards != null && myAwards.getVotes() != null && myAwards.getVotes().size() > 0) {
                            Intent intent = new Intent(getActivity(), MyAwardsActivity.class);
                            Bundle bundle = new Bundle();
                            // MyAwardsActivity receives the whole response under this key.
                            bundle.putSerializable("MY_REWARDS", myAwards);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Sorry you have no reward points yet!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissProgressDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Sorry something went wrong try again!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        return layout;
    }

    private void showProgressDialog() {
        try {
            // Any exception while showing is ignored, and progressDialog keeps its previous value.
            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
        } catch (Exception e) {
        }
    }

    private void dismissProgressDialog() {
        try {
            // Does nothing when no dialog exists or it is already closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTotalPoints(String received) {
        availablePoints.setText(received);
        // The pts label is made visible together with the total, so the unit appears beside a
        // number.
        pts.setVisibility(View.VISIBLE);
    }

    public void setLatestPoints(String points) {
        this.latestPoints.setText(points);
    }
}
