/*
 * Shows the user's bound locks as a sideways strip of tiles that ends in an add-device tile, and
 * opens the connect or add screen when a tile is tapped. On each resume a worker thread fills
 * buleDatas, the list the adapter draws. It either reads the local table or calls initDatas, which
 * refills the table and list from the server and then starts dataThread. dataThread pages through
 * every lock's fingerprints and saves them in shared preferences. Each resume also closes
 * BtConnectService's links and rebinds it, and onPause unbinds it.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.bean.DeviceInfo;
import scale.bt.android.com.fingerprint_lock.bean.ZhiwenInfo;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteBuletoothDao;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

/**
 * mainActivity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rel_main;
    private LinearLayout rel_title;
    private ImageView img3;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    /**
     * The adapter reads this field on every call, so when onResume swaps in a new list object the
     * next refresh shows it.
     */
    private List<OrmliteBuletooth> buleDatas = new ArrayList<>();
    /**
     * Collects the locks parsed from the server answer before they are copied into buleDatas.
     */
    private List<OrmliteBuletooth> buleDatasAll = new ArrayList<>();
    /**
     * The set initzhiwenData saves; it is filled from mOrmliteFingerprintdata only after every
     * lock has been paged.
     */
    private List<ZhiwenInfo> mOrmliteFingerprint = new ArrayList<>();
    private OrmliteBuletoothDao mOrmliteBuletoothDao;
    /**
     * Fingerprints of all locks, added to page by page across every lock.
     */
    private List<ZhiwenInfo> mOrmliteFingerprintdata = new ArrayList<>();
    /**
     * Holds only the page being parsed; it is cleared before each page so pages are not added
     * twice.
     */
    private List<ZhiwenInfo> mOrmliteFingerprintall = new ArrayList<>();
    /**
     * Set by BtServiceConnection once bound; null before the first connect and after the service
     * disconnects.
     */
    private BtConnectService service;
    private BtServiceConnection btConnect;//蓝牙连接服务
    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static, so the double-back state is shared by all instances; true for two seconds after the
     * first back press.
     */
    private static boolean isExit = false;
    private RelativeLayout rel_img;

    /**
     * Any message clears isExit; exit() posts one 2000 ms after the first back press, which closes
     * the window for a second press.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        initView();
        SocLogUtils.d("okhttp", "mainactivity");
    }

    /**
     * Called from every onResume, so the same connection object is reused and the service is
     * rebound each time; onPause unbinds it. A device with no Bluetooth adapter closes this screen
     * instead.
     */
    private void buleReady() {
        // Use this check to determine whether Bluetooth is supported on the device.  Then you
        // can selectively disable Bluetooth-related features.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            //蓝牙不支持
        } else {
            // If Bluetooth is off the user is asked to turn it on, but binding goes ahead right
            // away without waiting for the answer.
            if (!mBluetoothAdapter.isEnabled()) {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }
            if (btConnect == null) {
                btConnect = new BtServiceConnection();
            }
            // The service is bound by its action string with the package set, the same action
            // MainTabActivity starts it with; BIND_AUTO_CREATE creates it if it is not running.
            Intent btservice = new Intent("scale.bt.android.com.fingerprint_lock.service.BtConnectService");
            btservice.setPackage(getPackageName());
            bindService(btservice, btConnect, BIND_AUTO_CREATE);
        }
    }

    /**
     * The lock list loads on a worker thread so the database and network work stays off the UI
     * thread. Changing the shown list and the adapter refresh are posted back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SocLogUtils.d("okhttp", "onResume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mOrmliteBuletoothDao == null)
                        mOrmliteBuletoothDao = new OrmliteBuletoothDao();
                    // When getNetWorkType reports 0, the list comes from the local table as it is.
                    // For any other value, initDatas wipes the table and refills it from the server
                    // once the server answers.
                    if (SocUtil.getNetWorkType(MainActivity.this) == 0) {
                        final List<OrmliteBuletooth> stored = mOrmliteBuletoothDao.queryAllBuletooth();
                        // the list the adapter shows is changed, and the adapter notified, only on
                        // the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buleDatas.clear();
                                // The stored list replaces the field's reference rather than being
                                // copied in; the clear() before it empties the old list object.
                                buleDatas = stored;
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        initDatas();
                    }
                } catch (Exception e) {
                    SocLogUtils.d("okhttp", e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
        // A connection kept from an earlier resume has its links closed here, before the rebind;
        // onServiceConnected does the same again after binding.
        if (service != null) {
            service.disconnectAll();
            service.closeAll();
        }
        buleReady();
    }


    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // The tab host draws content under a transparent status bar on API 21 and up, so the title
        // is pushed down by the status bar height.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        rel_main = (RelativeLayout) findViewById(R.id.rel_main);
        img3 = (ImageView) findViewById(R.id.img3);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal, so the lock tiles scroll sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new GalleryAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        img3.setOnClickListener(this);
    }


    /**
     * Both lists are emptied first, on the UI thread, so a failed request leaves nothing stale
     * behind. The request is tagged with this activity so onDestroy can cancel it.
     */
    private void initDatas() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buleDatas.clear();
                buleDatasAll.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        // The bound-lock URL is built from the saved login token.
        String url = SocOkHttpUtil.getbindMac(this, SocSharedPreUtil.getLoginToken(this));
        SocLogUtils.d("okhttp", url);
        OkHttpUtils.get().tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the lists stay empty, since they were cleared above,
                        // and the local table is left as it was.
                        ToastUtils.showTextToast(getString(R.string.http_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            SocLogUtils.d("okhttp", obj + "");
                            // the stored locks are wiped only once the server has answered
                            mOrmliteBuletoothDao.clearData();
                            // A codeId of 1 marks success; any other code shows an empty list,
                            // although the table has already been wiped just above.
                            if (obj.getInt("codeId") == 1) {
                                JSONArray data = obj.getJSONArray("dataObject");
                                // An empty array leaves the list empty and skips the fingerprint
                                // sync.
                                if (data.length() != 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject objdata = data.getJSONObject(i);
                                        OrmliteBuletooth datas = new OrmliteBuletooth();
                                        String lockMac = objdata.getString("lockMac");
                                        // The colons go in at offsets 2, 5, 8, 11 and 14, which
                                        // allow for the colons already added; for example
                                        // AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF.
                                        StringBuilder sb = new StringBuilder(lockMac);
                                        sb.insert(2, ":");
                                        sb.insert(5, ":");
                                        sb.insert(8, ":");
                                        sb.insert(11, ":");
                                        sb.insert(14, ":");
                                        lockMac = sb.toString();
                                        datas.setLockMac(lockMac);
                                        datas.setBindTime(objdata.getString("bindTime"));
                                        datas.setLockId(objdata.getInt("id"));
                                        datas.setPersisted(objdata.getBoolean("persisted"));
                                        // lockName is optional; without it, the tile shows the
                                        // last five characters of the MAC.
                                        if (objdata.has("lockName"))
                                            datas.setLockName(objdata.getString("lockName"));
                                        buleDatasAll.add(datas);
                                        // A row is added only if no row has this MAC yet, so a MAC
                                        // repeated in the answer is stored once while every entry
                                        // still reaches the list.
                                        if (mOrmliteBuletoothDao.queryAloneBuletooth(lockMac).size() == 0) {
                                            mOrmliteBuletoothDao.buletoothAdd(datas);
                                            SocLogUtils.d("okhttp", "***" + datas.toString());
                                        }
                                    }
                                    buleDatas.addAll(buleDatasAll);
                                    mAdapter.notifyDataSetChanged();
                                    // The fingerprint sync makes blocking calls, so it is moved
                                    // onto its own thread.
                                    dataThread();
                                }
                            } else {
                                buleDatas.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void dataThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initzhiwenData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //批量同步指纹
    private void initzhiwenData() throws JSONException {
        // Runs on the thread started by dataThread and uses blocking execute() calls, which is why
        // it must stay off the UI thread.
        mOrmliteFingerprintdata.clear();
        mOrmliteFingerprint.clear();
        // Each lock in buleDatas is paged separately by its server lockId.
        for (int i = 0; i < buleDatas.size(); i++) {
            boolean isload = true;
            mOrmliteFingerprintall.clear();
            // Pages run from 1 up to at most 99. A lock's loop ends when the server answers with a
            // codeId other than 1. A failed HTTP status or an IOException does not end it, so the
            // next page is tried.
            for (int j = 1; j < 100 && isload; j++) {
                String url = SocOkHttpUtil.getLockPrintByPage(SocSharedPreUtil.getLoginToken(this), buleDatas.get(i).getLockId(), j);
                try {
                    Response response=OkHttpUtils.get().tag(this)
                        .url(url)
                        .build()
                        .execute();
                    if (response != null&&response.isSuccessful()) {
                        // The whole body is read as one string; it can be read only once.
                        String message = response.body().string();
                        JSONObject obj = new JSONObject(message);
                        if (obj.getInt("codeId") == 1) {
                                    isload = true;
                                    JSONObject objda = obj.getJSONObject("dataObject");
                                    JSONArray data = objda.getJSONArray("data");
                                    // An empty page adds nothing, but paging still goes on as long
                                    // as codeId is 1.
                                    if (data.length() != 0) {
                                        mOrmliteFingerprintall.clear();
                                        for (int k = 0; k < data.length(); k++) {
                                            JSONObject objdata = data.getJSONObject(k);
                                            ZhiwenInfo mdata = new ZhiwenInfo();
                                            // addTime arrives as a string and is parsed into a
                                            // long.
                                            mdata.setAddTime(Long.parseLong(objdata.getString("addTime")));
                                            mdata.setPrintName(objdata.getString("printName"));
                                            mdata.setPersisted(objdata.getBoolean("persisted"));
                                            mdata.setUserId(objdata.getString("userId"));
                                            mdata.setLockId(objdata.getInt("lockId"));
                                            mdata.setPrintId(objdata.getString("printId"));
                                            mOrmliteFingerprintall.add(mdata);
                                        }
                                        // This page's entries join the running total for all
                                        // locks.
                                        mOrmliteFingerprintdata.addAll(mOrmliteFingerprintall);
                                    }
                                } else {
                                    isload = false;
                                }
                            }else {
                        SocLogUtils.d("okhttp", "同步指纹失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The fingerprints of all locks and the lock list are written to shared preferences
        // together, and the saved fingerprints are read back into the log.
        mOrmliteFingerprint.addAll(mOrmliteFingerprintdata);
        SocSharedPreUtil.saveAllEmployeeInfo(this, mOrmliteFingerprint);
        SocSharedPreUtil.savedeviceInfo(this, buleDatas);
        SocLogUtils.d("okhttp", SocSharedPreUtil.getAllEmployeeInfo(this).toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img3:
                // Only img3 is registered with this listener, in initView.
                startActivity(new Intent(MainActivity.this, FaqActivity.class));
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the bind buleReady made in onResume; it binds only when Bluetooth is available.
        if (btConnect != null) {
            unbindService(btConnect);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops requests still tagged with this activity, which covers the list request in
        // initDatas and the page requests in initzhiwenData.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    //适配器
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private List<DeviceInfo> data;

        public GalleryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // There is one extra position for the add-device tile; with two locks the count is 3,
            // and position 2 is the add tile.
            return buleDatas.size() + 1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.activity_recycler_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.mImg = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
            viewHolder.mTxt = (TextView) view.findViewById(R.id.text_name);
            viewHolder.lin_item = (LinearLayout) view.findViewById(R.id.lin_item);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

            // The last position, equal to the lock count, is the add-device tile.
            if (position == buleDatas.size()) {

                viewHolder.mImg.setImageResource(R.mipmap.add);
                viewHolder.mTxt.setText(R.string.add_device);

            } else {
                viewHolder.mImg.setImageResource(R.mipmap.lock);
                // An unnamed lock shows the last five characters of its MAC; for example,
                // AA:BB:CC:DD:EE:FF gives EE:FF.
                if (buleDatas.get(position).getLockName() == null || buleDatas.get(position).getLockName().length() == 0) {
                    String text = buleDatas.get(position).getLockMac().substring(buleDatas.get(position).getLockMac().length() - 5, buleDatas.get(position).getLockMac().length());
                    viewHolder.mTxt.setText(text);
                } else
                    viewHolder.mTxt.setText(buleDatas.get(position).getLockName());
            }

            viewHolder.lin_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, as the list may have changed since this
                    // tile was bound; none while the list is being redrawn.
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (position == buleDatas.size()) {
                        startActivity(new Intent(MainActivity.this, AddDeviceActivity.class));
                    } else {
                        // The connect screen gets the tile's shown label as its title, along with
                        // the lock's MAC and server id.
                        Intent intent = new Intent(MainActivity.this, ConnectActivity.class);
                        intent.putExtra("title", viewHolder.mTxt.getText().toString());
                        intent.putExtra("lockMac", buleDatas.get(position).getLockMac());
                        intent.putExtra("lockId", buleDatas.get(position).getLockId());
                        startActivity(intent);
                    }
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mImg;
            TextView mTxt;
            LinearLayout lin_item;

            public ViewHolder(View itemView) {
                super(itemView);
            }

        }
    }

    private class BtServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to BtConnectService.BaseServiceBinder to reach the service
            // object.
            service = ((BtConnectService.BaseServiceBinder) iBinder).getService();
            // All links are closed on every connect, so arriving on this screen leaves no lock
            // connected.
            service.disconnectAll();
            service.closeAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so that onResume does not call a service that has gone.
            service = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // The back key never reaches super.onKeyDown here; exit() decides whether to close.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        // The first press sets the flag and schedules its reset in 2000 ms. A second press before
        // then finishes and ends the whole process. Unlike the tab host, this screen shows no
        // toast.
        if (!isExit) {
            isExit = true;
            mHandler.sendEmptyMessageDelayed(0, 2000);

        } else {

            finish();
            System.exit(0);
        }
    }
}
