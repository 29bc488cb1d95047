/*
 * Keeps BLE GATT links to one or more fingerprint locks, keyed by device address, and exposes them
 * to bound clients through a Binder so they can connect, write commands, disconnect and start
 * firmware updates. Each link's state lives in a BluetoothInfo held in bluetoothGattMap. connect
 * creates the GATT, and the per-address callback moves it through CONNECTING, CONNECTED and
 * SERVICES_DISCOVERED and picks out the notify, command and OTA characteristics. Every
 * notification is rebroadcast as hex text under a signature permission; fingerprint-list frames
 * are also parsed, sent to the server and saved locally when that fails, and OTA answer frames set
 * ota_result. A firmware update runs on its own thread, which writes 16-byte blocks to the OTA
 * characteristic and reports the outcome through a main-thread Handler that clears the isOtaing
 * flag blocking normal writes.
 */
package scale.bt.android.com.fingerprint_lock.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.bt.scale.protocol.ProtocolNative;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.activity.OtaUpdateActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteBuletoothDao;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteFingerprintDao;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class BtConnectService extends Service {
    static final private String TAG = "BtConnectService";

    /**
     * Sending a broadcast with this action makes the service disconnect and close every link and
     * then empty the map.
     */
    static public String ACTION_QUIT_CONNECT = "ACTION_QUIT_CONNECT";
    /** The lock's data, online and OTA broadcasts reach only receivers of this app's signature. */
    static public final String PERMISSION_LOCK_DATA = "scale.bt.android.com.fingerprint_lock.permission.LOCK_DATA";
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * One entry per address passed to connect; entries leave only through closeAll, while close
     * and disconnect keep the entry and only reset its fields.
     */
    private HashMap<String, BluetoothInfo> bluetoothGattMap = new HashMap<>();

    private BaseReceiver baseReceiver;

    private BaseServiceBinder binder;

    /**
     * Characteristics are matched by comparing these strings with UUID.toString, which gives
     * lowercase text, so the constants must stay lowercase.
     */
    public final static String SERVICE_UUID = "00001910-0000-1000-8000-00805f9b34fb";
    public final static String NOTICE_UUID = "00002b10-0000-1000-8000-00805f9b34fb";
    public final static String SEND_UUID = "00002b11-0000-1000-8000-00805f9b34fb";
    public final static String OTA_SEND_UUID = "00002b12-0000-1000-8000-00805f9b34fb";

    /**
     * A link's state advances in this order; bluetoothScaleConnect waits for
     * STATE_SERVICES_DISCOVERED, and any failure drops straight back to STATE_DISCONNECTED.
     */
    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;
    public final static int STATE_SERVICES_DISCOVERED = 3;

    /**
     * Handler message codes the OTA thread sends; handling either one ends the update by clearing
     * isOtaing.
     */
    public final static int MSG_BLUETOOTH_OTA_SUCCEED = 1202;
    public final static int MSG_BLUETOOTH_OTA_FAIL = 1203;

    /**
     * Set by onCharacteristicWrite on the GATT callback thread and polled by the OTA thread, hence
     * volatile; otaSendOk is cleared before each block so the wait sees only that block's write.
     */
    private volatile boolean otaSendOk = false;
    private volatile boolean cmdSendOk = false;
    /**
     * True from the start of OtaUdateThread.run until the Handler gets a success or fail message;
     * wirteData refuses to send while it is set.
     */
    private volatile boolean isOtaing  = false;
    private OtaUdateThread otaUdateThread;
    /**
     * Built on a background thread in onCreate, or by addPrint when a frame arrives and they are
     * still null.
     */
    private OrmliteBuletoothDao mOrmliteBuletoothDao;
    private OrmliteFingerprintDao mOrmliteFingerprintDao;
    /**
     * Address from the most recent connect call; addPrint uses it to look up the lock id and to
     * tag saved fingerprints, whichever link sent the frame.
     */
    private String addprintMac;
    /**
     * Scratch lists for two-record (the 2 pair) and one-record frames; each pair is cleared at the
     * start of its frame.
     */
    private List<OrmliteFingerprint> datalist = new ArrayList<>();
    private List<OrmliteFingerprint> datalistall= new ArrayList<>();
    private List<OrmliteFingerprint> datalist2 = new ArrayList<>();
    private List<OrmliteFingerprint> datalistall2= new ArrayList<>();
    /**
     * Number of records in the frame addPrint is parsing: 1 for a 24-character frame, 2 for a
     * 36-character one.
     */
    private int lenth;
    @Override
    public IBinder onBind(Intent intent) {
        // One binder is made on first bind and handed to every later client; its getService gives
        // direct access to this service's public methods.
        if (binder == null) {
            binder = new BaseServiceBinder();
        }
        return binder;
    }
    /**
     * Target address for the OTA thread, set by startOtaUpdate and read for every OTA write and
     * for the per-block online check.
     */
    private String address;

    @Override
    public void onCreate() {
        // The receiver is registered here and unregistered in onDestroy, so adapter-off and quit
        // broadcasts are handled for the service's whole life.
        super.onCreate();
        mContext = this;
        Log.d(TAG, "BtConnectService onCreate");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        baseReceiver = new BaseReceiver();
        registerReceiver(baseReceiver, makeGattIntentFilter());
        //获取指纹数据库
        new Thread(new Runnable() {
            @Override
            public void run() {
                // DAO construction runs off the main thread; until it finishes both fields stay
                // null, which is why addPrint builds them itself when it finds null.
                try {
                    mOrmliteBuletoothDao= new OrmliteBuletoothDao();
                    mOrmliteFingerprintDao = new OrmliteFingerprintDao();
                    SocLogUtils.d("BtConnectService","蓝牙数据库"+mOrmliteBuletoothDao+"指纹数据库"+mOrmliteBuletoothDao+"记录数据库"+mOrmliteBuletoothDao);
                    SocLogUtils.d("BtConnectService",mOrmliteFingerprintDao.queryAllFingerprint().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public class BaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    // With the adapter off, every known link is only marked offline; GATT objects
                    // and connection states are left for a later connect or close.
                    case BluetoothAdapter.STATE_OFF:
                        Iterator<String> iter = bluetoothGattMap.keySet().iterator();
                        while (iter.hasNext()) {
                            String type = iter.next();
                            BluetoothInfo bluetoothInfo = bluetoothGattMap.get(type);
                            if (bluetoothInfo != null) {
                                bluetoothInfo.setOnline(false);
                            }

                        }

                        Log.d(TAG, "----> 手动关闭蓝牙");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:

                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "----> 手动开启蓝牙");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        break;
                }
            }else if (intent.getAction().equals(ACTION_QUIT_CONNECT )) {
                // Disconnect runs before close so each GATT is told to drop the link before it is
                // released; closeAll then removes every entry.
                disconnectAll();
                closeAll();
            }
        }
    }

    private IntentFilter makeGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(ACTION_QUIT_CONNECT );
        return intentFilter;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "BtConnectService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "BtConnectService onDestroy");
        unregisterReceiver(baseReceiver);


    }

    /**
     * Calls BluetoothGatt's hidden refresh method through reflection to drop the cached service
     * list, so the next discovery on this GATT reads services from the device again. Returns false
     * for a null gatt or when the lookup or call throws; getMethod throws rather than returning
     * null when the method is absent, and the catch absorbs that.
     */
    private boolean refreshGattCache(BluetoothGatt gatt) {
        boolean ret = false;

        if (gatt != null) {
            try {
                Method refreshMethod = gatt.getClass().getMethod("refresh");
                if (refreshMethod != null) {
                    refreshMethod.setAccessible(true);
                    ret = (Boolean) refreshMethod.invoke(gatt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "refreshDeviceCache return = " + ret);
        return ret;
    }

    /**
     * Handles every notification: OTA and version frames update shared state, fingerprint frames
     * go to addPrint, and the full hex text is always rebroadcast as ACTION_GET_DATA whether or
     * not a case matched. A null or empty value is dropped with no broadcast.
     */
    private void broadcastUpdate(String id, final BluetoothGattCharacteristic characteristic) {

        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            // 只有当数据不为空的时候才发送数据广播
            final String dataStr = SocUtil.bytesToHexString(data);
            SocLogUtils.d(TAG, "bt get data1  **" + dataStr);
            // A 28-character frame is 14 bytes. Characters 12 to 15 (bytes 6 and 7) select the
            // kind, and the text from character 18 onward (bytes 9 to 13) is the payload. For the
            // last three tags, those hex characters are read as a number in base 16.
            if (dataStr.length() == 28) {
                switch (dataStr.substring(12, 16)) {
                    // Version frame: the payload hex is turned into text by SocUtil.toStringHex1
                    // and stored in shared preferences.
                    case "ff00":
                        String otadata = dataStr.substring(18, dataStr.length());
                        String version = SocUtil.toStringHex1(otadata);
                        SocSharedPreUtil.setBtSfVersion(this, version);
                        SocLogUtils.d(TAG, otadata + "**  " + version);
                        break;
                    // OTA answer frames: a payload of 00000000a1 gives 161, which is 0xA1, one of
                    // the values that make the block loop fail; any nonzero value ends the request
                    // and command retry loops.
                    case "ff01":
                        ota_result = (int) Long.parseLong(dataStr.substring(18, dataStr.length()), 16);
                        break;
                    case "ff02":
                        ota_result = (int) Long.parseLong(dataStr.substring(18, dataStr.length()), 16);
                        break;
                    case "ff03":
                        ota_result = (int) Long.parseLong(dataStr.substring(18, dataStr.length()), 16);
                        break;
                    default:
                        break;
                }
            }
            // Byte 4 (characters 8 and 9) equal to 03 marks a fingerprint-list frame; the length
            // test keeps the substring in range, and addPrint acts only on 24- or 36-character
            // frames.
            if (dataStr.length() > 12 && dataStr.substring(8, 10).equals("03")) {
                SocLogUtils.d(TAG, "dataStr" + dataStr);
                addPrint(dataStr);

            }

            Intent intent = new Intent("ACTION_GET_DATA");
            intent.putExtra("dataStr", dataStr);
            sendBroadcast(intent, PERMISSION_LOCK_DATA);
        }
    }

    /**
     * Parses one fingerprint-list frame. Each 12-character record starting at character 12 holds a
     * 4-character id and an 8-character bind time: a 24-character frame has its id at characters
     * 12 to 15 and its time at 16 to 23, and a 36-character frame adds a second record at 24 to
     * 35. Called only from broadcastUpdate, on the GATT callback thread.
     */
    private void addPrint(String result) {
        SocLogUtils.d(TAG,"mOrmliteBuletoothDao"+mOrmliteBuletoothDao);
        SocLogUtils.d(TAG,"mOrmliteBuletoothDao"+mOrmliteBuletoothDao);
        // The DAOs may still be null if the onCreate thread has not finished or failed; they are
        // built here in that case, and a failure here leaves them null.
        if (mOrmliteBuletoothDao == null || mOrmliteFingerprintDao == null) {
            try {
                mOrmliteBuletoothDao = new OrmliteBuletoothDao();
                mOrmliteFingerprintDao = new OrmliteFingerprintDao();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        SocLogUtils.d(TAG,"mOrmliteBuletoothDao"+mOrmliteBuletoothDao);
        // The lock id is looked up for any frame that reaches this method, before the length
        // check, and get(0) needs at least one stored row for addprintMac.
        int lockid = mOrmliteBuletoothDao.queryAloneBuletooth(addprintMac).get(0).getLockId();
        SocLogUtils.d(TAG,"**lockid"+lockid);
        if (result.length() == 36) {
            // The lists are cleared on every frame, so each server request carries only this
            // frame's records; each request gets its own copy, which the next frame leaves alone.
            datalist2.clear();
            datalistall2.clear();
            lenth = 2;
            for (int j = 0; j < lenth; j++) {
                OrmliteFingerprint data = new OrmliteFingerprint();
                String fid = SocUtil.string16to10string(result.substring(j * 12 + 12, j * 12 + 16));
                // Record id 0001 clears the local rows for addprintMac; only when that clearing
                // returns true is the server asked to delete every fingerprint of the lock.
                if (fid.equals("0001")) {
                    SocLogUtils.d(TAG,"**清空数据库");
                    if (mOrmliteFingerprintDao.clearData(addprintMac)) {
                        deleteFingerrprint(lockid);
                    }
                }
                data.setFingerprintId(fid);

                SocLogUtils.d(TAG,"**"+fid);
                String res = result.substring(j * 12 + 16, j * 12 + 24);
                // The 8 hex characters become 4 bytes, which SocUtil.byte4ArrayToInt turns into
                // one int.
                data.setBindTime(SocUtil.byte4ArrayToInt(SocUtil.hexStringToBytes(res)));
                data.setLockId(lockid);
                datalist2.add(data);

            }
            datalistall2.addAll(datalist2);
            //发送指纹返回给服务器
            sendPrintAdd(SocSharedPreUtil.getUserInfo(this).getUnionId(),mOrmliteBuletoothDao.queryAloneBuletooth(addprintMac).get(0).getLockId(),new ArrayList<OrmliteFingerprint>(datalistall2));
        } else if (result.length() == 24) {

            // Single-record frame: same layout as one record of the 36-character case, using the
            // separate datalist pair.
            lenth = 1;
            datalist.clear();
            datalistall.clear();
            for (int j = 0; j < lenth; j++) {
                OrmliteFingerprint data = new OrmliteFingerprint();
                String fid = SocUtil.string16to10string(result.substring(j * 12 + 12, j * 12 + 16));
                if (fid.equals("0001")) {
                    SocLogUtils.d(TAG,"**清空数据库");
                    if (mOrmliteFingerprintDao.clearData(addprintMac)) {
                        deleteFingerrprint(lockid);
                    }
                }
                data.setFingerprintId(fid);
                String res = result.substring(j * 12 + 16, j * 12 + 24);
                data.setBindTime(SocUtil.byte4ArrayToInt(SocUtil.hexStringToBytes(res)));
                data.setLockId(lockid);
                datalist.add(data);


            }
            datalistall.addAll(datalist);
            //发送指纹返回给服务器
            sendPrintAdd(SocSharedPreUtil.getUserInfo(this).getUnionId(),lockid,new ArrayList<OrmliteFingerprint>(datalistall));

        }

    }

    /**
     * Reports the records to the server with a GET built from the login token, the user's union id
     * and the list. When the request fails or the reply's codeId is anything other than 1, each
     * record is saved locally as a new row tagged with addprintMac, the given lock id, an empty
     * nickname and isonLine 0. A reply that is not JSON or lacks codeId only prints the exception
     * and saves nothing.
     */
    private void sendPrintAdd(String userid, final int lockid, final List<OrmliteFingerprint> data) {
        String url = SocOkHttpUtil.setfingerPrintList(SocSharedPreUtil.getLoginToken(mContext),userid,data);
        SocLogUtils.d("okhttp",url);
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast(getString(R.string.http_error));
                        //保存数据
                        for (int h = 0; h < data.size(); h++) {
                            OrmliteFingerprint ormliteFingerprint = new OrmliteFingerprint();
                            // addprintMac is read when the reply arrives, not when the request was
                            // made, so a connect in between changes the saved address.
                            ormliteFingerprint.setBuleMac(addprintMac);
                            ormliteFingerprint.setFingerprintId(data.get(h).getFingerprintId());
                            ormliteFingerprint.setLockId(lockid);
                            ormliteFingerprint.setNickName("");
                            ormliteFingerprint.setBindTime(data.get(h).getBindTime());
                            ormliteFingerprint.setIsonLine(0);
                            mOrmliteFingerprintDao.fingerprintAdd(ormliteFingerprint);
                            SocLogUtils.d(TAG,ormliteFingerprint.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            SocLogUtils.d("okhttp", "" + obj);
                            switch (obj.getInt("codeId")) {
                                case 1:
                                    break;
                                default:
                                    //保存数据
                                    for (int h = 0; h < data.size(); h++) {
                                        OrmliteFingerprint ormliteFingerprint = new OrmliteFingerprint();
                                        ormliteFingerprint.setBuleMac(addprintMac);
                                        ormliteFingerprint.setFingerprintId(data.get(h).getFingerprintId());
                                        ormliteFingerprint.setLockId(lockid);
                                        ormliteFingerprint.setNickName("");
                                        ormliteFingerprint.setBindTime(data.get(h).getBindTime());
                                        ormliteFingerprint.setIsonLine(0);
                                        mOrmliteFingerprintDao.fingerprintAdd(ormliteFingerprint);
                                        SocLogUtils.d(TAG,ormliteFingerprint.toString());
                                    }

                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Asks the server to delete every fingerprint of the lock; success is only logged, a network
     * error shows a toast, and any other codeId falls through the switch with no action.
     */
    private void deleteFingerrprint(int lockid) {
        String url = SocOkHttpUtil.deleteallPrint(SocSharedPreUtil.getLoginToken(mContext),lockid);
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
                        try {
                            JSONObject obj = new JSONObject(response);
                            SocLogUtils.d("okhttp", "" + obj);
                            switch (obj.getInt("codeId")) {
                                case 1:
                                    SocLogUtils.d("***", "清空指纹成功");
                                    break;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Tells listeners about link changes: the online extra carries STATE_DISCONNECTED (0) on loss
     * or failed discovery and 22 after services are found, and when the disconnect status is 19
     * that value is sent just before the 0.
     */
    private void sendBroadcastNotic(int online, String id) {
        Intent intent = new Intent("ACTION_ONLINE_NOTICE");
        intent.putExtra("online", online);
        intent.putExtra("id", id);
        sendBroadcast(intent, PERMISSION_LOCK_DATA);

    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    public boolean isBtOpen() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }

        return false;
    }

    /**
     * Starts an asynchronous connection and returns at once; true means only that the request was
     * issued, and progress shows up through the callback and the ACTION_ONLINE_NOTICE broadcasts.
     * A map entry is made for a new address before the device lookup and connectGatt, so a failed
     * attempt still leaves an entry with no GATT.
     */
    public boolean connect(final String address) {
        addprintMac = address;
        SocLogUtils.d(TAG, "开始连接一个ble蓝牙设备，异步调用");
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "connect : BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        BluetoothInfo bluetoothInfo = null;
        bluetoothInfo = bluetoothGattMap.get(address);
        if (bluetoothInfo == null) {
            bluetoothInfo = new BluetoothInfo();
            bluetoothInfo.setAddress(address);
            bluetoothGattMap.put(address, bluetoothInfo);
        }

        // An entry that still holds a GATT (after disconnect but not close) is reconnected through
        // it instead of making a second GATT for the same device.
        if (bluetoothInfo.getAddress() != null && address.equals(bluetoothInfo.getAddress())
                && bluetoothInfo.getBluetoothGatt() != null) {
            Log.d(TAG, "connect : Trying to use an existing mBluetoothGatt for connection.");

            if (bluetoothInfo.getBluetoothGatt().connect()) {
                bluetoothInfo.setConnectionState(STATE_CONNECTING);
                return true;
            } else {
                return false;
            }
        }


        // A malformed address makes getRemoteDevice throw, and that exception is not caught here.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        BluetoothGatt mBluetoothGatt = null;

        // autoConnect is false, so a direct connection is tried; the callback carries this address
        // so each event updates this entry's BluetoothInfo.
        mBluetoothGatt = device.connectGatt(this, false, new MyBluetoothGattCallback(address));
        if (mBluetoothGatt == null) {
            return false;
        }

        Log.d(TAG, "create a new connection for " + address);
        bluetoothInfo.setAddress(address);
        bluetoothInfo.setBluetoothGatt(mBluetoothGatt);
        bluetoothInfo.setConnectionState(STATE_CONNECTING);

        return true;
    }

    /**
     * Keeps the GATT so a later connect can reuse it; the entry is marked offline and disconnected
     * at once, ahead of the callback.
     */
    public void disconnect(String id) {
        SocLogUtils.d(TAG, "***ble-disconnect***" + id);
        if (mBluetoothAdapter != null && bluetoothGattMap.get(id) != null && bluetoothGattMap.get(id).getBluetoothGatt() != null) {
            bluetoothGattMap.get(id).getBluetoothGatt().disconnect();
            bluetoothGattMap.get(id).setOnline(false);
            bluetoothGattMap.get(id).setConnectionState(STATE_DISCONNECTED);
        }
    }

    /**
     * Releases the GATT and nulls it in the entry, so the next connect for this address builds a
     * new one; the entry itself stays in the map.
     */
    public void close(String id) {
        SocLogUtils.d(TAG, "***ble-close***" + id);
        if (mBluetoothAdapter != null && bluetoothGattMap.get(id) != null && bluetoothGattMap.get(id).getBluetoothGatt() != null) {
            bluetoothGattMap.get(id).getBluetoothGatt().close();
            bluetoothGattMap.get(id).setBluetoothGatt(null);
            bluetoothGattMap.get(id).setOnline(false);
            bluetoothGattMap.get(id).setConnectionState(STATE_DISCONNECTED);
        }
    }

    /**
     * False for an address with no entry.
     */
    public boolean isOnlien(String id) {
        BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
        if (bluetoothInfo != null) {
            return bluetoothInfo.isOnline();
        }
        return false;
    }

    /**
     * Writes one command to the SEND characteristic. Returns false while an OTA update runs, for
     * an unknown address or null data, and before discovery has found the write characteristic;
     * otherwise returns what writeCharacteristic reports, which is false when Android refuses the
     * write, for example while another GATT operation is still pending.
     */
    public boolean wirteData(String id, byte[] data) {
        if (isOtaing) {
            return false;
        }
        BluetoothInfo bluetooth = bluetoothGattMap.get(id);
        SocLogUtils.d(TAG,"连接成功"+bluetooth);
        if (mBluetoothAdapter == null || bluetooth == null || data == null
                || bluetooth.getBluetoothGatt() == null || bluetooth.getWriteCharacter() == null) {
            return false;
        }

        bluetooth.getWriteCharacter().setValue(data);

        return bluetooth.getBluetoothGatt()
                .writeCharacteristic(bluetooth.getWriteCharacter());
    }

    /**
     * Marks each link offline and disconnected; the map keeps every entry and its GATT.
     */
    public void disconnectAll() {
        SocLogUtils.d(TAG, "***ble-disconnectAll***");
        for (String type : bluetoothGattMap.keySet()) {
            disconnect(type);

        }
    }

    /**
     * Closes each link and then empties the map, so every address starts fresh on its next
     * connect; close does not remove entries, so iterating the key set while calling it is
     * allowed.
     */
    public void closeAll() {
        SocLogUtils.d(TAG, "***ble-closeAll***");
        for (String type : bluetoothGattMap.keySet()) {
            close(type);
        }
        bluetoothGattMap.clear();
    }

    /**
     * Returned by onBind; clients cast the IBinder to this type and call getService for direct
     * calls into the service.
     */
    public class BaseServiceBinder extends Binder {
        public BtConnectService getService() {
            return BtConnectService.this;
        }
    }

    /**
     * One callback for each connect that made a new GATT, tagged with the device address so every
     * event is routed to that address's BluetoothInfo. Android calls these methods off the main
     * thread.
     */
    class MyBluetoothGattCallback extends BluetoothGattCallback {
        private String id;

        public MyBluetoothGattCallback(String id) {
            this.id = id;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery starts only after CONNECTED; isOnline stays false until
            // displayGattServices finds at least one service.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, id + " BLE蓝牙连接成功...");

                BluetoothInfo info = bluetoothGattMap.get(id);
                if (info != null) {
                    info.setConnectionState(STATE_CONNECTED);
                    if (info.getBluetoothGatt() != null) {
                        info.getBluetoothGatt().discoverServices();
                    }
                }


            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, id + " BLE蓝牙断开连接! status = " + status);
                // Status 19 gets its own notice before the general disconnect notice, so listeners
                // receive two broadcasts for it.
                if (status == 19) {
                    sendBroadcastNotic(19, id);
                }
                sendBroadcastNotic(STATE_DISCONNECTED, id);

                final BluetoothInfo info = bluetoothGattMap.get(id);
                if (info != null) {
                    info.setConnectionState(STATE_DISCONNECTED);
                    info.setOnline(false);

                    if (info.getBluetoothGatt() != null) {
                        // The GATT is kept for reconnection, so its service cache is refreshed
                        // here so that the next discovery reads services from the device.
                        refreshGattCache(info.getBluetoothGatt());
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, id + " BLE蓝牙发现服务成功...");
                // Listeners get 22 here; displayGattServices then marks the link online and
                // records its characteristics.
                sendBroadcastNotic(22, id);

                BluetoothInfo info = bluetoothGattMap.get(id);
                if (info != null && info.getBluetoothGatt() != null) {
                    displayGattServices(gatt);
                }


            } else {
                sendBroadcastNotic(STATE_DISCONNECTED, id);

                Log.e(TAG, id + " BLE蓝牙发现服务失败！ status = " + status);
                BluetoothInfo info = bluetoothGattMap.get(id);
                if (info != null) {
                    info.setConnectionState(STATE_DISCONNECTED);
                    info.setOnline(false);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            // A finished write marks which channel completed, matched by UUID; the OTA block loop
            // waits on otaSendOk before moving on.
            if (characteristic.getUuid().toString().equals(OTA_SEND_UUID)) {
                otaSendOk = true;
            } else if (characteristic.getUuid().toString().equals(SEND_UUID)) {
                cmdSendOk = true;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification from the NOTICE characteristic lands here and is handled by
            // broadcastUpdate on this callback thread.
            broadcastUpdate(id, characteristic);
        }

        /**
         * Marks the link online and in STATE_SERVICES_DISCOVERED once at least one service exists,
         * then scans every characteristic of every service: NOTICE gets local notifications
         * enabled, SEND becomes the command write target and OTA_SEND the firmware write target.
         * If none of these UUIDs is present, the link is still reported online but nothing is
         * written by wirteData or otaWirteCharacteristic.
         */
        private void displayGattServices(BluetoothGatt gatt) {
            List<BluetoothGattService> gattServices = gatt.getServices();
            if (gattServices == null) {
                return;
            }

            if (gattServices.size() == 0) {
                return;
            }
            BluetoothInfo info = bluetoothGattMap.get(id);
            if (info != null) {
                info.setConnectionState(STATE_SERVICES_DISCOVERED);
                info.setOnline(true);
            }
            for (BluetoothGattService gattService : gattServices) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                if (info == null) {
                    continue;
                }
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().toString().equals(NOTICE_UUID)) {
                        if (mBluetoothAdapter != null && info != null && info.getBluetoothGatt() != null) {
                            info.getBluetoothGatt().setCharacteristicNotification(gattCharacteristic, true);
                        }
                    } else if (gattCharacteristic.getUuid().toString().equals(SEND_UUID)) {
                        info.setWriteCharacter(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().equals(OTA_SEND_UUID)) {
                        info.setOtaWriteCharacter(gattCharacteristic);
                    }
                }


            }
        }
    }

    /**
     * Per-address link record shared by the callbacks, the receiver and the public methods;
     * connectionState starts at STATE_DISCONNECTED, and the two write characteristics stay null
     * until discovery.
     */
    class BluetoothInfo {
        private String address;
        private BluetoothGatt bluetoothGatt;
        private BluetoothGattCharacteristic writeCharacter;
        private BluetoothGattCharacteristic otaWriteCharacter;
        private int connectionState = STATE_DISCONNECTED;
        private volatile boolean isOnline;

        public BluetoothGatt getBluetoothGatt() {
            return bluetoothGatt;
        }

        public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
            this.bluetoothGatt = bluetoothGatt;
        }

        public BluetoothGattCharacteristic getWriteCharacter() {
            return writeCharacter;
        }

        public void setWriteCharacter(BluetoothGattCharacteristic writeCharacter) {
            this.writeCharacter = writeCharacter;
        }

        public BluetoothGattCharacteristic getOtaWriteCharacter() {
            return otaWriteCharacter;
        }

        public void setOtaWriteCharacter(BluetoothGattCharacteristic otaWriteCharacter) {
            this.otaWriteCharacter = otaWriteCharacter;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getConnectionState() {
            return connectionState;
        }

        public void setConnectionState(int connectionState) {
            this.connectionState = connectionState;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }
    }

    /**
     * 蓝牙连接
     *
     * @param btAdress
     * @return 1：成功 0：失败
     */
    public int bluetoothScaleConnect(String btAdress) {
        // Blocks the calling thread, polling the state every 2 s for up to 10 rounds (about 20 s),
        // so it must not run on the main thread. Trace: bind_retry starts at 10; after ten sleeps
        // the test reads 0 > 0, fails and leaves bind_retry at -1, the timeout branch. If the
        // state reaches STATE_SERVICES_DISCOVERED, the first half of the test is false, bind_retry
        // is not decremented and stays at 0 or above, and the address is saved and 1 returned.
        SocLogUtils.d(TAG, "拿到蓝牙服务是否成功");
        BluetoothInfo info = bluetoothGattMap.get(btAdress);
        if (info != null) {
            int connectionState = info
                    .getConnectionState();
            int bind_retry = 10;
            while (connectionState != STATE_SERVICES_DISCOVERED && bind_retry-- > 0) {
                Log.d(TAG, "connecting...... mConnectionState = "
                        + connectionState);
                // A drop to STATE_DISCONNECTED during the wait, from the callback or a failed
                // discovery, ends it at once and releases the GATT.
                if (connectionState == STATE_DISCONNECTED) {
                    disconnect(btAdress);
                    close(btAdress);
                    SocLogUtils.d(TAG, "蓝牙连接失败");
                    return 0;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connectionState = info
                        .getConnectionState();

            }

            if (bind_retry < 0) {
                disconnect(btAdress);
                close(btAdress);
                SocLogUtils.d(TAG, "蓝牙连接超时");
                return 0;
            }

        }


        SocLogUtils.d(TAG, "连接成功" + bluetoothGattMap.toString());
        // Reached only when the wait did not fail, so preferences hold the last address that
        // passed this check.
        SocSharedPreUtil.setBtConnectAddress(mContext, btAdress);

        return 1;
    }

    // OTA
    public String packagesendOTAdataCmd(int index, byte[] data) {
        // Builds the JSON text for one OTA block, e.g. index 3 with bytes 01 02 gives
        // {"CMD":"otaData","number":3,"value":"0102"}. Returns null for a negative index or null
        // or empty data, and the OTA loop then skips the write for that block.
        String scmd = null;

        if (index < 0 || data == null || data.length == 0) {
            return scmd;
        }

        scmd = "{\"CMD\":\"otaData\",\"number\":"
                + index + ",\"value\":\"" + SocUtil.bytesToHexString(data) + "\"}";

        return scmd;
    }

    /**
     * Deletes the firmware image at a fixed name in the root of external storage after an update
     * ends either way; the path does not come from the bin argument of startOtaUpdate.
     */
    private void clearBtfwFile() {
        String fwfile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yubaobao_" + "bt_fw.bin";
        File file = new File(fwfile);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Last OTA answer value from an ff01, ff02 or ff03 frame; 0 means no answer since the last
     * reset.
     */
    private volatile int ota_result = 0;

    /**
     * Opens OtaUpdateActivity in a new task, which a Service context needs in order to start an
     * activity, then stops any running update thread and starts a new one for the file at bin.
     * synchronized keeps two calls from replacing the thread at the same time. The old thread is
     * interrupted and flagged to quit, and it sees the flag at its next block.
     */
    public synchronized void startOtaUpdate(String bin, String lockmac) {
        SocLogUtils.d(TAG, "bin = " + bin);
        address = lockmac;
        Intent mIntent = new Intent(this, OtaUpdateActivity.class);
        Bundle bundle = new Bundle();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtras(bundle);
        startActivity(mIntent);

        if (otaUdateThread != null) {
            otaUdateThread.stopThread();
            otaUdateThread = null;
        }
        otaUdateThread = new OtaUdateThread(bin);
        otaUdateThread.start();
    }


    /**
     * Sleeps the calling thread; an interrupt is printed and ignored, so stopThread's interrupt
     * only cuts one sleep short and the isQuit flag is what ends the block loop.
     */
    private void BTsleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * service, the main thread; results posted from the OTA thread therefore show toasts and send
     * broadcasts there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    if (msg.obj != null) {
                        connect((String) msg.obj);
                    }
                    break;
                case MSG_BLUETOOTH_OTA_SUCCEED:
                    isOtaing = false;
                    // obj is the elapsed time in milliseconds, put there by the OTA thread.
                    Long useTime = (Long) msg.obj;
                    ToastUtils.showTextToast(getResources().getString(R.string.otasuc) + useTime + "ms", Toast.LENGTH_LONG);
                    Intent intent = new Intent("scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_SUCCEED");
                    sendBroadcast(intent, PERMISSION_LOCK_DATA);
                    clearBtfwFile();
                    break;
                case MSG_BLUETOOTH_OTA_FAIL:
                    isOtaing = false;
                    ToastUtils.showTextToast(getResources().getString(R.string.otafail), Toast.LENGTH_LONG);
                    Intent intentf = new Intent("scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_FAIL");
                    sendBroadcast(intentf, PERMISSION_LOCK_DATA);
                    clearBtfwFile();
                    break;
                default:
                    break;
            }
        }
    };
    private static final int MSG_CONNECT = 1201;

    /**
     * Runs one firmware update: reads the whole file, sends the request and command steps with
     * retries, streams 16-byte blocks each wrapped by ProtocolNative.packageScaleCmd, sends the
     * end step, and reports through mHandler. Every return path sends exactly one success or fail
     * message, and that message is what clears isOtaing.
     */
    class OtaUdateThread extends Thread {
        private String binName;
        private boolean isQuit = false;

        public OtaUdateThread(String bin) {
            this.binName = bin;
        }

        public void stopThread() {
            this.interrupt();
            isQuit = true;
        }

        public void run() {

            SocLogUtils.d(TAG, "start ota update! ");
            isOtaing = true;

            String ota_req = "01FF";
            String ota_cmd = "02FF";
            String ota_end = "03FF";

            long time_start = System.currentTimeMillis();
            File bin_file = new File(binName);
            if (!bin_file.exists()) {
                mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                return;
            }

            // The length is checked against Integer.MAX_VALUE before the cast value sizes the
            // buffer.
            long fileLength = bin_file.length();
            int len = (int) fileLength;
            if (fileLength > Integer.MAX_VALUE) {
                SocLogUtils.d(TAG, "ota file too big...");
                mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                return;
            }
            byte[] bin_data = new byte[len];

            DataInputStream dis = null;

            try {
                dis = new DataInputStream(new FileInputStream(bin_file));
                int num = 0;
                // read may return fewer bytes than asked, so it loops until the buffer is full or
                // the stream ends; a short read fails the update.
                while (num < bin_data.length) {
                    int read = dis.read(bin_data, num, bin_data.length - num);
                    if (read < 0) {
                        break;
                    }
                    num += read;
                }

                if (num != bin_data.length) {
                    SocLogUtils.d(TAG,
                            "Could not completely read ota bin file");
                    mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                return;

            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The block count rounds up: a 100-byte file gives 100 / 16 = 6 with remainder 4, so 7
            // blocks, the last holding 4 real bytes.
            int block_size = 16;
            int block_count = 0;
            if (bin_data.length % block_size == 0) {
                block_count = bin_data.length / block_size;
            } else {
                block_count = bin_data.length / block_size + 1;
            }

            boolean send_ret = true;
            int retry = 0;
            // ota_result is written by broadcastUpdate on the GATT callback thread, which is why
            // it is volatile. It must be reset to 0 (no answer) before each request, because a value
            // left from an earlier step would end the retry loop at once.
            ota_result = 0;
            // Trace: retry starts at 4, so up to five sends; after the fifth the test reads 0 > 0,
            // fails and leaves retry at -1, the failure case. A nonzero ota_result within a send's
            // 200 ms wait breaks out with retry still 0 or more.
            retry = 4;
            // send at least once, then retry while the device keeps answering 0
            do {
                send_ret = otaWirteCharacteristic(address,
                        SocUtil.hexStringToBytes(ota_req));
                SocLogUtils.d(TAG, "ota_req = " + ota_req + " ret = "
                        + send_ret);
                BTsleep(200);
                if (ota_result != 0) {
                    break;
                }
            } while ((retry--) > 0);

            if (retry < 0) {
                mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                return;
            }

            BTsleep(500);

            // Same pattern as the request step, for the command frame; ota_result is reset so the
            // request's answer does not count as the command's.
            ota_result = 0;
            retry = 4;
            do {
                send_ret = otaWirteCharacteristic(address,
                        SocUtil.hexStringToBytes(ota_cmd));
                SocLogUtils.d(TAG, "ota_cmd = " + ota_cmd + " ret = "
                        + send_ret);
                BTsleep(200);
                if (ota_result != 0) {
                    break;
                }
            } while ((retry--) > 0);

            if (retry < 0) {
                mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                return;
            }

            BTsleep(100);

            int real_padding;
            byte[] real_data = new byte[16];
            for (int i = 0; i < block_count; i++) {
                otaSendOk = false;
                // Any of these three answer values, set by broadcastUpdate, ends the update as a
                // failure before the next block is sent.
                if (ota_result == 0xA3 || ota_result == 0xA2
                        || ota_result == 0xA1) {
                    mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                    return;
                }

                // A link marked offline by disconnect, close, the callback or adapter-off stops
                // the transfer.
                if (!isOnlien(address)) {
                    mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                    return;
                }

                if (isQuit) {
                    mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                    return;

                }

                if (i != 0) {
                    BTsleep(50);
                }

                // Full blocks are copied directly; the last is filled with 0xFF and then
                // overwritten by the remaining bytes, e.g. 4 bytes for a 100-byte file, so the
                // device always gets 16 bytes. real_data is reused, so the fill keeps earlier
                // bytes out of the last block.
                if (i != block_count - 1) {
                    System.arraycopy(bin_data, i * block_size, real_data, 0,
                            block_size);
                } else {
                    for (int j = 0; j < block_size; j++) {
                        real_data[j] = (byte) 0xFF;
                    }
                    real_padding = bin_data.length - i * block_size;
                    System.arraycopy(bin_data, i * block_size, real_data, 0,
                            real_padding);
                }

                String jsonString = packagesendOTAdataCmd(i, real_data);

                if (jsonString != null) {
                    String cmdString = ProtocolNative.packageScaleCmd(jsonString);
                    SocLogUtils.d(TAG, "cmd = " + cmdString);
                    // An empty or packageCmdError result skips this block without sending or
                    // waiting, and the loop moves on.
                    if (cmdString != null && !cmdString.equals("")
                            && !cmdString.equals("packageCmdError")) {
                        otaWirteCharacteristic(address,
                                SocUtil.hexStringToBytes(cmdString));
                        // Waits up to 200 polls of 2 ms, about 400 ms plus scheduling, for
                        // onCharacteristicWrite to set otaSendOk; when the count runs out the test
                        // reads 0 > 0 and leaves timeout at -1, which fails the update.
                        int timeout = 200;
                        while ((!otaSendOk) && (timeout--) > 0) {
                            BTsleep(2);
                        }
                        if (timeout < 0) {
                            SocLogUtils.e(TAG,
                                    "等待写完成超时！");
                            mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                            return;
                        }
                    }
                }

                // Progress goes out every 20 blocks after the first, e.g. block 20 of 100 gives
                // 0.2 and the extra prcent is "20", rounded to a whole number by the pattern;
                // completion itself is reported by the success broadcast.
                if (i % 20 == 0) {
                    if (i != 0) {
                        double percent = ((double) i) / block_count;
                        DecimalFormat df = new DecimalFormat("###");
                        Intent intent = new Intent("scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_PERCENT");
                        intent.putExtra("prcent", df.format(100 * percent));
                        sendBroadcast(intent, PERMISSION_LOCK_DATA);
                    }

                }

            }

            BTsleep(500);

            ota_result = 0;
            retry = 4;
            // Sends the end step up to five times with a 500 ms wait after each send; ota_result
            // was reset to 0 just before.
            do {
                send_ret = otaWirteCharacteristic(address,
                        SocUtil.hexStringToBytes(ota_end));
                SocLogUtils.d(TAG, "ota_end = " + ota_end + " ret = "
                        + send_ret);
                BTsleep(500);
                if (ota_result == 0) {
                    break;
                }
            } while ((retry--) > 0);

            if (retry < 0) {
                mHandler.sendEmptyMessage(MSG_BLUETOOTH_OTA_FAIL);
                return;
            }

            // The elapsed time covers the whole run, file read included, and goes to the Handler
            // as the message object.
            long time_end = System.currentTimeMillis();
            SocLogUtils.d(TAG, "ota succeed use time = "
                    + (time_end - time_start));
            Message msg = new Message();
            msg.what = MSG_BLUETOOTH_OTA_SUCCEED;
            msg.obj = new Long(time_end - time_start);
            mHandler.sendMessage(msg);
            SocLogUtils.d(TAG, "end ota Thread! ");
            return;

        }

    }

    /**
     * Writes raw bytes to the OTA characteristic of the given address. The result reflects only
     * the null checks on the adapter, entry and data: when the GATT or OTA characteristic is
     * missing nothing is written, and writeCharacteristic's own result is not returned, so callers
     * rely on ota_result and otaSendOk instead.
     */
    public boolean otaWirteCharacteristic(String id, byte[] data) {
        BluetoothInfo bluetooth = bluetoothGattMap.get(id);
        if (mBluetoothAdapter == null || bluetooth == null || data == null) {
            SocLogUtils.e(TAG, "ota wirte info is null");
            return false;
        }

        if (bluetooth.getBluetoothGatt() != null
                && bluetooth.getOtaWriteCharacter() != null) {
            bluetooth.getOtaWriteCharacter().setValue(data);
            bluetooth.getBluetoothGatt().writeCharacteristic(
                    bluetooth.getOtaWriteCharacter());
        }

        return true;
    }

}
