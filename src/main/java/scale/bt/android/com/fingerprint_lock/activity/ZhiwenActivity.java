/*
 * Shows the fingerprints stored for one lock, loaded from the server page by page into a
 * pull-to-refresh, auto-loading list that a search box filters locally. Tapping a row opens a
 * popup whose rename and delete buttons call back into onClick. Rename returns through
 * onActivityResult, which reloads the list and starts a background sync of every saved lock's
 * prints. Delete first removes the print on the server and then writes a command to the lock over
 * the bound Bluetooth service. The service is bound and the data receiver registered in onResume,
 * and both are released in onPause, so service is set only in between. Paging state lives in page,
 * isRefresh and isload, which getURL reads and its callbacks update.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import scale.bt.android.com.fingerprint_lock.adapter.ZhiwenReAdapter;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.bean.ZhiwenInfo;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.AutoLoadRecyclerView;
import scale.bt.android.com.fingerprint_lock.utils.LoadFinishCallBack;
import scale.bt.android.com.fingerprint_lock.utils.SendDataUtils;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;
import scale.bt.android.com.fingerprint_lock.utils.ZhiwenWindow;

public class ZhiwenActivity extends BaseActivity implements ZhiwenReAdapter.OnItemClickListener, View.OnClickListener {
    private ListView listview;
    private String TAG = "ZhiwenActivity";
    /**
     * Request code for the system Bluetooth-enable dialog; onActivityResult switches on
     * resultCode, not requestCode, and that dialog answers with RESULT_OK (-1) or RESULT_CANCELED
     * (0), so its answer matches neither case there.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private ZhiwenReAdapter mAdapter;
    /**
     * The list the adapter was built on and draws; it is only ever changed in place with clear and
     * addAll so the adapter keeps seeing the same instance, and while a search is active it holds
     * just the matches.
     */
    private List<OrmliteFingerprint> mOrmliteFingerprint = new ArrayList<OrmliteFingerprint>();
    /**
     * Every page loaded since the last refresh, in page order; the search filters this list and an
     * empty search restores it.
     */
    private List<OrmliteFingerprint> mOrmliteFingerprintdata = new ArrayList<OrmliteFingerprint>();
    /**
     * Cleared at the start of each getURL, then appended to both lists above once a page parses.
     */
    private List<OrmliteFingerprint> mOrmliteFingerprintall = new ArrayList<OrmliteFingerprint>();  //存当前页的数据

    /**
     * Used only by the background sync: each page is read into mOrmliteFingerprintall1, pages are
     * gathered in mOrmliteFingerprintdata1, and mOrmliteFingerprint1 is what gets saved. Each sync
     * starts them empty.
     */
    private List<ZhiwenInfo> mOrmliteFingerprint1 = new ArrayList<ZhiwenInfo>();
    private List<ZhiwenInfo> mOrmliteFingerprintdata1 = new ArrayList<ZhiwenInfo>();
    private List<ZhiwenInfo> mOrmliteFingerprintall1 = new ArrayList<ZhiwenInfo>();  //存所有的数据

    private LinearLayout rel_title;
    private RelativeLayout rel_back;
    private ImageView btn_back;
    private EditText edt_search;
    private AutoLoadRecyclerView recycler_view;
    private ZhiwenWindow mZhiwenWindow;
    /**
     * Bluetooth address of the lock, used to check that it is online and to write the delete
     * command to it.
     */
    private String lockMac;
    /**
     * The row last tapped; the popup's rename and delete actions act on it, so onItemClickListener
     * must set it before onClick handles those buttons.
     */
    private OrmliteFingerprint mBean;
    /**
     * Defaults to 0 when the intent has no lockId extra; it is the lock every page request in
     * getURL asks for.
     */
    private int lockId;

    private BtServiceConnection btConnect;
    /**
     * Set by BtServiceConnection once binding completes and cleared on disconnect or in onPause.
     */
    private BtConnectService service;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * When true, the next getURL starts over at page 1 and clears both lists; a parsed page or a
     * rejected response sets it back to false.
     */
    private boolean isRefresh = true;

    /**
     * Last page asked for: a refresh asks page 1, and two load-mores after it ask pages 2 and then
     * 3.
     */
    private int page = 1;
    /**
     * Whether load-more may ask for another page; a response whose codeId is not 1 turns it off
     * until the next refresh turns it back on.
     */
    private boolean isload = true;
    /**
     * The recycler view itself, told through loadFinish(false) to end its load-more indicator once
     * a request finishes.
     */
    private LoadFinishCallBack mLoadFinisCallBack;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Receives the Bluetooth service's broadcasts; it only logs and sets a flag, it never reloads
     * the list itself.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_GET_DATA".equals(action)) {
                //接收到广播数据，处理
                String result = intent.getStringExtra("dataStr");
                // Logs characters 6–7 and 8–9 of the data string alongside the whole string.
                SocLogUtils.d(TAG, "result = " + result + "蓝牙回调广播类型" + result.substring(6, 8) + "蓝牙回调广播对应指令" + result.substring(8, 10));
                // Lock data arrived, so whatever calls getURL next starts over from page 1.
                isRefresh = true;
            }
            if ("ACTION_ONLINE_NOTICE".equals(action)) {
                Bundle bundle = intent.getExtras();
                int online = bundle.getInt("online");
                // 0 in the online extra means the link dropped; only a log line is written.
                if (online == 0) {
                    SocLogUtils.d(TAG, "蓝牙连接断开,请重新连接后重试");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicename);
        Intent intent = getIntent();
        lockMac = intent.getStringExtra("lockMac");
        lockId = intent.getIntExtra("lockId", 0);
        initView();
        // The first load runs on a new thread, and only when SocUtil reports a network type other
        // than 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SocUtil.getNetWorkType(ZhiwenActivity.this) != 0) {
                        getURL();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void buleReady() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the activity closes and nothing is bound or registered, which
        // leaves btConnect null for onPause.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // 确保蓝牙在手机上的打开
            if (!mBluetoothAdapter.isEnabled()) {
                if (!mBluetoothAdapter.isEnabled()) {
                    // Asks the user through the system dialog to turn Bluetooth on; the binding
                    // below goes ahead without waiting for the answer.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }

            // onPause nulls btConnect, so each resume builds a fresh connection and binds again.
            if (btConnect == null) {
                btConnect = new BtServiceConnection();
            }
            Intent btservice = new Intent("scale.bt.android.com.fingerprint_lock.service.BtConnectService");
            // Setting the package makes the action-based intent resolve inside this app, which
            // bindService requires for services on newer Android versions.
            btservice.setPackage(getPackageName());
            bindService(btservice, btConnect, Context.BIND_AUTO_CREATE);

            // Only broadcasts from senders holding the service's permission are delivered; onPause
            // undoes this registration together with the binding.
            registerReceiver(mReceiver, makeBroadcastFilter(), BtConnectService.PERMISSION_LOCK_DATA, null);
        }
    }

    private class BtServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to BtConnectService.BaseServiceBinder, so this connection works
            // only with the app's own service.
            service = ((BtConnectService.BaseServiceBinder) binder).getService();
            SocLogUtils.d(TAG, "bind bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
            SocLogUtils.d(TAG, "unbind bluetooth connect service ...");
        }
    }

    /**
     * Holds the two actions mReceiver handles; no other broadcasts reach it.
     */
    private static IntentFilter makeBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GET_DATA");
        intentFilter.addAction("ACTION_ONLINE_NOTICE");
        return intentFilter;
    }

    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // Top padding of the status-bar height keeps the title below the status bar.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        rel_back.setOnClickListener(this);
        edt_search = (EditText) findViewById(R.id.edt_search);

        AutoLoadRecyclerView mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.recycler_view);
        mZhiwenWindow = new ZhiwenWindow(ZhiwenActivity.this, this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The recycler view implements LoadFinishCallBack, so getURL's callbacks can end its
        // loading state.
        mLoadFinisCallBack = mRecyclerView;

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1; getURL's refresh branch turns isload back
                // on.
                isRefresh = true;
                isload = false;
                getURL();
            }

        });
        mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more asks for the page after the current one; if a rejected response turned
                // isload off, getURL leaves the URL empty.
                isRefresh = false;
                isload = true;
                getURL();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ZhiwenActivity.this));
        // The adapter holds mOrmliteFingerprint itself, which is why every update below edits that
        // list instead of replacing it.
        mAdapter = new ZhiwenReAdapter(this, mOrmliteFingerprint);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable et) {
                // Pull-to-refresh is switched off on every edit and comes back only when the field
                // is emptied.
                mSwipeRefreshLayout.setEnabled(false);
                String selStr = et.toString().trim();
                List<OrmliteFingerprint> temp = new ArrayList<>();
                // The emptiness test is on the untrimmed text, so a search of only spaces trims to
                // an empty string, which every label contains, and all loaded rows match; matching
                // is a case-sensitive substring test over loaded pages only.
                if (!TextUtils.isEmpty(et)) {
                    for (OrmliteFingerprint good : mOrmliteFingerprintdata) {
                        // An unnamed print is matched by its displayed label, the zhiwen_name
                        // string followed by its id, so id 3 matches a search for 3.
                        if (good.getNickName().length() == 0 || good.getNickName() == null) { // 判断指纹是否有名字
                            String label = ZhiwenActivity.this.getString(R.string.zhiwen_name) + good.getFingerprintId();
                            if (label.contains(selStr)) {
                                temp.add(good);
                            }
                        } else {
                            if (good.getNickName().contains(selStr)) { // 指纹的名字和搜索的内容对比
                                temp.add(good);

                            }
                        }

                    }

                    showGoods(temp);   // 把修改的信息调用更新界面
                } else {
                    mSwipeRefreshLayout.setEnabled(true);
                    // Empty text shows every loaded page again.
                    showGoods(mOrmliteFingerprintdata);
                }
            }
        });

    }

    //自适应UI数据
    private void showGoods(List<OrmliteFingerprint> list) {
        // Replaces the displayed rows with the given list; null or empty leaves the list blank.
        mOrmliteFingerprint.clear();
        if (list != null && list.size() > 0) {
            mOrmliteFingerprint.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void getURL() {
        String url = "";
        // Only the page buffer is cleared here; the other lists survive a load-more.
        mOrmliteFingerprintall.clear();
        if (isRefresh) {
            page = 1;
            mOrmliteFingerprint.clear();
            mOrmliteFingerprintdata.clear();
            mAdapter.notifyDataSetChanged();  //清除内存数据信息
            // A refresh re-enables paging even if an earlier response had turned it off.
            isload = true;
            url = SocOkHttpUtil.getLockPrintByPage(SocSharedPreUtil.getLoginToken(this), lockId, page);
        } else {
            if (isload) {
                // Page 2 becomes 3 here; onError takes it back to 2 if this request fails.
                page += 1;
                url = SocOkHttpUtil.getLockPrintByPage(SocSharedPreUtil.getLoginToken(this), lockId, page);
            }
        }

        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast(getString(R.string.http_error));
                        // a failed load-more gives its page back, so the next one asks for it again
                        if (!isRefresh) {
                            page -= 1;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        mLoadFinisCallBack.loadFinish(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            SocLogUtils.d("okhttp", "" + obj);
                            // Only codeId 1 counts as success; any other code stops paging until
                            // the next refresh.
                            if (obj.getInt("codeId") == 1) {
                                JSONObject objda = obj.getJSONObject("dataObject");
                                JSONArray data = objda.getJSONArray("data");
                                // Each element becomes one row; addTime arrives as a string and is
                                // parsed to a long.
                                if (data.length() != 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject objdata = data.getJSONObject(i);
                                        OrmliteFingerprint mdata = new OrmliteFingerprint();
                                        mdata.setBindTime(Long.parseLong(objdata.getString("addTime")));
                                        mdata.setNickName(objdata.getString("printName"));
                                        mdata.setLockId(objdata.getInt("lockId"));
                                        mdata.setFingerprintId(objdata.getString("printId"));
                                        mOrmliteFingerprintall.add(mdata);
                                    }
                                    // The page goes into the search source and the displayed list
                                    // at the same time.
                                    mOrmliteFingerprintdata.addAll(mOrmliteFingerprintall);
                                    mOrmliteFingerprint.addAll(mOrmliteFingerprintall);
                                    mAdapter.notifyDataSetChanged();
                                    // Later calls are load-more unless something sets isRefresh
                                    // again.
                                    isRefresh = false;
                                    // Whichever indicator started this request is the one stopped:
                                    // the pull spinner if it is showing, otherwise the load-more
                                    // footer.
                                    if (mSwipeRefreshLayout.isRefreshing()) {
                                        mSwipeRefreshLayout.setRefreshing(isRefresh);
                                    } else {
                                        mLoadFinisCallBack.loadFinish(false);
                                    }
                                } else {
                                    // An empty page ends both indicators but leaves isload on, so
                                    // after an empty page 3 the next load-more asks for page 4.
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    mLoadFinisCallBack.loadFinish(false);
                                }


                            } else {
                                isRefresh = false;
                                if (mSwipeRefreshLayout.isRefreshing()) {
                                    mSwipeRefreshLayout.setRefreshing(isRefresh);
                                }
                                isload = false;
                                mLoadFinisCallBack.loadFinish(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 用户同步数据
     *
     * @throws JSONException
     */
    private void getUpdate() throws JSONException {
        // Blocking sync for every lock saved on the device: each lock's pages are fetched in order
        // and all prints are merged into one list that replaces the saved one; execute() blocks,
        // so this must run off the main thread.
        mOrmliteFingerprintdata1.clear();
        mOrmliteFingerprint1.clear();
        // The lock list comes from shared preferences and is written back at the end.
        List<OrmliteBuletooth> buleDatas = SocSharedPreUtil.getdeviceInfo(ZhiwenActivity.this);
        for (int i = 0; i < buleDatas.size(); i++) {

            mOrmliteFingerprintall1.clear();
            boolean isload = true;
            // At most pages 1 to 99 per lock; the local isload, not the field, ends the loop when
            // a response's codeId is not 1, while a page with codeId 1 and no data does not stop
            // it, so a lock whose page 4 answers with another code costs four requests.
            for (int j = 1; j < 100 && isload; j++) {
                String url = SocOkHttpUtil.getLockPrintByPage(SocSharedPreUtil.getLoginToken(this), buleDatas.get(i).getLockId(), j);
                try {
                    Response response = OkHttpUtils
                            .get()
                            .tag(this)
                            .url(url)
                            .build()
                            .execute();
                    // A failed HTTP status or an IOException skips only that page; the loop moves
                    // on to the next one.
                    if (response != null && response.isSuccessful()) {
                        // The body can be read once, so it is kept as a string before parsing.
                        String message = response.body().string();


                        JSONObject obj = new JSONObject(message);
                        if (obj.getInt("codeId") == 1) {
                            isload = true;
                            JSONObject objda = obj.getJSONObject("dataObject");
                            JSONArray data = objda.getJSONArray("data");
                            if (data.length() != 0) {
                                mOrmliteFingerprintall1.clear();
                                for (int k = 0; k < data.length(); k++) {
                                    JSONObject objdata = data.getJSONObject(k);
                                    ZhiwenInfo mdata = new ZhiwenInfo();
                                    mdata.setAddTime(Long.parseLong(objdata.getString("addTime")));
                                    mdata.setPrintName(objdata.getString("printName"));
                                    mdata.setPersisted(objdata.getBoolean("persisted"));
                                    mdata.setUserId(objdata.getString("userId"));
                                    mdata.setLockId(objdata.getInt("lockId"));
                                    mdata.setPrintId(objdata.getString("printId"));

                                    mOrmliteFingerprintall1.add(mdata);
                                }
                                // Pages of every lock pile up here, in lock order and then page
                                // order.
                                mOrmliteFingerprintdata1.addAll(mOrmliteFingerprintall1);
                            }
                        } else {
                            isload = false;
                        }

                    } else {
                        SocLogUtils.d("okhttp", "同步指纹失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A JSONException anywhere leaves getUpdate before this point, so nothing is saved for
        // that sync.
        mOrmliteFingerprint1.addAll(mOrmliteFingerprintdata1);
        SocSharedPreUtil.saveAllEmployeeInfo(ZhiwenActivity.this, mOrmliteFingerprint1);
        SocSharedPreUtil.savedeviceInfo(ZhiwenActivity.this, buleDatas);
        // Reads the saved list back only to log it.
        SocLogUtils.d("okhttp", SocSharedPreUtil.getAllEmployeeInfo(ZhiwenActivity.this).toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds and registers on every resume, paired with the release in onPause.
        buleReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // buleReady binds and registers only when Bluetooth is available
        if (btConnect != null) {
            unregisterReceiver(mReceiver);
            unbindService(btConnect);
            service = null;
            btConnect = null;
        }
    }

    /**
     * Item的监听事件
     *
     * @param view
     * @param bean
     */
    @Override
    public void onItemClickListener(View view, OrmliteFingerprint bean) {
        // Remembered for the popup's rename and delete buttons, which arrive later through
        // onClick.
        mBean = bean;
        InputMethodManager im1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im1 != null)
            im1.hideSoftInputFromWindow(ZhiwenActivity.this.getWindow()
                    .getDecorView().getWindowToken(), 0);//隐藏软键盘;

        // Ids are compared as strings, so only exactly "1" or "2" give the popup true; every other
        // id gives false.
        if (mBean.getFingerprintId().equals("1") || mBean.getFingerprintId().equals("2")) {
            mZhiwenWindow.setdata(true);

        } else {
            mZhiwenWindow.setdata(false);
        }

        // Shown at the bottom of the window that holds the tapped view.
        mZhiwenWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // The popup was built with this activity as its click listener, so its buttons land here
        // along with the back button.
        switch (view.getId()) {
            case R.id.rel_back:
                ZhiwenActivity.this.finish();
                break;
            case R.id.change_name:  // 点击修改指纹的名字
                Intent intent = new Intent(ZhiwenActivity.this, ChangeNameActivity.class);
                intent.putExtra("lockId", mBean.getLockId());
                intent.putExtra("printId", mBean.getFingerprintId());
                // Request code 0; what onActivityResult does depends on ChangeNameActivity's
                // result code, not on this code.
                this.startActivityForResult(intent, 0);
                mZhiwenWindow.dismiss();
                break;
            case R.id.delete_zhiwen:  // 删除指纹，成功后刷新列表
                // Deleting needs the lock online over Bluetooth by its address and a network
                // connection; the popup closes either way.
                if (service.isOnlien(lockMac)) {
                    if (SocUtil.getNetWorkType(ZhiwenActivity.this) != 0) {
                        getDeleteZhiwen();
                    } else {
                        ToastUtils.showTextToast(getString(R.string.http_error));
                    }

                } else {
                    ToastUtils.showTextToast(getString(R.string.bule_connect_error));
                }
                mZhiwenWindow.dismiss();
                break;
        }
    }

    /**
     * 上传删除指纹的返回值
     */
    private void getDeleteZhiwen() {
        // kept for the answer, which may come after onPause has let go of the service
        final BtConnectService bt = service;
        // The server delete comes first; the lock is told only after the server answers codeId 1.
        String url = SocOkHttpUtil.deletePrint(SocSharedPreUtil.getLoginToken(this), mBean.getLockId(), mBean.getFingerprintId());
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showTextToast(getString(R.string.http_error));
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject obj = new JSONObject(response);
                    SocLogUtils.d("okhttp", "" + obj);
                    if (obj.getInt("codeId") == 1) {
                        ToastUtils.showTextToast(getString(R.string.success));
                        // The command bytes are built from the print's id and written to the lock
                        // by its address; the write result is only logged.
                        byte[] data02 = SendDataUtils.getBinding02(mBean.getFingerprintId());
                        boolean ret02 = bt.wirteData(lockMac, data02);
                        SocLogUtils.d(TAG, "发送" + ret02);

                        // Reloads from page 1 so the deleted row disappears.
                        isRefresh = true;
                        getURL();
                    } else {
                        ToastUtils.showTextToast(getString(R.string.fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode only: 1 just closes the popup, 2 reloads page 1 with the spinner
        // shown and starts a full background sync.
        switch (resultCode) {
            case 1:
                mZhiwenWindow.dismiss();
                break;
            case 2:
                mZhiwenWindow.dismiss();
                // Showing the spinner first makes onResponse stop it rather than the load-more
                // footer.
                mSwipeRefreshLayout.setRefreshing(true);
                isRefresh = true;
                // getURL's refresh branch switches isload back on.
                isload = false;
                getURL();

                dataThread();
                break;
        }

    }

    private void dataThread() {
        // getUpdate makes blocking calls, so it gets its own thread; a JSONException ends the sync
        // and is only printed.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    getUpdate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
