/*
 * Sign-in screen that logs a user in with a phone number or email plus a password, and tries to
 * log in automatically from saved preferences when it opens. onCreate builds the views and
 * listeners, then starts getDataUrl or getDataEmailUrl if user info and a password are already
 * stored. Otherwise a tap on the login button checks the network and the input format, builds a
 * JSON body with SocOkHttpUtil and posts it through login. Each successful login response stores
 * the token, sets the shop-owner flag and calls startSyncDataService, which fetches the user info
 * with that token, registers a per-user database, opens MainTabActivity and finishes this screen.
 * Every request is tagged with this activity so onDestroy can cancel the ones still pending.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ActivityManager;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocPatternUtil;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

/**
 * 该类是登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag, used only in startSyncDataService when no token is stored.
     */
    private static final String TAG = "LoginActivity";
    private ImageButton ib_username_del, ib_password, ib_boss_phone_del;
    private ImageView btn_back, username_icon;
    private TextView tv_register, tv_passowrd_forget, change_login, tv_tie;
    private LinearLayout ll_root, rel_title, staff_lay;
    private RelativeLayout rl_bottom;
    private EditText et_username, et_password;
    private Button btn_login;
    /**
     * Tracks the password field's mode for the show/hide button: false means masked, and it flips
     * on each tap of password_show_ib.
     */
    private boolean isShowPassword = false;
    /**
     * Set when the login button is tapped. The login callback reads password when the response
     * arrives, so it saves whatever value the field held at the latest tap.
     */
    private String loginName, password;
    private View view1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initview();
        setListeners();


        //已保存用户信息和密码时自动登录
        if (SocSharedPreUtil.getUserInfo(this) != null && SocSharedPreUtil.getLoginPassword(this) != null) {
            if(SocSharedPreUtil.getLoginName(this)!=null&&SocPatternUtil.isMobilePhone(SocSharedPreUtil.getLoginName(this))) {
                getDataUrl();
            }
            if(SocSharedPreUtil.getEmail(this)!=null&&SocPatternUtil.isEmail(SocSharedPreUtil.getEmail(this))){
                getDataEmailUrl();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, that is, the posts in login, getDataUrl
        // and getDataEmailUrl and the get in startSyncDataService.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    //监听系统返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key calls appExit, then still passes the event on to super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //退出App
                ActivityManager.getAppManager().appExit(this);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*关闭登录按钮*/
    private void closeLoginButton() {
        btn_login.setEnabled(false);
    }

    /*打开登录按钮*/
    private void openLoginButton() {
        btn_login.setEnabled(true);
    }


    /*初始化组件*/
    private void initview() {
        ib_username_del = (ImageButton) findViewById(R.id.username_del_ib);
        ib_password = (ImageButton) findViewById(R.id.password_show_ib);
        // The login button uses the view id register_ll, which is why onClick handles login under
        // that case.
        btn_login = (Button) findViewById(R.id.register_ll);
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // Adds top padding equal to the status bar height reported by ScaleApplication, so the
        // title row starts below the status bar.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        btn_back = (ImageView) findViewById(R.id.btn_back);

        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_passowrd_forget = (TextView) findViewById(R.id.tv_passowrd_forget);
        et_username = (EditText) findViewById(R.id.edit_username);
        et_password = (EditText) findViewById(R.id.edit_password);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);


        // Prefills the saved login name and puts the cursor at its end. This runs before
        // setListeners attaches the text watchers, so the delete button is made visible here by
        // hand and the login button's enabled state is not changed by the prefill.
        if (!SocUtil.isStringEmpty(SocSharedPreUtil.getLoginName(this))) {
            et_username.setText(SocSharedPreUtil.getLoginName(this));
            CharSequence text = et_username.getText();
            ib_username_del.setVisibility(View.VISIBLE);
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }

    }

    /*各种注册监听*/
    private void setListeners() {
        ib_username_del.setOnClickListener(this);
        ib_password.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_passowrd_forget.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        //et_username的输入回调
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The username watcher shows the delete button and enables login only if the
                // password is also non-empty. For example, username "a" with an empty password
                // shows the button but leaves login as it was, while clearing the username always
                // disables login.
                if (s.length() > 0) {
                    ib_username_del.setVisibility(View.VISIBLE);
                    if (et_password.getText().length() > 0) openLoginButton();
                } else {
                    ib_username_del.setVisibility(View.GONE);
                    closeLoginButton();
                }
            }
        });
        //et_password的输入回调
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the username watcher: an empty password disables login, and a non-empty
                // password enables it only when the username is also filled.
                if (s.length() <= 0) closeLoginButton();

                else if (et_username.getText().length() > 0) openLoginButton();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                //退出App
                ActivityManager.getAppManager().appExit(this);
                break;
            case R.id.username_del_ib://清除username的微按钮
                // Setting empty text also fires the username watcher, which hides this button and
                // disables login as well.
                et_username.setText("");
                ib_username_del.setVisibility(View.GONE);
                break;


            case R.id.tv_register://用户要注册
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_passowrd_forget://用户要跳到忘记密码界面
                Intent mIntent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(mIntent);
                break;
            case R.id.register_ll:// 登录
                // A network type of 0 counts as no connection, so only a toast is shown and no
                // request is sent.
                int mobileType = SocUtil.getNetWorkType(this);
                if (mobileType == 0) {
                    ToastUtils.showTextToast(getString(R.string.toast_weberror));
                } else {
                    loginName = et_username.getText().toString();
                    // The input is trimmed only to validate and send the login name; the password
                    // is sent exactly as typed.
                    if (SocPatternUtil.isMobilePhone(loginName.trim()) || SocPatternUtil.isEmail(loginName.trim())) {
                        loginName = loginName.trim();
                        password = et_password.getText().toString();
                        // Hides the soft keyboard using the window token of the currently focused
                        // view before the request starts.
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(getCurrentFocus()
                                .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // json can stay empty only if neither pattern matches, and the enclosing
                        // check has already ruled that out.
                        String json = "";
                        if (SocPatternUtil.isMobilePhone(loginName.trim())) {
                            json = SocOkHttpUtil.login(loginName, password);
                        } else if (SocPatternUtil.isEmail(loginName.trim())) {
                            json = SocOkHttpUtil.loginEmail(loginName, password);
                        }

                        // Phone and email logins differ only in how SocOkHttpUtil builds the JSON;
                        // both post to the same login endpoint.
                        login(json);
                    } else {
                        ToastUtils.showTextToast(getString(R.string.toast_phoneerror));
                    }

                }


                break;

            case R.id.password_show_ib://显示或隐藏密码的微按钮点击事件
                // Switches between a plain-text and a masked transformation and swaps the icon,
                // then moves the selection to the end of the text so the cursor sits after the
                // last character.
                if (isShowPassword == false) {
                    isShowPassword = true;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima_show);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isShowPassword = false;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                CharSequence text = et_password.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;

            default:
                break;
        }
    }


    /**
     * 登录，把用户信息存取在本地
     */
    private void login(String json) {
        // Posts the prepared JSON as the "json" form parameter. The tag ties the call to this
        // activity so onDestroy can cancel it.
        OkHttpUtils.post()
                .tag(this)
                .url(SocOkHttpConstant.SERVER_IP + SocOkHttpConstant.login)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast(getString(R.string.http_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            SocLogUtils.d("okhttp", "" + obj);
                            // A codeId of 1 means success, and dataObject then holds the token
                            // string. Any other code shows the login-error toast.
                            if (obj.getInt("codeId") == 1) {

                                String token = obj.getString("dataObject");
                                //将token存储持久化

                                SocSharedPreUtil.saveLoginToken(LoginActivity.this, token);
                                //存储用户密码
                                SocSharedPreUtil.saveLoginPassword(LoginActivity.this, password);

                                SocSharedPreUtil.setShopOwnerLogin(LoginActivity.this, true);
                                // startSyncDataService is declared to throw Exception, so it is
                                // wrapped here. A failure only prints a stack trace and the screen
                                // stays open.
                                try {
                                    startSyncDataService();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }



                            } else {
                                ToastUtils.showTextToast(getString(R.string.http_login_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 自动登录
     * 登录，把用户信息存取在本地
     */
    public void getDataUrl() {
        // Auto-login for a saved phone number: it builds the request from the stored name and
        // password and posts it to the same endpoint as login. On failure it shows
        // http_loginmessage_error instead of http_login_error.
        String json = SocOkHttpUtil.login(SocSharedPreUtil.getLoginName(this), SocSharedPreUtil.getLoginPassword(this));
        OkHttpUtils.post()
                .tag(this)
                .url(SocOkHttpConstant.SERVER_IP + SocOkHttpConstant.login)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast(getString(R.string.http_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            SocLogUtils.d("okhttp", "" + obj);
                            if (obj.getInt("codeId") == 1) {

                                String token = obj.getString("dataObject");
                                //将token存储持久化

                                SocSharedPreUtil.saveLoginToken(LoginActivity.this, token);

                                // Sets the shop-owner login flag, in the same way as after a
                                // manual login.
                                SocSharedPreUtil.setShopOwnerLogin(LoginActivity.this, true);
                                try {
                                    startSyncDataService();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else {
                                // The stored credentials were rejected. The user stays on this
                                // screen and can log in by hand.
                                ToastUtils.showTextToast(getString(R.string.http_loginmessage_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 邮箱自动登录
     * 登录，把用户信息存取在本地
     */
    public void getDataEmailUrl() {
        // Email version of the auto-login: it uses the stored email with loginEmail but posts to
        // the same login URL and handles the response like getDataUrl.
        String json = SocOkHttpUtil.loginEmail(SocSharedPreUtil.getEmail(this), SocSharedPreUtil.getLoginPassword(this));
        OkHttpUtils.post()
                .tag(this)
                .url(SocOkHttpConstant.SERVER_IP + SocOkHttpConstant.login)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast(getString(R.string.http_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            SocLogUtils.d("okhttp", "" + obj);
                            // Success handling matches getDataUrl: it stores the token, sets the
                            // shop-owner flag and starts the user-info sync.
                            if (obj.getInt("codeId") == 1) {

                                String token = obj.getString("dataObject");
                                //将token存储持久化

                                SocSharedPreUtil.saveLoginToken(LoginActivity.this, token);

                                SocSharedPreUtil.setShopOwnerLogin(LoginActivity.this, true);
                                try {
                                    startSyncDataService();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else {
                                ToastUtils.showTextToast(getString(R.string.http_loginmessage_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * 根据token获取用户信息，并存储在本地
     */
    private void startSyncDataService() throws Exception {

        String token;
        // Reads back the token that the login callback has just saved. If it is null, no request
        // is made and only a debug log is written.
        token = SocSharedPreUtil.getLoginToken(this);
        if (token != null) {

            // SocOkHttpUtil builds the full GET URL from the token, so no parameters are added
            // here.
            String url = SocOkHttpUtil.getUserInfo(this, token);
            OkHttpUtils.get()
                    .tag(this)
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showTextToast(getString(R.string.http_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                SocLogUtils.d("okhttp", "" + obj);
                                if (obj.getInt("codeId") == 1) {
                                    String info = obj.getString("dataObject");
                                    //更新用户个人信息
                                    SocSharedPreUtil.saveUserInfo(LoginActivity.this, info);

                                    String databaseName = null;
                                    // Names the user's database after the user id; for example, id
                                    // 42 gives "soc_own_42.dp". When the id is 0 no database is
                                    // registered, but navigation to the main screen still happens.
                                    if (SocSharedPreUtil.getUserInfo(LoginActivity.this).getId() != 0) {
                                        databaseName = "soc_own_" + SocSharedPreUtil.getUserInfo(LoginActivity.this).getId() + ".dp";
                                    }
                                    if (databaseName != null) {
                                        OrmliteDatabaseHandler.ormliteRegister(LoginActivity.this, databaseName);
                                    }
                                    //登录成功跳往主页
                                    Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen, so going back from
                                    // MainTabActivity does not return here.
                                    finish();

                                } else {
                                    // A codeId other than 1 from the user-info request shows the
                                    // same message as a failed auto-login, even though the token
                                    // was already saved.
                                    ToastUtils.showTextToast(getString(R.string.http_loginmessage_error));
                                }
                            } catch (JSONException e) {
                                // A malformed user-info response only prints a stack trace, and
                                // the user stays on the login screen.
                                e.printStackTrace();
                            }

                        }
                    });


        } else {
            SocLogUtils.d(TAG, "获取用户/员工信息错误 : token为null");
        }
    }

}
