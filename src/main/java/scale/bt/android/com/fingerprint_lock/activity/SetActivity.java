/*
 * Shows the settings screen for one lock, whose MAC and id come from the launching intent, and
 * lets the user open the fingerprint, record and recovery screens or start a firmware update. Each
 * time the screen resumes it binds the Bluetooth connection service, registers a receiver for
 * online notices, and asks the server for the latest firmware version and file name, which it
 * keeps in lastVersion and fwFileName. onPause undoes the binding and the registration. The update
 * row checks the lock's online state, the stored battery level and the version before asking for
 * confirmation. Confirming downloads the file into external storage and passes its path to the
 * service's startOtaUpdate.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onCreate sets this to the most recently created screen.
     */
    public static SetActivity instance = null;


    private RelativeLayout rel_back;
    private RelativeLayout text_open;
    private RelativeLayout text_fingerprint;
    private RelativeLayout text_ota;
    private RelativeLayout text_recover;
    private ImageView btn_back;
    private LinearLayout rel_title;
    /**
     * Both values come from the launching intent and are forwarded unchanged to the child screens;
     * lockId is 0 when the extra is absent.
     */
    private String lockMac;
    private int lockId;

    /**
     * Filled in by getBtFwVersion from the server reply. Until a successful reply arrives,
     * lastVersion is empty and fwFileName is null, and goDownFwfile does nothing while the name is
     * null.
     */
    private String lastVersion = "";
    private String   fwFileName = null;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created once in buleReady and reused on later resumes. A non-null value is what onPause
     * takes as proof that binding and receiver registration happened.
     */
    private BtServiceConnection btConnect;
    /**
     * Set by BtServiceConnection once the bind completes and cleared in onPause, so it can be null
     * while the screen is visible.
     */
    private BtConnectService service;
    private final static String TAG = "SetActivity";
    private final static int REQUEST_ENABLE_BT = 1;

    /**
     * Only online notices are acted on; ACTION_GET_DATA broadcasts reach this receiver but are
     * ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("ACTION_GET_DATA".equals(action)){

            }

            if("ACTION_ONLINE_NOTICE".equals(action)){

                int isonline = intent.getExtras().getInt("online");
                // An "online" value of 0 means the lock dropped its connection, and it is only
                // logged; any other value is ignored.
                if(isonline == 0){
                    SocLogUtils.d(TAG,"蓝牙连接断开,请重新连接后重试");
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        instance = this;
        Intent intent = getIntent();
        lockMac = intent.getStringExtra("lockMac");
        lockId = intent.getIntExtra("lockId", 0);
        initView();
    }

    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // Pads the top of the title bar by the status bar height so the title is not drawn under
        // the status bar.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);

        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        text_fingerprint = (RelativeLayout) findViewById(R.id.text_fingerprint);
        text_open = (RelativeLayout) findViewById(R.id.text_open);
        text_ota = (RelativeLayout) findViewById(R.id.text_ota);
        text_recover = (RelativeLayout) findViewById(R.id.text_recover);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        rel_back.setOnClickListener(this);
        text_fingerprint.setOnClickListener(this);
        text_open.setOnClickListener(this);
        text_ota.setOnClickListener(this);
        text_recover.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.text_fingerprint:
                Intent intent = new Intent(this, ZhiwenActivity.class);
                intent.putExtra("lockMac", lockMac);
                intent.putExtra("lockId", lockId);
                startActivity(intent);
                break;
            case R.id.text_open:
                Intent intent1 = new Intent(this, DeviceJiluActivity.class);
                intent1.putExtra("lockMac", lockMac);
                intent1.putExtra("lockId", lockId);
                startActivity(intent1);
                break;
            case R.id.text_ota:

                // 低电量不升级固件

                SocLogUtils.d(TAG,"" + SocSharedPreUtil.getbledianliang(this));
                // The online check runs only when the service is bound. With the service still
                // null, the flow skips it and goes straight to the battery check.
                if(service != null && !service.isOnlien(lockMac)){
                    ToastUtils.showTextToast(getString(R.string.set1));
                }else if(SocSharedPreUtil.getbledianliang(this) < 2){
                    ToastUtils.showTextToast(getString(R.string.set2));
                }else{
                    String odlVersion = SocSharedPreUtil.getBtSfVersion(this);

                    // The update is offered only when compareVersion reports the server version as
                    // greater than the stored one (result > 0); an equal or older version shows
                    // set3.
                    if(SocUtil.compareVersion(lastVersion, odlVersion) > 0){
                        showNormalDialog();
                    }else{
                        ToastUtils.showTextToast(getString(R.string.set3));
                    }

                }

                break;
            case R.id.text_recover:
                // Unlike the other child screens, the recovery screen receives only the MAC.
                Intent intent2 = new Intent(this, DeleteActivity.class);
                intent2.putExtra("lockMac", lockMac);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the service is bound and the receiver registered only when Bluetooth is available
        if (btConnect != null) {
            unbindService(btConnect);
            // Unbinding does not trigger onServiceDisconnected, so the reference is cleared here
            // by hand to stop later code from using a service that is no longer bound.
            service = null;
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Asks for confirmation before updating. The positive button starts the download; the negative
     * button only dismisses the dialog.
     */
    private void showNormalDialog(){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(SetActivity.this);
        normalDialog.setMessage(getString(R.string.set4));
        normalDialog.setPositiveButton(getString(R.string.set5),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 升级蓝牙模块固件
                        goDownFwfile();
                    }
                });
        normalDialog.setNegativeButton(getString(R.string.set6),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Builds the download URL from the file name the server returned, checks that the name stays
     * inside external storage, then downloads it asynchronously.
     */
    protected void goDownFwfile(){

        if(fwFileName != null){

            String tmpurl = "https://api.smartlock.example/lockUnitImages/" + fwFileName;
            SocLogUtils.d(TAG, tmpurl);

            File destDir = Environment.getExternalStorageDirectory();
            // A name such as "../x.bin" resolves outside the storage root and is rejected with the
            // set7 message; a name such as "fw.bin" passes.
            if (!isInsideFolder(destDir, fwFileName)) {
                SocLogUtils.d(TAG, "invalid firmware file name: " + fwFileName);
                ToastUtils.showTextToast(getString(R.string.set7));
                return;
            }

            OkHttpUtils
                    .get()
                    .url(tmpurl)
                    .build()
                    .execute(new FileCallBack(destDir.getAbsolutePath(), fwFileName)//设置目标文件夹与文件名
            {

                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            // 下载失败
                            ToastUtils.showTextToast(getString(R.string.set7));

                        }

                        @Override
                        public void onResponse(File response, int id)
                        {
                            // 下载成功
                            ToastUtils.showTextToast(getString(R.string.set8));
                            // The file is saved even if the service was unbound while downloading,
                            // but in that case the update does not start.
                            if(service != null){
                                service.startOtaUpdate(response.getAbsolutePath(), lockMac);
                            }

                        }
                    });
        }

    }



    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
     * separator is appended so that a sibling such as "/storage/emulated/01" is not taken as
     * inside "/storage/emulated/0". For example, base "/storage/emulated/0" with name "a/../b.bin"
     * gives "/storage/emulated/0/b.bin", which passes; an IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, String name) {
        try {
            String basePath = base.getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts the request built by SocOkHttpUtil.getOtaInfo from the login token as the form
     * parameter "json". A reply with codeId 1 replaces lastVersion and fwFileName; any other
     * reply, a JSON parse error or a network error leaves the previous values in place.
     */
    private void getBtFwVersion(){

        String tmpurl = "https://api.smartlock.example/lock-unit/api/v2/getDeviceAddress";
        String newparams = SocOkHttpUtil.getOtaInfo(
                SocSharedPreUtil.getLoginToken(this),
                "smartlock",
                "2.0"
        );

        OkHttpUtils.post().
                url(tmpurl).
                addParams("json", newparams).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            if(obj.getInt("codeId") == 1){
                                String dataStr = obj.getString("dataObject");
                                // The "dataObject" field holds JSON as a string, so it is parsed a
                                // second time to reach the version and file name.
                                JSONObject dataObj = new JSONObject(dataStr);
                                lastVersion = dataObj.getString("deviceVersion");
                                fwFileName = dataObj.getString("deviceAddress");

                                SocLogUtils.d(TAG, lastVersion + "  ***  " + fwFileName);

                            }else{
                                SocLogUtils.d(TAG, "获取固件版本信息失败!" + obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        SocLogUtils.d(TAG, "获取固件版本请求失败!");
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens on every resume because onPause unbinds, and the version is fetched
        // again each time so the update check uses fresh data.
        buleReady();
        getBtFwVersion();
    }

    /**
     * Closes the screen when the device has no Bluetooth adapter. If Bluetooth is off, it asks the
     * system to enable it, but binding and registration go ahead without waiting for the answer.
     */
    private void buleReady(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {

            if (!mBluetoothAdapter.isEnabled()) {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }

            if(btConnect == null){
                btConnect = new BtServiceConnection();
            }

            // An implicit service intent must be limited to a package before bindService accepts
            // it, so it is restricted to this app's package.
            Intent btservice = new Intent("scale.bt.android.com.fingerprint_lock.service.BtConnectService");
            btservice.setPackage(getPackageName());
            bindService(btservice, btConnect, Context.BIND_AUTO_CREATE);

            // Only senders that hold BtConnectService.PERMISSION_LOCK_DATA can deliver these
            // broadcasts to the receiver.
            registerReceiver(mReceiver, makeBroadcastFilter(), BtConnectService.PERMISSION_LOCK_DATA, null);
        }
    }

    private static IntentFilter makeBroadcastFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GET_DATA");
        intentFilter.addAction("ACTION_ONLINE_NOTICE");
        return intentFilter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Casts the binder to BtConnectService.BaseServiceBinder, which works only when the service
     * runs in this app's process and returns that binder type.
     */
    private class BtServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SetActivity.this.service = ((BtConnectService.BaseServiceBinder)service).getService();
            SocLogUtils.d(TAG, "bind bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SetActivity.this.service = null;
            SocLogUtils.d(TAG, "unbind bluetooth connect service ...");
        }
    }
}
