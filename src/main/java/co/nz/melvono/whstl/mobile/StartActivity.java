/*
 * Starts the app once both location permissions are held, asking for them when either is missing
 * and closing with a toast when they are refused. With permission, it forwards a non-empty storyId
 * extra to the phone or tablet story screen, or otherwise opens the phone or tablet splash screen,
 * and finishes after routing so it does not stay on the back stack.
 */
package co.nz.melvono.whstl.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

/**
 * Launch Activity: asks for location permissions, then opens a story
 * (if a story id was passed) or the phone or tablet splash screen.
 */
public class StartActivity extends Activity {

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123456789;
    /**
     * Kept from onCreate because routing may happen later, inside the permission callback.
     */
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        intent = getIntent();

        int permissionCheckFineLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckCoarseLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Asks if either permission is missing; onRequestPermissionsResult then decides whether to
        // continue.
        if (permissionCheckCoarseLocation != PackageManager.PERMISSION_GRANTED
                || permissionCheckFineLocation != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            startLaunchActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Both grants are required: the results follow the requested order, fine then
                // coarse, and an empty array from a cancelled request counts as denial.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    startLaunchActivity();
                } else {
                    // Permission Denied
                    Toast.makeText(StartActivity.this, "Please allow app to access your location to continue", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startLaunchActivity() {

		if(intent!=null && intent.getExtras()!=null)
		{
			// Extras without storyId give null here, which routes to the splash screen.
			String storyId=	(String) intent.getExtras().get("storyId");
			startLaunchActivity(storyId);
		}else{
			startLaunchActivity(null);
		}
		
		
	}
	
	private void startLaunchActivity(String storyId) {
		
		if(storyId!=null && !storyId.isEmpty())
		{
			
			Intent storyIntent;
			if (!isTablet(getApplicationContext())) {
				storyIntent = new Intent(getApplicationContext(), StoryActivity.class);
			}else{
				storyIntent = new Intent(getApplicationContext(),
						TabStoryActivity.class);
			}
			// The story screen receives a fixed News Feed header along with the id.
			storyIntent.putExtra("STORY_HEADER", "News Feed");
	        storyIntent.putExtra("storyId", storyId);
			startActivity(storyIntent);
			finish();

		}else{
			if (isTablet(this)) {
				Intent splashIntent = new Intent(this,
						co.nz.melvono.whstl.tab.SplashActivity.class);
				startActivity(splashIntent);
				finish();
			} else {
				Intent splashIntent = new Intent(this, SplashActivity.class);
				startActivity(splashIntent);
				finish();
			}
		}
	
		
	}
	private static boolean isTablet(Context context) {
		// Masks the size bits of screenLayout and counts LARGE and XLARGE as tablets: SIZE_NORMAL
		// is 2, below LARGE's 3, so a normal phone gives false, while XLARGE (4) gives true.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
