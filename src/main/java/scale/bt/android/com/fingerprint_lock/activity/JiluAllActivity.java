/*
 * Shows the full unlock record history page by page. Pull-to-refresh restarts at page 1, and the
 * recycler view's load-more listener asks for the next page of 10. onCreate reads the local device
 * list on a background thread, then hands it to the adapter and starts the first fetch on the UI
 * thread. The fields page, isRefresh and isload are shared by both listeners and getURL, and
 * together decide which page URL is built. The response callback appends rows and then ends either
 * the pull spinner or the load-more state. The back row only finishes this screen.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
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

/**
 *  开锁记录
 */
public class JiluAllActivity extends BaseActivity implements View.OnClickListener, TimeReAdapter.OnItemClickListener {
    private RelativeLayout rel_back;
    private TimeReAdapter mAdapter;
    private OrmliteBuletoothDao mOrmliteBuletoothdao;
    /**
     * Rows parsed from the current response only. They are merged into mOrmliteTime once the whole
     * array has parsed.
     */
    private List<OrmliteTime> mOrmliteTimeall = new ArrayList<>();
    /**
     * This list is passed to the adapter's constructor, so it is cleared and appended to in place,
     * never replaced.
     */
    private List<OrmliteTime> mOrmliteTime = new ArrayList<>();
    private List<OrmliteBuletooth> mOrmliteBuletooth = new ArrayList<>();
    //加载监听
    private LoadFinishCallBack mLoadFinisCallBack;
    private boolean isRefresh = true;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page index sent to the server. A refresh resets it to 1, each load-more increments it before
     * the request, and a failed load-more decrements it again.
     */
    private int page = 1;
    /**
     * When both this and isRefresh are false, getURL builds no page URL. A response whose codeId
     * is not 1 clears this flag, and a refresh sets it again.
     */
    private boolean isload = true;
    private AutoLoadRecyclerView recycler_view;
    private LinearLayout rel_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceopentime);
        initView();
        // Setting up the DAO and loading the device list run off the UI thread; feeding the adapter
        // and the first fetch run back on it. The fetch runs only when the network type is not 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    mOrmliteBuletoothdao = new OrmliteBuletoothDao();
                    mOrmliteBuletooth = mOrmliteBuletoothdao.queryAllBuletooth();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setdata(mOrmliteBuletooth);
                            if (SocUtil.getNetWorkType(JiluAllActivity.this) != 0) {
                                getURL();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);

        AutoLoadRecyclerView mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The recycler view also serves as the load-finish callback. It gets loadFinish(false)
        // whenever a load ends without a pull spinner running.
        mLoadFinisCallBack = mRecyclerView;
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                isload = false;
                getURL();
            }
        });
        mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // Clearing isRefresh and setting isload sends getURL down the page++ branch. For
                // example, after page 1 has loaded, the first load-more asks for page 2.
                isRefresh = false;
                isload = true;
                getURL();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TimeReAdapter(this, mOrmliteTime,true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the URL from the flags, clears the per-response buffer and sends one GET tagged with
     * this activity. The result is appended to the shown list.
     */
    private void getURL() {
        String url = "";
        mOrmliteTimeall.clear();
        // A refresh empties the shown list before the request, so old rows disappear even if the
        // request later fails.
        if (isRefresh) {
            page = 1;
            mOrmliteTime.clear();
            mAdapter.notifyDataSetChanged();
            isload = true;
            url = SocOkHttpUtil.getAllUnlockRecordByPage(SocSharedPreUtil.getLoginToken(JiluAllActivity.this), page, 10);
        } else if (isload) {
            // The increment happens before the request, so if page was 3, this call fetches page
            // 4.
            page++;
            url = SocOkHttpUtil.getAllUnlockRecordByPage(SocSharedPreUtil.getLoginToken(JiluAllActivity.this), page, 10);
        }
        SocLogUtils.d("okhttp", url);
        OkHttpUtils.get().tag(JiluAllActivity.this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                // A running spinner means a refresh failed. Otherwise the failure came from
                // load-more, so the recycler's load state is ended.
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
                    // Only codeId 1 adds rows; any other code stops further load-more until the
                    // next refresh.
                    if (obj.getInt("codeId") == 1) {
                        JSONArray data = obj.getJSONObject("dataObject").getJSONArray("data");
                        if (data.length() != 0) {
                            // One OrmliteTime is built per entry from lockId, printId and
                            // recordTime, in the server's order.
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
                            // Clearing isRefresh here makes later load-more calls go on from the
                            // current page instead of starting over.
                            isRefresh = false;
                            //如果在刷新，则停止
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
                        // Clearing isload ends paging. For example, if the server answers page 5
                        // with a code other than 1, load-more requests build no page URL until a
                        // pull refresh.
                        isload = false;
                        mLoadFinisCallBack.loadFinish(false);
                    }
                } catch (JSONException e) {
                    // A parse failure leaves the shown list unchanged and keeps the page number
                    // already incremented for this request.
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
            // The back row only closes this screen, which returns to the previous activity.
            case R.id.rel_back:
                finish();
                break;
        }
    }
}
