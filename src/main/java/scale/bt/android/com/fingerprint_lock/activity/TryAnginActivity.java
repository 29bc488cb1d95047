/*
 * Displays the activity_tryangin layout with its title bar pushed below the status bar.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;

public class TryAnginActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout rel_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryangin);
        initView();
    }

    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // Only the top padding is set, using the status bar height from ScaleApplication, so the
        // title bar clears the status bar while the other sides stay at zero.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(),0,0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }

    }
}
