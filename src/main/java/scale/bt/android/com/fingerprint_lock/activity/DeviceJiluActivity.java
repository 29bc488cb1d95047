/*
 * Shows the unlock records of one lock, named by the "lockId" extra, as a list the server returns
 * ten rows at a time. onCreate builds the views and then reads the saved locks from the local
 * database on a worker thread. It passes them to the adapter before the first request. getURL is
 * the only request path: pull-to-refresh and the list's load-more listener set isRefresh and
 * isload and then call it. Its callback parses the JSON page, appends rows to the list the adapter
 * was built with, and ends whichever indicator is running: the swipe spinner, or the list's
 * load-more state through loadFinish.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.adapter.TimeReAdapter;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteTime;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteBuletoothDao;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.AutoLoadRecyclerView;
import scale.bt.android.com.fingerprint_lock.utils.LoadFinishCallBack;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class DeviceJiluActivity extends BaseActivity implements TimeReAdapter.OnItemClickListener, View.OnClickListener {
    private RelativeLayout rel_back;
    private LinearLayout rel_title;


    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AutoLoadRecyclerView recycler_view;

    /**
     * True when the next getURL call must restart from page 1 and empty the list; a successful
     * response sets it back to false.
     */
    private boolean isRefresh = true;
    /**
     * One-based page number sent to the server; a refresh resets it to 1 and each load-more adds
     * one, so after a refresh and two load-mores it is 3.
     */
    private int page = 1;
    /**
     * Set by the two listeners; outside a refresh, getURL only advances the page while this is
     * true.
     */
    private boolean isload = true;
    /**
     * Refers to the same AutoLoadRecyclerView built in initView; loadFinish(false) ends a
     * load-more when the swipe spinner is not showing.
     */
    private LoadFinishCallBack mLoadFinisCallBack;
    private TimeReAdapter mAdapter;

    private ImageView btn_back;

    private String lockMac;
    /**
     * Lock whose records are requested; 0 when the starting intent carries no "lockId".
     */
    private int lockId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceopentime);
        Intent intent = getIntent();
        lockMac = intent.getStringExtra("lockMac");
        lockId = intent.getIntExtra("lockId", 0);

        initView();
        // The database read happens off the main thread; the adapter is fed back on the main thread.
        // The first page is requested only when SocUtil.getNetWorkType returns a nonzero type.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both fields are written here on the worker thread and read only inside the
                    // runOnUiThread block that follows.
                    mOrmliteBuletoothdao = new OrmliteBuletoothDao();
                    mOrmliteBuletooth = mOrmliteBuletoothdao.queryAllBuletooth();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mAdapter already exists here, because initView runs before this
                            // thread starts.
                            mAdapter.setdata(mOrmliteBuletooth);
                            if (SocUtil.getNetWorkType(DeviceJiluActivity.this) != 0) {
                                getURL();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // Top padding equal to the status bar height keeps the title row below the status bar.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
        final AutoLoadRecyclerView mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.recycler_view);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The recycler view is also the LoadFinishCallBack, so the request callbacks report the
        // end of a load-more to it.
        mLoadFinisCallBack = mRecyclerView;

        // isload is cleared here, but the refresh branch in getURL sets it back to true.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefresh = true;
                isload = false;
                getURL();
            }
        });
        // A load-more turns off isRefresh so getURL takes the paging branch.
        mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                isRefresh = false;
                isload = true;
                getURL();
            }
        });

        // 为SwipeRefreshLayout设置颜色，颜色将在刷新时交替显示
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given mOrmliteTime, the list getURL fills; later pages are appended to it
        // and announced with notifyDataSetChanged.
        mAdapter = new TimeReAdapter(this, mOrmliteTime, false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);


    }


    private OrmliteBuletoothDao mOrmliteBuletoothdao;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds only the rows of the latest response; emptied at the start of each getURL and copied
     * onto mOrmliteTime once parsed.
     */
    private List<OrmliteTime> mOrmliteTimeall = new ArrayList<>();
    private List<OrmliteTime> mOrmliteTime = new ArrayList<>();
    private List<OrmliteBuletooth> mOrmliteBuletooth = new ArrayList<>();

    /**
     * Builds the page request for lockId with a page size of 10 and the saved login token, and
     * sends it tagged with this activity.
     */
    private void getURL() {
        String url = "";
        mOrmliteTimeall.clear();
        // A refresh empties the shown list at once, before any response arrives, and requests page
        // 1.
        if (isRefresh) {
            page = 1;
            mOrmliteTime.clear();
            mAdapter.notifyDataSetChanged();
            isload = true;
            url = SocOkHttpUtil.getUnlockRecordByPage(SocSharedPreUtil.getLoginToken(DeviceJiluActivity.this), lockId, page, 10);
        } else {
            if (isload) {
                // Raised before the request is sent; onError lowers it again for a failed
                // load-more.
                page++;
                url = SocOkHttpUtil.getUnlockRecordByPage(SocSharedPreUtil.getLoginToken(DeviceJiluActivity.this), lockId, page, 10);
            }
        }
        SocLogUtils.d("okhttp", url);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                //失败
                ToastUtils.showTextToast(getString(R.string.http_error));
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    mLoadFinisCallBack.loadFinish(false);
                }
                // A failed load-more got no page, so the next one asks for the same page again.
                if (!isRefresh) {
                    page--;
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    SocLogUtils.d("okhttp", obj + "");
                    // Only a codeId of 1 counts as success; rows come from dataObject.data, each
                    // giving lockId, printId as the fingerprint id and recordTime as the open
                    // time.
                    if (obj.getInt("codeId") == 1) {
                        JSONArray data = obj.getJSONObject("dataObject").getJSONArray("data");
                        if (data.length() != 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject objdata = data.getJSONObject(i);
                                OrmliteTime mdata = new OrmliteTime();
                                mdata.setLockId(objdata.getInt("lockId"));
                                mdata.setFingerprintId(objdata.getString("printId"));
                                mdata.setOpenTime(objdata.getLong("recordTime"));
                                mOrmliteTimeall.add(mdata);
                            }
                            mOrmliteTime.addAll(mOrmliteTimeall);
                            mAdapter.notifyDataSetChanged();
                            // Ends the refresh state; the next line passes this false value to
                            // stop the spinner.
                            isRefresh = false;
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(isRefresh);
                            } else {
                                mLoadFinisCallBack.loadFinish(false);
                            }
                        } else if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            mLoadFinisCallBack.loadFinish(false);
                        }
                    } else {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            mLoadFinisCallBack.loadFinish(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClickListener(int pos) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
        }
    }
}
