/*
 * Shows a list of staff offers for one group and item category, and opens the chosen offer.
 * onCreate reads the group name, group id, category and title from the launching intent and builds
 * the header. onResume then calls getAllStories on every resume while a group id is present.
 * getAllStories posts the id as a JSON body for the category, and the success callback fills the
 * list and sends row taps to StaffOfferActivity. Both callbacks close the dialog through the
 * shared progressDialog field that showProgressDialog sets.
 */
package co.nz.melvono.whstl.mobile.story;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.AllStaffOffersListAdapter;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class GroupStaffOfferListActivity extends ParentActivity implements View.OnClickListener {

    @Bind(R.id.list)
    ListView listView;
    @Bind(R.id.layoutTop)
    RelativeLayout mRelativeLayoutTop;
    @Bind(R.id.imageBack)
    ImageView imageBack;
    @Bind(R.id.txtHeading)
    TextView headingTxt;

    /**
     * Holds the dialog from the latest showProgressDialog call, and dismissProgressDialog only
     * ever closes that one.
     */
    private ProgressDialog progressDialog;

    private String groupName;
    private String groupId;
    /**
     * Each successful response replaces this list, and the row click listener reads it at click
     * time to turn a position into a story id.
     */
    private List<Story> offers;
    private SharedPreferenceManager preferenceManager;
    /**
     * Both category values come from the intent and are passed on unchanged to StaffOfferActivity;
     * itemCategory is also the first argument of the offers request.
     */
    private String itemCategory;
    private String itemCategoryTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_staff_offer_list);
        ButterKnife.bind(this);

        preferenceManager = new SharedPreferenceManager(this);
        imageBack.setOnClickListener(this);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");
        groupId = intent.getStringExtra("groupID");

        itemCategory = getIntent().getStringExtra("item-category");
        itemCategoryTitle = getIntent().getStringExtra("title");

        // The heading shows the title extra, while the group name goes into the centred view added
        // below.
        headingTxt.setText(itemCategoryTitle);

        TextView txtCustomActionBar = new TextView(this);
        txtCustomActionBar.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Margins are in pixels: 10 on the left and right, none above or below.
        rp.setMargins(10, 0, 10, 0);
        txtCustomActionBar.setText(groupName);
        txtCustomActionBar.setTextColor(Color.WHITE);
        // The size is in scaled pixels, since setTextSize with one argument uses sp.
        txtCustomActionBar.setTextSize(35);
        Util.setHeadingTextStyle(this, txtCustomActionBar);

        mRelativeLayoutTop.addView(txtCustomActionBar, rp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from an offer, so the list is reloaded
        // each time. Without a groupID extra no request is sent and the list stays empty.
        if (groupId!= null) {
            getAllStories(groupId);
        }
    }

    private void getAllStories(String groupId) {
        showProgressDialog();
        JSONObject jsonObj = new JSONObject();
        JSONArray arr = new JSONArray();
        // A null or empty id leaves the array empty, giving {"categories":[]}, while an id of "42"
        // gives {"categories":["42"]}.
        if (groupId != null && !groupId.isEmpty()) arr.put(groupId);
        try {
            jsonObj.put("categories",arr);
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
        // Retrofit delivers these callbacks on the main thread, which lets them touch the list
        // view directly.
        RestClient.getInstance(this).getCommonService(preferenceManager).getStaffOffersByCategoryId(itemCategory, in, new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {
                dismissProgressDialog();
                offers = stories;
                AllStaffOffersListAdapter offersAdapter = new AllStaffOffersListAdapter(
                        getApplicationContext(),
                        R.layout.all_offers_row,
                        offers
                );
                listView.setAdapter(offersAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent storyIntent = new Intent(getApplicationContext(), StaffOfferActivity.class);
                        // The adapter was built from the same offers list, so position indexes it
                        // directly.
                        storyIntent.putExtra("storyId", offers.get(position).getStoryID());
                        storyIntent.putExtra("item-category", itemCategory);
                        storyIntent.putExtra("title", itemCategoryTitle);
                        startActivity(storyIntent);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list keeps whatever adapter it had before, and only a toast is
                // shown.
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only imageBack is given this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }


    private void showProgressDialog() {
        try {
            // If show throws, the exception is printed and progressDialog keeps its earlier value.
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This does nothing when no dialog is stored or it is no longer showing, and any exception is
     * printed rather than rethrown.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
