/*
 * Removes a lock from the account in two stages: first on the lock over Bluetooth, then on the
 * cloud service. The delete button opens a password dialog only while the bound BtConnectService
 * reports this MAC online. A correct login password writes the bytes from
 * SendDataUtils.getBinding0A to the lock. When the receiver later sees a data broadcast ending in
 * "0a00", deleteData calls the cloud service. On success it deletes the local row, finishes
 * ConnectActivity and SetActivity, closes every Bluetooth link and finishes this screen. The
 * service binding and receiver are created in onResume and released in onPause, so service is null
 * while paused.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteBuletoothDao;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.utils.SendDataUtils;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class DeleteActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rel_back;
    private ImageView btn_back;
    private Button btn_delete;

    /**
     * Used unchanged for the online check, the Bluetooth write and the local lookup. Only the
     * cloud URL strips colons from it.
     */
    private String lockMac;
    private static final String TAG = "DeleteActivity";
    private LinearLayout rel_title;

    private OrmliteBuletoothDao mOrmliteBuletoothDao;
    /**
     * Created once and reused, so each resume binds and each pause unbinds the same connection
     * object.
     */
    private BtServiceConnection btConnect;
    /**
     * Set when binding completes. It is cleared in onPause and in onServiceDisconnected.
     */
    private BtConnectService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deteledevice);
        lockMac = getIntent().getStringExtra("lockMac");

        rel_title = findViewById(R.id.rel_title);
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);

        rel_back = findViewById(R.id.rel_back);
        btn_back = findViewById(R.id.btn_back);
        rel_back.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_back.setOnClickListener(this);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here pairs with the unbind and unregister in onPause, so each resume sets both
        // up again.
        buleReady();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                // Leaves without a result code, unlike the rename screens.
                finish();
                break;
            case R.id.btn_delete:
                // The dialog is offered only while the service reports this MAC as connected,
                // since the command must reach the lock (and the service is bound).
                if (service != null && service.isOnlien(lockMac)) {
                    // The custom layout is set on the window after show(), so it replaces the
                    // AlertDialog's own content.
                    final AlertDialog waitDialog = new AlertDialog.Builder(this).create();
                    waitDialog.setCanceledOnTouchOutside(true);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    Window window = waitDialog.getWindow();
                    window.setContentView(R.layout.dialog_huifu);
                    final EditText edit_mima = (EditText) window.findViewById(R.id.edit_mima);
                    TextView text_exit = (TextView) window.findViewById(R.id.text_exit);
                    TextView text_sure = (TextView) window.findViewById(R.id.text_sure);
                    text_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // Hides the keyboard only when a focused view with a window token
                            // exists, then closes the dialog.
                            if (imm.isActive()
                                    && getCurrentFocus() != null) {
                                if (getCurrentFocus().getWindowToken() != null) {
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }

                            waitDialog.dismiss();
                        }
                    });
                    text_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Exact string match against the login password held in shared
                            // preferences.
                            String inputPassWord = edit_mima.getText().toString();
                            String curPassWord = SocSharedPreUtil.getLoginPassword(DeleteActivity.this);
                            if (inputPassWord.equals(curPassWord)) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                                }
                                // The write's return value is only logged, and the dialog closes
                                // either way. Cloud deletion does not start here; it waits for the
                                // lock's reply in mReceiver.
                                byte[] data0a = SendDataUtils.getBinding0A();
                                boolean ret0a = service.wirteData(lockMac, data0a);
                                SocLogUtils.d(TAG, "发送" + ret0a);
                                waitDialog.dismiss();
                            } else {
                                // A wrong password keeps the dialog open for another try.
                                ToastUtils.showTextToast(getString(R.string.password_error));
                            }

                        }
                    });


                    window.setBackgroundDrawableResource(R.color.transparent);
                    window.setWindowAnimations(R.style.dialogstyle);
                    window.setDimAmount(0.0f);
                    // Clearing these flags lets the dialog's EditText take keyboard input. The
                    // soft input mode then shows the keyboard as the dialog opens.
                    waitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    waitDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } else {
                    // Shown when the service is not bound yet or reports the lock offline. No
                    // command is sent.
                    ToastUtils.showTextToast(getString(R.string.bule_connect_error));
                }
                break;
        }
    }

    /**
     * Request code for the system prompt that asks the user to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding and unregistering must mirror buleReady. Clearing service stops later code
        // from using a released binding.
        unbindService(btConnect);
        service = null;
        unregisterReceiver(mReceiver);

    }

    private void buleReady() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter cannot reach the lock, so the screen closes.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                if (!mBluetoothAdapter.isEnabled()) {
                    // The enable prompt does not block: binding and registration below go ahead
                    // while it is showing.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }
            //开启蓝牙广播接收
            if (btConnect == null) {
                btConnect = new BtServiceConnection();
            }
            Intent btservice=new Intent("scale.bt.android.com.fingerprint_lock.service.BtConnectService");
            // Setting the package makes the action-based intent resolve only to this app's
            // service.
            btservice.setPackage(this.getPackageName());
            bindService(btservice, btConnect, BIND_AUTO_CREATE);
            // Only senders holding BtConnectService.PERMISSION_LOCK_DATA can deliver these
            // broadcasts.
            registerReceiver(mReceiver, makeBroadcastFilter(), BtConnectService.PERMISSION_LOCK_DATA, null);
        }
    }

    private class BtServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The service hands back a BaseServiceBinder, and this cast gives direct access to its
            // methods.
            service = ((BtConnectService.BaseServiceBinder) rawBinder).getService();
            SocLogUtils.d(TAG, "bind " + "bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            service = null;
            SocLogUtils.d(TAG, "unbind " + "bluetooth connect service ...");
        }
    }

    /**
     * Data replies from the lock and connection-state changes are the only two actions this screen
     * listens for.
     */
    private IntentFilter makeBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GET_DATA");
        intentFilter.addAction("ACTION_ONLINE_NOTICE");
        return intentFilter;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_GET_DATA".equals(action)) {
                final String result = intent.getStringExtra("dataStr");
                // Characters 6-8 and 8-10 of the reply string are only logged here.
                SocLogUtils.d(TAG, "result = " + result + "蓝牙回调广播类型" + result.substring(6, 8) + "蓝牙回调广播对应指令" + result.substring(8, 10));
                // Compares the last four characters. For example, a reply ending in "0a00" starts
                // deleteData, while one ending in "0a01" is ignored.
                if (result.substring(result.length() - 4, result.length()).equals("0a00")) {
                    deleteData();
                }

            }
            if ("ACTION_ONLINE_NOTICE".equals(action)) {
                // A value of 0 is only logged. Nothing on screen changes when the link drops.
                final int online = intent.getExtras().getInt("online");
                if (online == 0) {
                    SocLogUtils.d(TAG, "蓝牙连接断开,请重新连接后重试");
                }

            }
        }
    };

    private void deleteData() {
        // Strips colons for the URL, so A1:B2:C3:D4:E5:F6 is sent as A1B2C3D4E5F6. The token and
        // MAC go in a GET URL built by SocOkHttpUtil.
        String deleteUrl = SocOkHttpUtil.getDeteleDevice(SocSharedPreUtil.getLoginToken(DeleteActivity.this), lockMac.replace(":", ""));
        SocLogUtils.d("okhttp", deleteUrl);
        OkHttpUtils
                .get()
                .tag(DeleteActivity.this)
                .url(deleteUrl)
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
                            if (obj.getInt("codeId") == 1) {
                                // codeId 1 means the cloud record is gone, and the local cleanup
                                // below follows only then.
                                ToastUtils.showTextToast(getString(R.string.success));

                                // Deletes the first local row matching lockMac, then logs every
                                // remaining row.
                                List<OrmliteBuletooth> ormliteBuletoothList = mOrmliteBuletoothDao.queryAloneBuletooth(lockMac);
                                mOrmliteBuletoothDao.buletoothDelete(ormliteBuletoothList.get(0));
                                SocLogUtils.d(TAG,mOrmliteBuletoothDao.queryAllBuletooth().toString());
                                // Finishes the two screens held in those classes' static instance
                                // fields, along with this one.
                                ConnectActivity.instance.finish();
                                SetActivity.instance.finish();
                                // null after onPause; ConnectActivity's destroy then ends the connections
                                if (service != null) {
                                    service.disconnectAll();
                                    service.closeAll();
                                }
                                finish();
                            } else {
                                // Any non-1 code shows the network error text. The lock has
                                // already received the command by this point.
                                ToastUtils.showTextToast(getString(R.string.http_error));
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
        // Cancels the pending delete request so its callback cannot run on a destroyed activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
