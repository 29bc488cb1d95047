/*
 * Runs the add-device flow for a Bluetooth lock. It scans BLE advertisements for devices named
 * "SmartLock" and lists them. When one is tapped, it connects through the bound BtConnectService
 * and steps through a command exchange that binds the lock to the logged-in user, with a server
 * call before the final command. Connect results from worker threads and device replies from the
 * receiver are posted as Messages to mHandler, which runs them on the main thread. The service
 * binding and receiver are set up in onResume and released in onPause, so service is null while
 * paused.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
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
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.SendDataUtils;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddDeviceActivity";


    private static final int MSG_SCALE_BIND_CONNECT_FAIL = 2401;//连接失败
    private static final int MSG_SCALE_GET_SECRETKEY_TIMEOUT = 2402;//获取密钥超时
    private static final int MSG_SCALE_GET_SUCCESS = 2403;//连接成功
    private static final int MSG_SCALE_GET_SUCCESS_CODE = 2405;//收到设备回应数据

    private List<OrmliteBuletooth> buleDatas = new ArrayList<OrmliteBuletooth>();

    private OrmliteBuletoothDao mOrmliteBuletoothDao;
    /**
     * index counts reconnect attempts after a failed connection. With maxIndex 3, a failing
     * address is retried up to three times, four attempts in all, before the error toast is shown
     * and the wait dialog closes.
     */
    private int index = 0;
    private int maxIndex = 3;

    private List<String> btlist = new ArrayList<String>();
    /**
     * MAC of the lock whose connection succeeded. Every later command in sendData, sendBindUrl and
     * deleteDevice is written to this address.
     */
    private String address = "";
    /**
     * Created as an activity field on the main thread, so handleMessage runs there. This lets the
     * worker thread in connectDevice and the receiver hand over results that touch views and
     * service state from a single thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failure carrying an address reconnects that same address until index reaches
                // maxIndex. Without an address the attempt ends at once.
                case MSG_SCALE_BIND_CONNECT_FAIL://绑定连接失败
                    Bundle bundleerr = msg.getData();
                    if (bundleerr != null) {
                        String addresserr = bundleerr.getString("address");
                        if (index < maxIndex) {
                            index++;
                            connectDevice(addresserr);
                        } else {
                            SocLogUtils.d(TAG, " BLE蓝牙连接失败...超次数");
                            ToastUtils.showTextToast(getString(R.string.bule_connect_error));
                            closeWaitDialog();
                        }
                    } else {
                        SocLogUtils.d(TAG, " BLE蓝牙连接失败...bundle=null");
                        ToastUtils.showTextToast(getString(R.string.bule_connect_error));
                        closeWaitDialog();

                    }
                    break;
                // The connection is up: remember the address and send the first binding command
                // (00). The device's answer comes back as an ACTION_GET_DATA broadcast.
                case MSG_SCALE_GET_SUCCESS:// 连接成功，发送第0条指令
                    Bundle bundle = msg.getData();
                    if (bundle != null && service != null) {
                        address = bundle.getString("address");
                        byte[] data = SendDataUtils.getBinding00();
                        boolean ret = service.wirteData(address, data);
                        SocLogUtils.d(TAG + "第0条指令", ret + "");
                    }
                    break;
                // Any exception from sendData, such as a reply string that is too short or a union
                // id that is not numeric, is caught here and only printed.
                case MSG_SCALE_GET_SUCCESS_CODE:// 处理设备回应的数据
                    Bundle bundle1 = msg.getData();
                    if (bundle1 != null) {
                        try {
                            sendData(bundle1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Advances the binding exchange one step per device reply. result is a hex string: chars 8–10
     * name the command being answered, and the last two chars carry its status. For an unbound
     * lock the sequence is: reply 00 → send 08 with the user's union id; reply 08 status 00 → send
     * 01; reply 01 status 01 or 02 → sendBindUrl; server accepts → send 05; reply 05 → close
     * everything and finish.
     */
    private void sendData(Bundle bundle1) throws Exception {
        String result = bundle1.getString("result");
        // Example: for "0123456708…00", substring(8,10) is "08" and the last two chars are "00",
        // so the 01 binding command is sent next. Comparisons are case-sensitive, so status fe
        // only matches in lower case.
        String code = result.substring(8, 10);
        switch (code) {
            case "08":// 08指令回应：根据激活状态继续
                // The status of the 08 reply picks the next step. 00 sends the binding command 01.
                // 01 sends 06. fe shows the already-bound toast. 02 is only logged. Any other
                // status closes the wait dialog.
                if (result.substring(result.length() - 2, result.length()).equals("00")) {
                    SocLogUtils.d(TAG, "未激活");
                    byte[] data = SendDataUtils.getBinding01(address);//第2步发送绑定指令
                    boolean ret = service.wirteData(address, data);
                    SocLogUtils.d(TAG, "接收" + code + "指令回应成功，第01条指令发送" + ret);
                } else if (result.substring(result.length() - 2, result.length()).equals("fe")) {
                    SocLogUtils.d(TAG, "指令无效或已被绑定");
                    ToastUtils.showTextToast(getString(R.string.device_binded));
                }
                else if (result.substring(result.length() - 2, result.length()).equals("01")) {
                    SocLogUtils.d(TAG, "已激活开锁");
                    byte[] data = SendDataUtils.getBinding06();
                    boolean ret = service.wirteData(address, data);
                    SocLogUtils.d(TAG + "第06条指令", ret + "");
                } else if (result.substring(result.length() - 2, result.length()).equals("02")) {
                    SocLogUtils.d(TAG, "已激活上锁");
                }
                else {
                    closeWaitDialog();
                    SocLogUtils.d(TAG, "指令无效或已被绑定");
                }
                break;
            case "00":// 硬件上电后，第一步：绑定指令
                // The stored union id is parsed as a decimal int. A non-numeric value throws, and
                // mHandler catches it.
                byte[] data08 = SendDataUtils.getBinding08(address, Integer.parseInt(SocSharedPreUtil.getUserInfo(AddDeviceActivity.this).getUnionId()));//第1步发送08消息
                if (data08 != null) {
                    boolean ret08 = service.wirteData(address, data08);
                    SocLogUtils.d(TAG, "接收" + code + "指令回应成功" + "第08条指令发送" + ret08);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_SCALE_BIND_CONNECT_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", address);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                break;
            case "01":
                SocLogUtils.d(TAG, "01" + result);
                // Only statuses 01 and 02 of the 01 reply go on to the server bind. Any other
                // status is logged and the exchange goes no further.
                if (result.substring(result.length() - 2, result.length()).equals("01") || result.substring(result.length() - 2, result.length()).equals("02")) {
                    sendBindUrl(address);
                } else {
                    SocLogUtils.d(TAG, "01指令无效");
                }
                break;
            // Last step of a successful bind: drop all connections and leave the screen.
            case "05":
                SocLogUtils.d(TAG, "05**" + result);
                closeWaitDialog();
                service.disconnectAll();
                service.closeAll();
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Registers the lock's MAC with the server after removing the colons, so AA:BB:CC:DD:EE:FF is
     * sent as AABBCCDDEEFF. A codeId of 1 lets the lock finish with command 05. Any other codeId,
     * or a network error through deleteDevice, sends 0A instead. The request is tagged with this
     * activity so onDestroy can cancel it.
     */
    private void sendBindUrl(final String address) {
        String url = SocOkHttpUtil.setbindMac(this, address.replace(":", ""), SocSharedPreUtil.getLoginToken(this));
        SocLogUtils.d("okhttp", url);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showTextToast(getString(R.string.http_error));
                deleteDevice();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    SocLogUtils.d("okhttp", obj + "");
                    if (obj.getInt("codeId") == 1) {
                        byte[] data = SendDataUtils.getBinding05();
                        boolean ret = service.wirteData(address, data);
                        SocLogUtils.d(TAG + "第05条指令", ret + "");
                    } else {
                        closeWaitDialog();
                        byte[] data = SendDataUtils.getBinding0A();
                        boolean ret = service.wirteData(address, data);
                        SocLogUtils.d("AddDeviceActivity", "发送" + ret);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes command 0A to the current address; called when the bind request fails at the network
     * level.
     */
    private void deleteDevice() {
        byte[] data = SendDataUtils.getBinding0A();
        boolean ret = service.wirteData(address, data);
        SocLogUtils.d("AddDeviceActivity", "发送" + ret);
    }

    /**
     * For ACTION_GET_DATA the reply is queued to mHandler rather than handled here. For
     * ACTION_ONLINE_NOTICE, an online value of 0x13 drops all connections and closes the dialog.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // 接收到设备发送的数据
            if ("ACTION_GET_DATA".equals(action)) {
                String result = intent.getStringExtra("dataStr");
                // The log reads chars 6–8 and 8–10, so a reply shorter than 10 chars throws here
                // before it is queued.
                SocLogUtils.d(TAG, "result = " + result + "蓝牙回调广播类型" + result.substring(6, 8) + "蓝牙回调广播对应指令" + result.substring(8, 10));
                Message msg = new Message();
                msg.what = MSG_SCALE_GET_SUCCESS_CODE;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);

            }
            // 连接断开连接广播
            if ("ACTION_ONLINE_NOTICE".equals(action)) {
                if (intent.getExtras().getInt("online") == 0x13) {
                    ToastUtils.showTextToast(getString(R.string.bule_connect_error));
                    service.disconnectAll();
                    service.closeAll();
                    closeWaitDialog();
                }
            }
        }
    };
    /**
     * Stores the service once bound and starts a scan right away, so each onResume that rebinds
     * begins a fresh scan. On disconnect the field is cleared.
     */
    private class BtServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName name,
                                       final IBinder binder) {
            service = ((BtConnectService.BaseServiceBinder) binder).getService();
            SocLogUtils.d(TAG, "bind bluetooth connect service ok!");

            scanLeDevice(true);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            service = null;
            SocLogUtils.d(TAG, "unbind bluetooth connect service ...");
        }
    }

    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Scan timeout in milliseconds: 100000 ms is 100 seconds.
     */
    private static final long SCAN_PERIOD = 100000;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private ProgressBar progressbar;
    private TextView scan;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private BtServiceConnection btConnect;
    private BtConnectService service;// 蓝牙连接service

    private RelativeLayout rel_back;
    private LinearLayout rel_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        initView();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ensures Bluetooth is enabled on the device. If Bluetooth is not
        // currently enabled,
        // fire an intent to display a dialog asking the user to grant
        // permission to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        if (btConnect == null) {
            btConnect = new BtServiceConnection();
        }

        // Binds by the service's class name as action, limited to this package. This pairs with
        // unbindService in onPause.
        Intent i = new Intent(BtConnectService.class.getName());
        i.setPackage(getPackageName());
        bindService(i, btConnect, BIND_AUTO_CREATE);
        // Because of the permission argument, mReceiver only gets broadcasts from senders holding
        // PERMISSION_LOCK_DATA. It is unregistered in onPause.
        registerReceiver(mReceiver, makeBroadcastFilter(), BtConnectService.PERMISSION_LOCK_DATA, null);
    }

    // 绑定广播
    private IntentFilter makeBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GET_DATA");// 蓝牙数据通知
        intentFilter.addAction("ACTION_ONLINE_NOTICE");// ble设备在线通信

        return intentFilter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes everything onResume set up: stops the scan, clears the list, unregisters, unbinds
        // and nulls service. Any step queued in mHandler after this sees no service.
        scanLeDevice(false);
        mAdapter.clear();
        unregisterReceiver(mReceiver);
        unbindService(btConnect);
        service = null;
        btConnect = null;
    }

    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);

        scan = (TextView) findViewById(R.id.scan);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        scan.setOnClickListener(this);
        mAdapter = new GalleryAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * With enable true, a scan starts and its stop is scheduled SCAN_PERIOD later. btlist, the
     * duplicate filter, is cleared so every device can be listed again in this scan. With enable
     * false, the scan stops now. Either way the button and spinner are refreshed.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    optionsMenu();
                }
            }, SCAN_PERIOD);

            mScanning = true;
            btlist.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        optionsMenu();
    }

    /**
     * Keeps the scan button text and the spinner in step with mScanning. It is called after each
     * start or stop, including the timed stop.
     */
    private void optionsMenu() {
        if (!mScanning) {
            scan.setText(R.string.search);
            progressbar.setVisibility(View.GONE);
        } else {
            scan.setText(R.string.stop);
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs connect and bluetoothScaleConnect off the main thread and reports the outcome to
     * mHandler as a fail or success message carrying the address. A return of 0 from
     * bluetoothScaleConnect counts as failure; any other value counts as success.
     */
    private void connectDevice(final String id) {
        final BtConnectService service = this.service; // onPause nulls the field while the thread may run
        if (service != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    service.connect(id);
                    int ret = service.bluetoothScaleConnect(id);
                    SocLogUtils.d(TAG, "状态值" + ret);
                    if (ret == 0) {// 连接失败
                        Message msg = new Message();
                        msg.what = MSG_SCALE_BIND_CONNECT_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", id);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);


                    } else {// 连接成功
                        Message msg = new Message();
                        msg.what = MSG_SCALE_GET_SUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", id);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);

                    }
                }
            }).start();

        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            runOnUiThread(new Runnable() {// 切换到主线程
                @Override
                public void run() {
                    // Keeps only devices named "SmartLock" and lists each address once per scan
                    // through btlist. The raw scan record is stored as a hex string for the bound
                    // check in the adapter.
                    if (device.getName() != null && device.getName().equals("SmartLock")) {
                        if (!btlist.contains(device.getAddress())) {
                            btlist.add(device.getAddress());
                            mAdapter.addDevice(new BtData(device, SocUtil.bytesToHexString(scanRecord)));
                        }
                    }
                }
            });
        }

    };

    @Override
    public void onClick(View v) {
        // Back tears down connections before finishing. Scan toggles between starting, with a
        // cleared list, and stopping.
        switch (v.getId()) {
            case R.id.rel_back:
                if (service != null) {
                    service.disconnectAll();
                    service.closeAll();
                }
                finish();
                break;
            case R.id.scan:
                if (!mScanning) {// 开始扫描
                    mAdapter.clear();
                    scanLeDevice(true);
                } else {// 停止搜索
                    scanLeDevice(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pairs a scanned device with its advertisement record as a hex string.
     */
    class BtData {
        public BtData(BluetoothDevice device, String scanRecord) {
            super();
            this.device = device;
            this.scanRecord = scanRecord;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public String getScanRecord() {
            return scanRecord;
        }

        private BluetoothDevice device;
        private String scanRecord;
    }

    // 蓝牙设备适配器
    public class GalleryAdapter extends
            RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        private LayoutInflater mInflater;
        private ArrayList<BtData> mLeDevices = new ArrayList<>();

        public GalleryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Reached only through runOnUiThread in the scan callback, so the list changes on the main
         * thread.
         */
        public void addDevice(BtData device) {
            mLeDevices.add(device);
            mAdapter.notifyDataSetChanged();
        }

        public BtData getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mLeDevices.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder,int position) {
            final BtData device = mLeDevices.get(position);
            final String deviceName = device.getDevice().getName();
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.deviceName.setText(deviceName);
            else
                viewHolder.deviceName.setText(R.string.unknown_device);
            String record =device.getScanRecord();
            if(record!=null){
                // Chars 44–46 of the hex record are the advertisement's byte at offset 22. "01"
                // shows the bound label. A record shorter than 46 chars throws here.
                if(record.substring(44,46).equals("01")){
                    viewHolder.text_binded.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.text_binded.setVisibility(View.GONE);
                }
            }
            viewHolder.deviceAddress.setText(device.getDevice().getAddress());

            viewHolder.lin_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String record =device.getScanRecord();
                    // A lock whose record marks it bound is refused with a toast. Otherwise
                    // scanning stops, the wait dialog opens, and connectDevice gets the
                    // upper-cased MAC, which becomes the address used by all later commands.
                    if(record!=null && record.substring(44,46).equals("01")){
                        ToastUtils.showTextToast("该蓝牙锁已经被绑定了");
                    }else{
                        scanLeDevice(false);
                        if (device != null && service != null) {
                            showWaitDialog();
                            SocLogUtils.d(TAG, "connect bt print  address = "
                                    + device.getDevice().getAddress() + " name = "
                                    + device.getDevice().getName());
                            connectDevice(device.getDevice().getAddress().toUpperCase());

                        }
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates a row and caches its three text and layout views in the holder, so
            // onBindViewHolder does no lookups.
            View view = mInflater.inflate(R.layout.device_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.deviceName = (TextView) view.findViewById(R.id.text_device_name);
            viewHolder.text_binded = (TextView) view.findViewById(R.id.text_binded);
            viewHolder.deviceAddress = (TextView) view.findViewById(R.id.text_device_mac);
            viewHolder.lin_item = (RelativeLayout) view.findViewById(R.id.lin_item);
            return viewHolder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView deviceName;
            TextView deviceAddress;
            TextView text_binded;
            RelativeLayout lin_item;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Asks the service to quit its connection and cancels any pending HTTP request tagged with
        // this activity, such as the bind call from sendBindUrl.
        super.onDestroy();
        sendBroadcast(new Intent(BtConnectService.ACTION_QUIT_CONNECT));
        OkHttpUtils.getInstance().cancelTag(this);

    }


}
