/*
 * Shows the signed-in user's nickname and avatar from stored user info, sends taps on each row to
 * its own screen, and handles logout and a double-back-press exit. Logout runs in two stages:
 * quitLogin stops the sync and connection services, clears the cached user and closes the database
 * handler, then one second later a handler message closes the wait dialog, finishes the tracked
 * activities and opens the login screen. A static flag, armed by the first back press and cleared
 * by a delayed message two seconds later, decides whether a back press finishes and ends the
 * process.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ActivityManager;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;
import scale.bt.android.com.fingerprint_lock.service.SyncDataService;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.utils.PicassoImageViewUtil;
import scale.bt.android.com.fingerprint_lock.utils.RoundImageView;

/**
 * 我的
 */


public class MyActivity extends BaseActivity implements View.OnClickListener {
    private TextView text_name;
    private RoundImageView img_touxiang;
    private RelativeLayout about_us;
    private RelativeLayout update;
    private RelativeLayout yijian;
    private RelativeLayout try_angin;
    private TextView text_exit;
    private LinearLayout rel_title;

    /**
     * What handler switches on; quitLogin sends it with a one-second delay.
     */
    private final static int MSG_QUIT = 0x1131;
    /**
     * Static, so every instance of this activity shares it; it is true only during the two seconds
     * after a first back press.
     */
    private static boolean isExit = false;
    /**
     * Any message clears the flag; the only one sent is what 0 from exit(), two seconds after the
     * first press.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initView();
    }


    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // Pushes the title row down by the status bar height reported by the application.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        text_name = (TextView) findViewById(R.id.text_name);
        // The nickname is set only when stored; otherwise the layout's own text stays.
        if (SocSharedPreUtil.getUserInfo(this).getNickname() != null) {
            text_name.setText(SocSharedPreUtil.getUserInfo(this).getNickname());
        }
        img_touxiang = (RoundImageView) findViewById(R.id.img_touxiang);
        about_us = (RelativeLayout) findViewById(R.id.about_us);
        update = (RelativeLayout) findViewById(R.id.update);
        yijian = (RelativeLayout) findViewById(R.id.yijian);
        try_angin = (RelativeLayout) findViewById(R.id.try_angin);
        text_exit = (TextView) findViewById(R.id.text_exit);
        about_us.setOnClickListener(this);
        update.setOnClickListener(this);
        yijian.setOnClickListener(this);
        try_angin.setOnClickListener(this);
        text_exit.setOnClickListener(this);
        img_touxiang.setOnClickListener(this);
        // The avatar URL joins the stored union id and avatar file name; with no avatar stored,
        // the bundled default image is loaded instead.
        if (SocSharedPreUtil.getUserInfo(this).getAvatar() != null) {
            String url = "https://cloud.example/lockUnitImages/" + SocSharedPreUtil.getUserInfo(this).getUnionId() + "/" + SocSharedPreUtil.getUserInfo(this).getAvatar();
            PicassoImageViewUtil.loaderNetUseHeadImage(this, url, img_touxiang, 180);
        } else {
            PicassoImageViewUtil.loaderRUseHeadImage(this, img_touxiang, R.mipmap.def_touxiang, 180);
        }
    }

    /**
     * Second handler, separate from mHandler, used only for the delayed logout step.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_QUIT:
                    // The wait dialog shown in onClick stays up until this message arrives, not
                    // until quitLogin returns.
                    closeWaitDialog();
                    ActivityManager.getAppManager().finishAllActivity();
                    startActivity(new Intent(MyActivity.this, LoginActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_exit:
                showWaitDialog();
                // quitLogin returns at once; the screen change happens later in handler.
                quitLogin();
                break;
            case R.id.img_touxiang:
                startActivity(new Intent(this, MyMessageActivity.class));
                break;
            case R.id.update:
                startActivity(new Intent(this, UpdateActivity.class));
                break;
            case R.id.yijian:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.try_angin:
                startActivity(new Intent(this, TryAnginActivity.class));
                break;
            default:
                break;
        }
    }

    private void quitLogin() {
        // Services are stopped before the stored user is cleared, so they are no longer running
        // once the user is gone.
        stopService(new Intent(this, SyncDataService.class));
        stopService(new Intent(this, BtConnectService.class));
        // 清除缓存用户
        SocSharedPreUtil.quit(this);
        // The database handler is closed and unregistered only if an instance exists; with null
        // nothing is closed.
        if (OrmliteDatabaseHandler.getInstance() != null) {
            OrmliteDatabaseHandler.getInstance().close();
            OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
        }
        handler.sendEmptyMessageDelayed(MSG_QUIT, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // Returns false without calling super, so the back key never triggers the default
            // finish; only exit() can end the screen.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Example: a press at 0 ms sets the flag and queues the reset for 2000 ms; a second press at
     * 1500 ms finishes and exits, while one at 2500 ms just starts a new window.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }
}
