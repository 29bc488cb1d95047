/*
 * Runs a sign-up screen where the user enters a phone number or email address, a verification code
 * and a password, then registers and is logged in automatically. Three text watchers keep the
 * confirm button enabled only while all three fields hold text. The identity field is classified
 * by SocPatternUtil as phone or email, and that choice picks both the code request and the
 * register endpoint. A successful code request starts a 60-second countdown that locks the code
 * button. A successful registration chains into a login whose token and key are saved to shared
 * preferences before MainActivity opens, and every request is tagged with the activity so
 * onDestroy can cancel them together with the timer.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocPatternUtil;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

/**
 * Handles every click itself through onClick, which dispatches on the view id, so each clickable
 * view only needs this activity set as its listener.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";

    private RelativeLayout btn_back;
    private Button btn_sure;

    private Button btn_verification_code;

    private ImageButton ib_password, ib_phone_del;

    /**
     * Starts false, so the first tap on the eye button shows the password as plain text and each
     * later tap flips it back.
     */
    private boolean isShowPassword;

    private EditText et_phone, et_verification_code, et_password;

    private LinearLayout rel_title;
    private LinearLayout ll_root;

    /**
     * Countdown that locks the verification-code button; it is started only after the server
     * answers a code request with codeId 1, never when the button is pressed.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Sixty seconds with one-second ticks, so the button label counts down in whole seconds
        // until onFinish restores it; the timer must exist before any request can call
        // time.start() and before onDestroy cancels it.
        time = new TimeCount(60000, 1000);
        // initview must run before setListeners, because the listeners are attached to the fields
        // it fills in and would hit null views otherwise.
        initview();
        setListeners();
    }

    private void setListeners() {

        ib_password.setOnClickListener(this);
        ib_phone_del.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        btn_verification_code.setOnClickListener(this);

        // Each of the three watchers re-checks the other two fields, so the confirm button is
        // enabled only at the moment the last empty field gets text, and disabled as soon as any
        // one of them is emptied.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete button is visible exactly while the phone field has text; clearing it
                // also disables the confirm button.
                if (s.length() > 0) {
                    ib_phone_del.setVisibility(View.VISIBLE);
                    if (et_password.getText().length() > 0 && et_verification_code.getText().length() > 0) {
                        openEnterButton();
                    }
                } else {
                    ib_phone_del.setVisibility(View.GONE);
                    closeEnterButton();
                }
            }
        });

        // Same rule as the phone watcher, without the delete button: emptying the code disables
        // confirm, and non-empty text enables it only if phone and password are filled too.
        et_verification_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    closeEnterButton();
                } else {
                    if (et_password.getText().length() > 0 && et_phone.getText().length() > 0) {
                        openEnterButton();
                    }
                }
            }
        });

        // Same rule again for the password field, so together the three watchers make the enabled
        // state match "all three fields non-empty".
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    closeEnterButton();
                } else {
                    if (et_verification_code.getText().length() > 0 && et_phone.getText().length() > 0) {
                        openEnterButton();
                    }
                }
            }
        });
    }

    private void closeEnterButton() {
        btn_sure.setEnabled(false);
    }

    private void openEnterButton() {
        btn_sure.setEnabled(true);
    }

    /**
     * Binds every view used elsewhere; all fields referenced by the listeners and callbacks are
     * set here.
     */
    private void initview() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // Pushes the title row down by the status bar height so its content sits below the status
        // bar.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        ib_password = (ImageButton) findViewById(R.id.password_show_ib);
        ib_phone_del = (ImageButton) findViewById(R.id.username_del_ib);
        btn_back = (RelativeLayout) findViewById(R.id.rel_back);
        btn_back.setOnClickListener(this);
        btn_sure = (Button) findViewById(R.id.register_ll);
        btn_verification_code = (Button) findViewById(R.id.button_verification_code);
        et_phone = (EditText) findViewById(R.id.edit_username);
        et_verification_code = (EditText) findViewById(R.id.edit_verification_code);
        et_password = (EditText) findViewById(R.id.edit_password);
        // All fields start empty, so the confirm button starts disabled and the watchers take over
        // from here.
        closeEnterButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.btn_back:
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            // Setting empty text also fires the phone watcher, which hides this button and
            // disables confirm as well.
            case R.id.username_del_ib:
                et_phone.setText("");
                ib_phone_del.setVisibility(View.GONE);
                break;
            case R.id.password_show_ib:
                if (!isShowPassword) {
                    // 显示
                    isShowPassword = true;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima_show);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 隐藏
                    isShowPassword = false;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the password text and typing continues after the last character.
                CharSequence charSequence = et_password.getText();
                // The instanceof test already rejects null, so only a Spannable text has its
                // selection moved.
                if (charSequence != null && charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            // Checks run in a fixed order: network, then phone-or-email format, then password,
            // then code format; the first failure shows its toast and nothing is sent. A network
            // type of 0 is treated as no connection.
            case R.id.register_ll:
                if (SocUtil.getNetWorkType(this) == 0) {
                    ToastUtils.showTextToast(getString(R.string.toast_weberror));
                } else {
                    if (SocPatternUtil.isMobilePhone(et_phone.getText().toString().trim())
                            || SocPatternUtil.isEmail(et_phone.getText().toString().trim())) {
                        if (!SocPatternUtil.isValidPassword(et_password.getText().toString())) {
                            ToastUtils.showTextToast(this.getString(R.string.passError));
                            return;
                        } else {
                            if (SocPatternUtil.isValidMsgCode(et_verification_code.getText().toString().trim())) {

                                String phoneNo = et_phone.getText().toString().trim();
                                String password = et_password.getText().toString();
                                String verification = et_verification_code.getText().toString().trim();
                                // The keyboard is hidden before the request goes out, after all
                                // format checks have passed.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);

                                // The phone test is tried first, so text that matched both
                                // patterns would go down the phone registration path.
                                if (SocPatternUtil.isMobilePhone(et_phone.getText().toString().trim())) {

                                    register(phoneNo, password, verification);
                                } else if (SocPatternUtil.isEmail(et_phone.getText().toString().trim())) {
                                    registerEmail(phoneNo, password, verification);
                                }
                            } else {
                                ToastUtils.showTextToast(getString(R.string.toast_get_verificationcodeerror));
                            }

                        }
                    } else {
                        ToastUtils.showTextToast(getString(R.string.toast_phoneerror));
                    }

                }
                break;
            // The empty check comes before the format check, so an empty field gets the "enter
            // your number" toast instead of the format-error toast.
            case R.id.button_verification_code:
                if (SocUtil.getNetWorkType(this) == 0) {
                    ToastUtils.showTextToast(getString(R.string.toast_weberror));
                } else {

                    if (!TextUtils.isEmpty(et_phone.getText())) {
                        if (SocPatternUtil.isMobilePhone(et_phone.getText().toString().trim())
                                || SocPatternUtil.isEmail(et_phone.getText().toString().trim())) {
                            // Phone and email each use their own code endpoint; both start the
                            // same shared countdown on success.
                            if (SocPatternUtil.isMobilePhone(et_phone.getText().toString().trim())) {
                                getRegisterVerification(et_phone.getText().toString().trim());
                            } else if (SocPatternUtil.isEmail(et_phone.getText().toString().trim())) {
                                getEmailRegisterVerification(et_phone.getText().toString().trim());

                            }

                        } else {
                            ToastUtils.showTextToast(getString(R.string.toast_phoneerror));
                        }
                    } else {
                        ToastUtils.showTextToast(getString(R.string.toast_input_phonenumber));//请输入您的手机号
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取注册验证码
     */
    private void getRegisterVerification(String phoneNo) {
        // Sends a GET to the URL built for this phone number and logs it. codeId 1 starts the
        // countdown and shows success; any other code shows the failure toast. A body that is not
        // JSON or lacks codeId only prints a stack trace, so the user sees no toast and the button
        // stays clickable.
        String url = SocOkHttpUtil.getRegisterVerification(phoneNo);
        SocLogUtils.d("okhttp", url);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showTextToast(getString(R.string.http_error));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.getInt("codeId");
                    if (code == 1) {

                        time.start();
                        ToastUtils.showTextToast(getString(R.string.success));
                    } else {
                        ToastUtils.showTextToast(getString(R.string.fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void getEmailRegisterVerification(String phoneNo) {

        // Same flow as the phone variant, only the URL is built for an email address; success
        // starts the same countdown.
        String url = SocOkHttpUtil.getEmailRegisterVerification(phoneNo);
        SocLogUtils.d("okhttp", url);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showTextToast(getString(R.string.http_error));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.getInt("codeId");
                    if (code == 1) {

                        time.start();
                        ToastUtils.showTextToast(getString(R.string.success));
                    } else {
                        ToastUtils.showTextToast(getString(R.string.fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posts the registration JSON as a form field named "json". The parameters are final because
     * the callback reuses phoneNo and password to build the login payload after codeId 1, so a new
     * user is logged in without typing again. Any other code shows the register-failure toast and
     * leaves the screen open.
     */
    private void register(final String phoneNo, final String password, final String verification) {
        String json = SocOkHttpUtil.register(phoneNo, password, verification);
        OkHttpUtils.post().tag(this).url(SocOkHttpConstant.SERVER_IP + SocOkHttpConstant.register).addParams("json", json).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showTextToast(getString(R.string.http_error));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.getInt("codeId");
                    if (code == 1) {
                        ToastUtils.showTextToast(getString(R.string.register_success));

                        String json = SocOkHttpUtil.login(phoneNo, password);
                        login(json);
                    } else {
                        ToastUtils.showTextToast(getString(R.string.register_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void registerEmail(final String phoneNo, final String password, final String verification) {
        // Email registration uses its own payload and endpoint, but the login payload from
        // loginEmail is still posted through login(), the same login endpoint the phone path uses.
        String json = SocOkHttpUtil.registerEmail(phoneNo, password, verification);
        OkHttpUtils.post().tag(this).url(SocOkHttpConstant.SERVER_IP + SocOkHttpConstant.registerEmailUser).addParams("json", json).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showTextToast(getString(R.string.http_error));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.getInt("codeId");
                    if (code == 1) {
                        ToastUtils.showTextToast(getString(R.string.register_success));

                        String json = SocOkHttpUtil.loginEmail(phoneNo, password);
                        login(json);
                    } else {
                        ToastUtils.showTextToast(getString(R.string.register_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 登录
     */
    private void login(String json) {
        // Posts the login JSON. On codeId 1 it reads token and key from dataObject, saves them as
        // login token and sign, marks the shop-owner login flag and opens MainActivity. A network
        // error, another code or a JSONException all end in finish() without opening MainActivity,
        // so the user returns to the previous screen.
        OkHttpUtils.post().tag(this).url(SocOkHttpConstant.SERVER_IP + SocOkHttpConstant.login).addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                RegisterActivity.this.finish();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.getInt("codeId");
                    if (code == 1) {
                        JSONObject jo2 = jo.getJSONObject("dataObject");
                        String token = jo2.getString("token");
                        String sign = jo2.getString("key");

                        SocSharedPreUtil.saveLoginToken(RegisterActivity.this, token);
                        SocSharedPreUtil.saveLoginSign(RegisterActivity.this, sign);
                        SocSharedPreUtil.setShopOwnerLogin(RegisterActivity.this, true);
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        RegisterActivity.this.finish();
                        // Returning here skips the finish() at the end, which is reached only when
                        // login did not succeed.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RegisterActivity.this.finish();
            }
        });
    }

    private void loginEmail(String url) {
        // Takes a ready-made URL and logs in with a GET rather than a POST; the response handling,
        // saved values and finish paths are the same as in login().
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                RegisterActivity.this.finish();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.getInt("codeId");
                    if (code == 1) {
                        JSONObject jo2 = jo.getJSONObject("dataObject");
                        String token = jo2.getString("token");
                        String sign = jo2.getString("key");

                        SocSharedPreUtil.saveLoginToken(RegisterActivity.this, token);
                        SocSharedPreUtil.saveLoginSign(RegisterActivity.this, sign);
                        SocSharedPreUtil.setShopOwnerLogin(RegisterActivity.this, true);
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        RegisterActivity.this.finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RegisterActivity.this.finish();
            }
        });
    }

    /**
     * Cancelling the timer stops ticks from touching the button after the screen is gone, and
     * cancelTag(this) drops every request tagged with this activity so their callbacks do not run
     * against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        time.cancel();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Non-static inner class so it can reach btn_verification_code directly; one instance is
     * reused for every code request.
     */
    private class TimeCount extends CountDownTimer {

        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the original label and makes the button clickable again once the full minute
         * has passed.
         */
        @Override
        public void onFinish() {
            btn_verification_code.setText(R.string.get_verificationcode);
            btn_verification_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is made unclickable on every tick, so it stays locked from the first tick
            // until onFinish. For example, 45300 ms left shows "45 s", because the integer
            // division drops the remainder.
            btn_verification_code.setClickable(false);
            btn_verification_code.setText(millisUntilFinished / 1000 + " s");
        }

    }
}
