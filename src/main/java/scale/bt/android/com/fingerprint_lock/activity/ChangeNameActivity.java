/*
 * Renames one enrolled fingerprint on a lock through the cloud service. The fingerprint id and
 * lock id come from the launching intent. On confirm, getUrl posts them with the login token and
 * the new name. A codeId of 1 returns result 2 and closes the screen. Nothing is stored locally
 * here, so the caller's copy changes only if it reloads on that result.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Intent;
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
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btn_back;
    private EditText edit_name;
    private TextView text_sure;

    /**
     * Kept as the string the caller passed. It is forwarded unchanged to
     * SocOkHttpUtil.updateFingerPrint.
     */
    private String printId;
    private int lockId;
    private LinearLayout rel_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changename);
        Intent intent = getIntent();
        printId = intent.getStringExtra("printId");
        // Defaults to 0 when the caller supplied no "lockId" extra, and that 0 is then sent to the
        // server.
        lockId = intent.getIntExtra("lockId", 0);
        initview();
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
                // Result 1 means backed out. 2 is returned only after a confirmed rename.
                setResult(1);
                finish();
                break;
            case R.id.text_sure:

                // The keyboard is hidden on every confirm tap, before validation, so it also
                // closes when the name is rejected.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                }

                // Only an exactly empty string is rejected. Whitespace-only names go to the
                // server.
                if (edit_name.getText().toString().equals("")) {
                    ToastUtils.showTextToast(getString(R.string.input_f_new_name));
                } else {
                    getUrl();
                }
                break;
        }
    }


    private void getUrl() {
        String LogFingerPrint = "https://lock-cloud.example/lock-unit/api/v2/lockService/updateFingerPrint";
        // The JSON body is built from the token, fingerprint id, lock id and typed name, and sent
        // as the single form field "json".
        String UserLogFingerPrint = SocOkHttpUtil.updateFingerPrint(SocSharedPreUtil.getLoginToken(ChangeNameActivity.this), printId, lockId, edit_name.getText().toString());
        SocLogUtils.d("okhttp", LogFingerPrint);

        // Asynchronous POST tagged with this activity so onDestroy can cancel it.
        OkHttpUtils
                .post()
                .tag(ChangeNameActivity.this)
                .url(LogFingerPrint)
                .addParams("json", UserLogFingerPrint)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast(getString(R.string.http_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            SocLogUtils.d("okhttp", obj + "");
                            // Only codeId 1 counts as success. Every other code shows the generic
                            // failure text without the server message.
                            if (obj.getInt("codeId") == 1) {

                                ToastUtils.showTextToast(getString(R.string.success));

                                setResult(2);
                                finish();
                            } else {
                                ToastUtils.showTextToast(getString(R.string.fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showTextToast(getString(R.string.fail));
                        }


                    }

                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending tagged requests so no callback reaches a finished activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
