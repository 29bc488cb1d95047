/*
 * Checks whether a newer build of the app exists. On creation it reads the installed package info,
 * shows its versionName, and asks the server for its latest version as JSON behind a wait dialog.
 * The answer's versionCode is compared with the installed one: a newer build shows the found
 * version name and starts UpdateService with the apkUrl extra, otherwise the screen says the app
 * is current. The request is tagged with this activity so onDestroy can cancel it.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.service.UpdateService;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

/**
 * 检查更新: reads the newest version from CHECK_APP_VERSION_URL
 * ({"versionCode":..,"versionName":..,"apkUrl":..}) and downloads a newer one with UpdateService.
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UpdateActivity";
    private LinearLayout rel_title;
    private RelativeLayout rel_back;
    private TextView text_version, text_state;
    /**
     * Read in onCreate before checkVersion runs; the response handler compares against its
     * versionCode.
     */
    private PackageInfo packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
        text_version = (TextView) findViewById(R.id.text_version);
        text_state = (TextView) findViewById(R.id.text_state);
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text_version.setText(packageInfo.versionName);
        checkVersion();
    }

    /**
     * Sends the request only; the result arrives later in one of the two callbacks below.
     */
    private void checkVersion() {
        showWaitDialog();
        OkHttpUtils.get().tag(this).url(SocOkHttpConstant.CHECK_APP_VERSION_URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both callbacks close the dialog first, so it never stays up after an answer or a
                // failure.
                closeWaitDialog();
                ToastUtils.showTextToast(getString(R.string.http_error));
            }

            @Override
            public void onResponse(String response, int id) {
                closeWaitDialog();
                SocLogUtils.d(TAG, response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only a strictly greater code counts as an update: installed 5 against server
                    // 6 starts the download, while server 5 or 4 shows the newest-version text.
                    if (obj.getInt("versionCode") > packageInfo.versionCode) {
                        text_state.setText(getString(R.string.update_found, obj.getString("versionName")));
                        Intent intent = new Intent(UpdateActivity.this, UpdateService.class);
                        intent.putExtra("apkUrl", obj.getString("apkUrl"));
                        // UpdateService gets the download address only through the apkUrl extra.
                        startService(intent);
                    } else {
                        text_state.setText(R.string.update_newest);
                    }
                } catch (JSONException e) {
                    // A body that isn't JSON or lacks a key only prints the stack trace, so the
                    // state text may stay empty.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same tag as checkVersion, so only this screen's pending request is cancelled.
        OkHttpUtils.getInstance().cancelTag(this);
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
