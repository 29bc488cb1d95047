/*
 * Shows progress for a firmware update and closes itself when the update ends. While the activity
 * is resumed, a receiver guarded by the connection service's permission takes percent, success and
 * failure broadcasts plus an online notice. Success, failure or an online value of 0 updates the
 * status text and finishes the screen two seconds later. Back and home key presses are swallowed
 * so the screen stays up, and because the receiver is dropped in onPause, broadcasts sent while
 * paused are not seen.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;

/**
 * desc: ota 升级
 */

public class OtaUpdateActivity extends BaseActivity {
    private TextView progress;
    private TextView ota_status;
    private ImageView otg_img;
    /**
     * Runs the delayed finish calls on the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otaupdate);
        ota_status = (TextView) findViewById(R.id.ota_status);
        progress = (TextView) findViewById(R.id.progress);
        otg_img = (ImageView) findViewById(R.id.otg_img);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.waiting_img);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator runs the waiting animation at a constant rate.
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            otg_img.startAnimation(operatingAnim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only senders holding the service's permission reach the receiver; it is unregistered
        // again in onPause.
        registerReceiver(mReceiver, makeMainIntentFilter(), BtConnectService.PERMISSION_LOCK_DATA, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // If the screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP is taken and released at
        // once, which turns the screen on.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wl.acquire();
            wl.release();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_PERCENT".equals(action)) {
                // Example: "57" shows 57%, and "100" or more shows 99%, since 100% is shown only
                // on the success broadcast; a null or non-numeric extra throws, is caught, and
                // leaves the display unchanged.
                String per_text = intent.getStringExtra("prcent");
                int per = 0;
                try {
                    per = Integer.parseInt(per_text);
                    if (per >= 100) {
                        per_text = "99";
                    }
                    progress.setText(per_text + "%");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_FAIL".equals(action)) {
                ota_status.setText(R.string.ota_def);
                ota_status.setTextColor(getResources().getColor(R.color.red));
                // The two-second delay keeps the failure text visible before the screen closes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            } else if ("scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_SUCCEED".equals(action)) {
                ota_status.setText(R.string.ota_suf);
                progress.setText("100%");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }
            // A separate check rather than an else branch; Bundle.getInt returns 0 for a missing
            // key, so a notice without online is handled as offline.
            if ("ACTION_ONLINE_NOTICE".equals(action)) {
                Bundle bl = intent.getExtras();
                int online = bl.getInt("online");
                if (online == 0) {
                    ota_status.setText(R.string.ota_def);
                    ota_status.setTextColor(getResources().getColor(R.color.red));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down is swallowed; repeated events go on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The percent, success and fail actions, and the online notice that a lost connection sends.
     */
    private static IntentFilter makeMainIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_PERCENT");
        intentFilter.addAction("scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_SUCCEED");
        intentFilter.addAction("scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_FAIL");
        intentFilter.addAction("ACTION_ONLINE_NOTICE");
        return intentFilter;
    }
}
