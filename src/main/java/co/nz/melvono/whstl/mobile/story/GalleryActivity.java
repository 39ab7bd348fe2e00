/*
 * Pages through the images of a gallery passed in by intent, starting at a given position. The
 * intent carries the serialized GalleryContent list, the story ID, the start position and an
 * isOnline flag, and all of them go to the pager's adapter. A local broadcast receiver registered
 * for the SHOW_HIDE_DES action moves the pager one page forward or back. The receiver is
 * unregistered when the activity is destroyed.
 */
package co.nz.melvono.whstl.mobile.story;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.Story.GalleryImageAdapter;
import co.nz.melvono.whstl.mobile.vo.story.GalleryContent;

import java.util.ArrayList;

public class GalleryActivity extends ParentActivity {

    private ViewPager viewPager;
    private GalleryImageAdapter adapter;
    private boolean isOnline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_view);
        ButterKnife.bind(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("SHOW_HIDE_DES"));

        viewPager = (ViewPager) findViewById(R.id.pager);

        Intent i = getIntent();
        // isOnline stays false when the extra is absent.
        if(i.getBooleanExtra("isOnline", false)){
            isOnline=true;
        }
        String storyID = i.getStringExtra("storyID");
        // The position defaults to 0, the first page, when it is not supplied.
        int position = i.getIntExtra("position", 0);
        ArrayList<GalleryContent> contentList = (ArrayList<GalleryContent>) i.getSerializableExtra("galleryContent");

        adapter = new GalleryImageAdapter(GalleryActivity.this, contentList, storyID, isOnline);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An ACTION of forward or backward, in any letter case, moves one page with smooth
            // scrolling, and other values are ignored. ViewPager clamps the target to the page
            // range, so backward on the first page stays put.
            String message = intent.getStringExtra("ACTION");
            if (message.equalsIgnoreCase("forward")) {
                int position = viewPager.getCurrentItem();
                position = position + 1;
                viewPager.setCurrentItem(position, true);
            } else if (message.equalsIgnoreCase("backward")) {
                int position = viewPager.getCurrentItem();
                position = position - 1;
                viewPager.setCurrentItem(position, true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registration in onCreate, so the receiver no longer holds the
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
}
