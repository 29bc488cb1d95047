/*
 * Shows the about screen: it lays out the page, pushes the title bar below the status bar, fills
 * the version label with the installed package's versionName and closes when the back area is
 * tapped.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;

/**
 * 关于我们: the app's version and what it does.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout rel_title;
    private RelativeLayout rel_back;
    private TextView text_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // The top padding equals the status bar height so the title isn't drawn under it; it is 0
        // when the system dimension isn't found.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
        text_version = (TextView) findViewById(R.id.text_version);
        try {
            text_version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, only the stack trace is printed and the label keeps whatever
            // text the layout gave it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            default:
                break;
        }
    }
}
