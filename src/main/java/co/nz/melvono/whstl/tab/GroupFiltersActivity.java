/*
 * Lists the optional groups fetched from the server in a vertical RecyclerView. onCreate binds the
 * views and sizes the list to fill the screen below three header heights and the status bar, then
 * calls fetchGroupList. The callback keeps only groups whose type is optional and hands them to a
 * GroupFilterRecyclerAdapter along with the shared preference manager. It then resizes the list to
 * fit its rows. A failed request only shows a server error toast.
 */
package co.nz.melvono.whstl.tab;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.Group;
import co.nz.melvono.whstl.tab.adapter.GroupFilterRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupFiltersActivity extends ParentActivity {
    @Bind(R.id.groupListRecyclerView)
    RecyclerView groupListRecyclerView;
    @Bind(R.id.backIcon)
    ImageView backImage;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SharedPreferenceManager mPreferenceManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_filters);

        ButterKnife.bind(this);

        mPreferenceManager = new SharedPreferenceManager(this);

        groupListRecyclerView.setHasFixedSize(true);

        int result = 0;
        // getIdentifier returns 0 when the platform dimension is not found, which leaves the
        // status bar height at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // For example, a 1920 px screen with a 150 px header and a 75 px status bar gives 1920 -
        // 450 - 75 = 1395 px. The success callback replaces this height once the groups arrive.
        params.height = Util.getDeviceHeight(this) - ((int) getResources().getDimension(R.dimen.header_size)*3) - result;
        groupListRecyclerView.setLayoutParams(params);
        mLayoutManager = new LinearLayoutManager(this);
        groupListRecyclerView.setLayoutManager(mLayoutManager);
        fetchGroupList();
    }

    private void fetchGroupList() {
        RestClient.getInstance(this).getCommonService(mPreferenceManager).getGroupList(new Callback<List<Group>>() {

            @Override
            public void success(List<Group> groupList, Response response) {

                List<Group> optionGroupList = new ArrayList<Group>();
                for (Group group : groupList ){
                    // Only the type optional, compared ignoring case, is kept; groups of any other
                    // type are dropped.
                    if (group.getGroupType().equalsIgnoreCase("optional")){
                        optionGroupList.add(group);
                    }
                }
                mAdapter = new GroupFilterRecyclerAdapter(optionGroupList, GroupFiltersActivity.this, mPreferenceManager);

                groupListRecyclerView.setAdapter(mAdapter);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Sized to the rows rather than to the screen: each item counts 65 dp and 2 dp is
                // taken off once. If these convert to 130 px and 4 px, four groups give 520 - 4 =
                // 516 px.
                params.height = (mAdapter.getItemCount() * Util.convertDpToPixel(GroupFiltersActivity.this,65)) - Util.convertDpToPixel(GroupFiltersActivity.this,2);
                groupListRecyclerView.setLayoutParams(params);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onBackClick(View v) {
        finish();
    }
}
