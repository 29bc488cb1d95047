/*
 * Lets the user rename a lock and keeps the local copy of its name in step with the cloud.
 * onCreate reads the lock MAC from the launching intent and builds the ORMLite Bluetooth DAO on a
 * worker thread. On confirm, getUrl posts the token, MAC and new name to the lock service. When
 * the reply's codeId is 1, the same name is written into the matching local row before the screen
 * closes. Result code 1 means the user backed out and 2 means the rename succeeded.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteBuletoothDao;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class ChangeDeviceNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btn_back;
    private EditText edit_name;
    private TextView text_sure;

    /**
     * Passed without separators. The success path inserts colons at offsets 2, 5, 8, 11 and 14, so
     * a 12-character value such as A1B2C3D4E5F6 becomes A1:B2:C3:D4:E5:F6.
     */
    private String lockMac;
    private LinearLayout rel_title;

    /**
     * Assigned on the worker thread started in onCreate. It stays null if the constructor throws,
     * because the exception is only printed.
     */
    private OrmliteBuletoothDao mOrmliteBuletoothDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changename);
        // getStringExtra returns null when the caller supplied no "lockMac" extra.
        lockMac = getIntent().getStringExtra("lockMac");
        initview();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //数据库初始化
                try {
                    mOrmliteBuletoothDao = new OrmliteBuletoothDao();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void initview() {
        rel_title = findViewById(R.id.rel_title);
        // Pads the title row by the status bar height so its content starts below the status bar.
        rel_title.setPadding(0,ScaleApplication.getInstance().getStatusBarHeight(),0,0);
        text_sure = findViewById(R.id.text_sure);
        text_sure.setOnClickListener(this);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        edit_name = findViewById(R.id.edit_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Result 1 tells the caller nothing changed. The success path returns 2 instead.
                setResult(1);
                finish();
                break;
            case R.id.text_sure:
                // Only an exactly empty field is rejected. A name made only of spaces passes and
                // is sent as typed.
                if (edit_name.getText().toString().equals("")) {
                    ToastUtils.showTextToast("请输入名称");
                } else {
                    getUrl();
                }

                break;
        }
    }

    private void getUrl() {
        String updateUrl = "https://lock-cloud.example/lock-unit/api/v2/lockService/updateLock";
        // SocOkHttpUtil assembles the JSON body from the stored login token, the separator-free
        // MAC and the typed name. It is sent as the single form field "json".
        String UserUpdateLockInfo = SocOkHttpUtil.updateLock(SocSharedPreUtil.getLoginToken(ChangeDeviceNameActivity.this), lockMac, edit_name.getText().toString());
        SocLogUtils.d("okhttp", updateUrl);

        // Runs asynchronously. Tagging the request with this activity lets onDestroy cancel it
        // through cancelTag.
        OkHttpUtils
                .post()
                .tag(ChangeDeviceNameActivity.this)
                .url(updateUrl)
                .addParams("json", UserUpdateLockInfo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            SocLogUtils.d("okhttp", obj + "");
                            // codeId 1 is the only success value. Any other code shows the
                            // server's "message" text. A body that is not JSON, or has no codeId,
                            // ends in the catch below and is only printed.
                            if (obj.getInt("codeId") == 1) {
                                ToastUtils.showTextToast("更改名称成功");
                                // Each insert shifts later characters right by one, so the offsets
                                // already count the colons added before them.
                                StringBuilder macBuilder = new StringBuilder(lockMac);
                                macBuilder.insert(2, ":");
                                macBuilder.insert(5, ":");
                                macBuilder.insert(8, ":");
                                macBuilder.insert(11, ":");
                                macBuilder.insert(14, ":");
                                String colonLockMac = macBuilder.toString();
                                // Looks up the local row by the colon-separated form and edits the
                                // first match. The name is read again from the field, which still
                                // holds what was sent.
                                OrmliteBuletooth ormliteBuletooth = mOrmliteBuletoothDao.queryAloneBuletooth(colonLockMac).get(0);
                                ormliteBuletooth.setLockName(edit_name.getText().toString());
                                mOrmliteBuletoothDao.buletoothUpdate(ormliteBuletooth);

                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    // Hides the keyboard before finish so it does not stay on
                                    // screen over the caller.
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                // Result 2 lets the caller know the name changed and can be
                                // reloaded.
                                setResult(2);
                                finish();
                            } else {
                                ToastUtils.showTextToast("更改名称失败"+obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the decor view's token, so the keyboard is hidden even when no view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // Drops any request still pending, so a late reply cannot call finish or read the views of
        // a destroyed activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
