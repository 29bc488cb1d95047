/*
 * Hosts three child activities as tabs: the lock list, MyActivity and JiluActivity. Three radio
 * buttons switch the tabs instead of the TabHost's own indicators. onCreate asks for runtime
 * permissions, lets content draw under a transparent status bar, starts the Bluetooth connection
 * and fingerprint sync services, and then builds the tabs. Back must be pressed twice within two
 * seconds to end the process, with a toast after the first press.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.Manifest;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;
import scale.bt.android.com.fingerprint_lock.service.SyncDataService;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class MainTabActivity extends TabActivity {
    private static final int REQUEST_OPEN_BLUETOOTH = 102;
    // add permission_ACCESS_COARSE_LOCATION
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 124;
    private static final int REQUEST_CHECK_PERMISSION = 0x01;
    private static final int REQUEST_BLUETOOTH_OPEN = 121;
    private String TAG = "MainTabActivity";

    private TabHost tabHost;
    /**
     * This class only ever holds "tab0" here, so inittAB always selects the first tab.
     */
    private String tab = "tab0";
    private Intent intent1;
    private Intent intent2;
    private Intent intent3;

    /* 按钮 */
    private RadioButton guide_home, guide_cart, guide_ww;

    private int currIndex = 0;
    private boolean isNeedLogin = true;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    /**
     * Static flag for the double-back exit; mHandler resets it two seconds after it is set.
     */
    private static boolean isExit = false;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    private int enterType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabhost);
        mContext = this;
        // This is null on a device without Bluetooth; openBluetooth checks for that case.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        checkPermission();
        //api21以上，内容延伸到状态栏下，状态栏透明
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            // LAYOUT_FULLSCREEN lets content run under the status bar and LAYOUT_STABLE keeps the
            // insets steady; MainActivity pads its title by the status bar height to match.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }


        // Both services are started rather than bound, so they run apart from any one screen;
        // MainActivity later binds to BtConnectService with the same action.
        startBtConnectService();
        startzhiwenService();
        // Each tab's content is a full activity, launched inside the tab host from these intents.
        intent1 = new Intent(MainTabActivity.this, MainActivity.class);
        intent2 = new Intent(MainTabActivity.this, MyActivity.class);
        intent3 = new Intent(MainTabActivity.this, JiluActivity.class);

        init();
        inittAB();
    }

    private void init() {
        guide_home = (RadioButton) findViewById(R.id.radio_button0);
        guide_cart = (RadioButton) findViewById(R.id.radio_button1);
        guide_ww = (RadioButton) findViewById(R.id.radio_button2);
        guide_home.setOnClickListener(new MyOnPageChangeListener());
        guide_cart.setOnClickListener(new MyOnPageChangeListener());
        guide_ww.setOnClickListener(new MyOnPageChangeListener());
    }

    private void inittAB() {
        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("tab0")
                .setIndicator("tab0")
                .setContent(intent1));

        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator("tab1")
                .setContent(intent2));

        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator("tab2")
                .setContent(intent3));

        if (tab.equalsIgnoreCase("tab0")) {
            tabHost.setCurrentTabByTag("tab0");
        }
    }

    private void checkPermission() {
        // Runtime requests apply only from API 23. The dialog appears when either location or
        // storage permission is missing, and it asks for all four together. Bluetooth device scans
        // need location permission from API 23.
        if ((Build.VERSION.SDK_INT >= 23)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                ) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.DISABLE_KEYGUARD,
                            Manifest.permission.WAKE_LOCK},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        }
    }


    /**
     * Asks the user to turn Bluetooth on when an adapter exists but is off; with no adapter, only
     * a toast is shown.
     */
    private void openBluetooth() {
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_OPEN_BLUETOOTH);
            }
        } else {
            ToastUtils.showTextToast(getString(R.string.bule_error));
        }
    }

    private void startBtConnectService() {
        Intent syncService = new Intent(this, BtConnectService.class);
        // The action matches the one MainActivity binds with, and setPackage keeps the intent
        // inside this app.
        syncService.setAction("scale.bt.android.com.fingerprint_lock.service.BtConnectService");
        syncService.setPackage(getPackageName());
        startService(syncService);
    }

    private void startzhiwenService() {
        Intent syncService = new Intent(this, SyncDataService.class);
        syncService.setAction("scale.bt.android.com.fingerprint_lock.service.SyncDataService");
        syncService.setPackage(getPackageName());
        startService(syncService);
    }

    /**
     * 首页tab
     */
    private class MyOnPageChangeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radio_button0:
                    currIndex = 0;
                    tabHost.setCurrentTabByTag("tab0");
                    break;

                case R.id.radio_button1:
                    // The middle button opens tab2 (JiluActivity) and the third opens tab1
                    // (MyActivity), so the tag order differs from the button order.
                    currIndex = 3;
                    tabHost.setCurrentTabByTag("tab2");
                    break;

                case R.id.radio_button2:
                    currIndex = 4;
                    tabHost.setCurrentTabByTag("tab1");
                    break;

            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never reaches super.onKeyDown, so the first press does not close the tab host.
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        if (!isExit) {
            isExit = true;
            // The toast tells the user to press back again; mHandler clears the flag after 2000
            // ms.
            Toast.makeText(getApplicationContext(), getString(R.string.exit_again), Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);

        } else {
            finish();
            // System.exit ends the process rather than only this activity.
            System.exit(0);
        }
    }

}
