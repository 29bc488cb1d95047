/*
 * Shows the newest unlock records fetched from the server in a list, with taps that open the full
 * record list and the device rename screen. onResume and the pull-to-refresh listener both set
 * isRefresh before calling getURL. getURL reloads the Bluetooth device list from the local
 * database into the adapter and empties the shown records. It then requests page 1 of 10 records
 * with the saved login token, and the response callback appends the parsed rows. The back key must
 * be pressed twice within two seconds to close the app, and a Handler message clears the shared
 * flag between presses.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.adapter.JiluTimeReAdapter;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteTime;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteBuletoothDao;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.utils.AutoLoadRecyclerView;
import scale.bt.android.com.fingerprint_lock.utils.LoadFinishCallBack;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

/**
 * 开锁记录
 */
public class JiluActivity extends BaseActivity implements View.OnClickListener, JiluTimeReAdapter.OnItemClickListener {
    private LinearLayout lay_jilu;
    private LinearLayout lay_device;
    private JiluTimeReAdapter mAdapter;
    private OrmliteBuletoothDao mOrmliteBuletoothdao;
    /**
     * Holds the rows parsed from one response. It is cleared at the start of every getURL and
     * copied into mOrmliteTime only after the whole array has parsed.
     */
    private List<OrmliteTime> mOrmliteTimeall = new ArrayList<>();
    /**
     * This list object is passed to the adapter's constructor, so it is only cleared and appended
     * to in place, never reassigned.
     */
    private List<OrmliteTime> mOrmliteTime = new ArrayList<>();
    private List<OrmliteBuletooth> mOrmliteBuletooth = new ArrayList<>();
    //加载监听
    private LoadFinishCallBack mLoadFinisCallBack;
    /**
     * True means the next getURL starts over from page 1. It is set false after a successful
     * response that has rows, or after a response whose codeId is not 1.
     */
    private boolean isRefresh = true;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int page = 1;
    private boolean isload = true;
    private AutoLoadRecyclerView recycler_view;
    /**
     * Static, so the flag is shared across instances. It is true only during the two seconds after
     * a first back press.
     */
    private static boolean isExit = false;
    private LinearLayout rel_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jilu);
        initView();
        // The DAO is built here, before onResume's getURL reads it; onResume makes the first fetch.
        try {
            mOrmliteBuletoothdao = new OrmliteBuletoothDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // Top padding equal to the status bar height keeps the title row below the status bar.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        lay_jilu = (LinearLayout) findViewById(R.id.lay_jilu);
        lay_device = (LinearLayout) findViewById(R.id.lay_device);
        lay_jilu.setOnClickListener(this);
        lay_device.setOnClickListener(this);

        AutoLoadRecyclerView mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The recycler view itself is the load-finish callback. It gets loadFinish(false) when a
        // load that was not started by a pull ends.
        mLoadFinisCallBack = mRecyclerView;
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                isload = false;
                getURL();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new JiluTimeReAdapter(this, mOrmliteTime);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_jilu:
                Intent intentjilu = new Intent(JiluActivity.this, JiluAllActivity.class);
                startActivity(intentjilu);
                break;
            case R.id.lay_device:
                //设备名称修改
                Intent intent = new Intent(JiluActivity.this, DeviceNameActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRefresh = true;
        isload = false;
        getURL();
    }

    private void getURL() {
        // The device list is queried again on every call, so renames made in DeviceNameActivity
        // show up when this screen resumes.
        mOrmliteBuletooth = mOrmliteBuletoothdao.queryAllBuletooth();
        mAdapter.setdata(mOrmliteBuletooth);
        String url = "";
        mOrmliteTimeall.clear();
        // Both callers set isRefresh to true first, so this branch builds the page-1 URL for 10
        // records.
        if (isRefresh) {
            page = 1;
            // Emptying the list and notifying before the request clears the screen at once instead
            // of when the reply arrives.
            mOrmliteTime.clear();
            mAdapter.notifyDataSetChanged();
            isload = true;
            url = SocOkHttpUtil.getAllUnlockRecordByPage(SocSharedPreUtil.getLoginToken(JiluActivity.this), page, 10);
        }

        SocLogUtils.d("okhttp", url);
        OkHttpUtils.get().tag(JiluActivity.this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure only the pull spinner is stopped; the list stays empty
                // because it was cleared before the request.
                ToastUtils.showTextToast(JiluActivity.this.getString(R.string.http_error));
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    SocLogUtils.d("okhttp", obj + "");
                    // Only codeId 1 counts as success; any other value just stops the pull
                    // spinner.
                    if (obj.getInt("codeId") == 1) {
                        JSONArray data = obj.getJSONObject("dataObject").getJSONArray("data");
                        if (data.length() != 0) {
                            // Each array entry becomes one OrmliteTime built from its lockId,
                            // printId and recordTime. For example, a reply with 3 entries adds 3
                            // rows.
                            for(int i = 0;i<data.length();i++){
                                JSONObject objdata =data.getJSONObject(i);
                                OrmliteTime mdata = new OrmliteTime();
                                mdata.setLockId(objdata.getInt("lockId"));
                                mdata.setFingerprintId(objdata.getString("printId"));
                                mdata.setOpenTime(objdata.getLong("recordTime"));
                                mOrmliteTimeall.add(mdata);
                            }
                            mOrmliteTime.addAll(mOrmliteTimeall);
                            mAdapter.notifyDataSetChanged();
                            isRefresh = false;
                            //如果在刷新，则停止
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                // isRefresh is false at this point, so this call stops the
                                // spinner.
                                mSwipeRefreshLayout.setRefreshing(isRefresh);
                            } else {
                                // A load started from onResume has no spinner running, so the
                                // recycler view's load callback is told the load ended instead.
                                mLoadFinisCallBack.loadFinish(false);
                            }
                        } else if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            mLoadFinisCallBack.loadFinish(false);
                        }
                    } else {
                        isRefresh = false;
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(isRefresh);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key stops parsing here. Rows parsed so far stay
                    // in the buffer and never reach the shown list.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClickListener(int pos) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning false after exit(); every other key goes to the
        // default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            exit();
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void exit() {
        // The first press arms the flag and posts a message 2000 ms later. A second press before
        // that message arrives finishes the activity and calls System.exit(0), which ends the
        // whole process.
        if (!isExit) {
            isExit = true;
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Delivering the delayed message clears isExit, so a back press after two seconds counts as a
     * first press again.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
}
