/*
 * Entry screen that shows activity_main without a title bar and then at once opens
 * RegisterNameActivity.
 */
package co.nz.melvono.whstl.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class MainActivity extends AppCompatActivity {
    @Bind(R.id.layoutKiaOra)
    LinearLayout layoutKiaOra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Intent mIntent = new Intent(this, RegisterNameActivity.class);
        // This activity is not finished, so it stays beneath the registration screen in the back
        // stack.
        startActivity(mIntent);

    }
}
