/*
 * Lists the locks bound to the logged-in account and lets the user rename one. getURL fetches the
 * whole list in one request and replaces the shown rows with the parsed result. Pull-to-refresh,
 * the load-more listener and a result code of 2 from the rename screen each call it again. Tapping
 * a row stores it in mBean and shows a LockWindow popup at the bottom. A change_name click then
 * opens ChangeDeviceNameActivity with that lock's MAC, and onActivityResult acts on the result
 * code, not the request code.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import scale.bt.android.com.fingerprint_lock.adapter.DeviceReAdapter;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.utils.AutoLoadRecyclerView;
import scale.bt.android.com.fingerprint_lock.utils.LoadFinishCallBack;
import scale.bt.android.com.fingerprint_lock.utils.LockWindow;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class DeviceNameActivity extends BaseActivity implements View.OnClickListener, DeviceReAdapter.OnItemClickListener {
    private String TAG = "DeviceNameActivity";
    private RelativeLayout rel_back;
    private LinearLayout rel_title;
    private ImageView btn_back;


    private AutoLoadRecyclerView recycler_view;
    private DeviceReAdapter mAdapter;
    private LoadFinishCallBack mLoadFinisCallBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * The list the adapter was built with; getURL empties it before each request and refills it
     * from the response.
     */
    private List<OrmliteBuletooth> mOrmliteBuletooth = new ArrayList<>();
    /**
     * Buffer for the rows of one response, added to mOrmliteBuletooth in a single addAll so the
     * adapter is notified once.
     */
    private List<OrmliteBuletooth> mOrmliteBuletoothall = new ArrayList<>();


    private boolean isRefresh = true;
    private int page = 1;
    private boolean isload = true;

    /**
     * Popup shown on a row tap; dismissed on a change_name click and on result codes 1 and 2.
     */
    private LockWindow mLockWindow;
    /**
     * Row last tapped; set in onItemClickListener and read when change_name is clicked.
     */
    private OrmliteBuletooth mBean;
    private String lockMac;
    private int lockId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        initView();
        // The first request goes out as soon as the views exist, with no network check first.
        getURL();
    }

    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
        final AutoLoadRecyclerView mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.recycler_view);
        // Built with this activity both as context and as the second argument, before any row can
        // be tapped.
        mLockWindow = new LockWindow(this, this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The recycler view doubles as the LoadFinishCallBack that the request callbacks notify
        // when the spinner is not showing.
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
                isRefresh = false;
                isload = true;
                getURL();
            }
        });

        // 为SwipeRefreshLayout设置颜色，颜色将在刷新时交替显示
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds mOrmliteBuletooth, which getURL clears and refills, so
        // notifyDataSetChanged is enough to redraw it.
        mAdapter = new DeviceReAdapter(this, mOrmliteBuletooth);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

    }

    private void getURL() {
        // Both lists are emptied, and the shown rows with them, before the request. Every response
        // rebuilds the whole list and the page counter is never sent.
        mOrmliteBuletooth.clear();
        mOrmliteBuletoothall.clear();
        mAdapter.notifyDataSetChanged();
        String url = SocOkHttpUtil.getbindMac(this, SocSharedPreUtil.getLoginToken(DeviceNameActivity.this));
        SocLogUtils.d("okhttp", url);
        // Tagged with this activity so onActivityResult can cancel it through cancelTag(this).
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                //失败
                ToastUtils.showTextToast(getString(R.string.http_error));
                // Like the other branches, a failure stops the spinner if it shows and otherwise
                // reports loadFinish(false) to the recycler view.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    mLoadFinisCallBack.loadFinish(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    SocLogUtils.d("okhttp", obj + "");
                    // A codeId of 1 means success; here dataObject is itself the array of locks.
                    if (obj.getInt("codeId") == 1) {
                        JSONArray data = obj.getJSONArray("dataObject");
                        if (data.length() != 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject objdata = data.getJSONObject(i);
                                OrmliteBuletooth datas = new OrmliteBuletooth();
                                // The server's id becomes lockId; lockName is optional and stays
                                // unset when the key is absent.
                                datas.setLockMac(objdata.getString("lockMac"));
                                datas.setBindTime(objdata.getString("bindTime"));
                                datas.setLockId(objdata.getInt("id"));
                                datas.setPersisted(objdata.getBoolean("persisted"));
                                if (objdata.has("lockName")) {
                                    datas.setLockName(objdata.getString("lockName"));
                                }
                                mOrmliteBuletoothall.add(datas);
                            }
                            mOrmliteBuletooth.addAll(mOrmliteBuletoothall);
                            mAdapter.notifyDataSetChanged();
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            } else {
                                mLoadFinisCallBack.loadFinish(false);
                            }
                        } else if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            mLoadFinisCallBack.loadFinish(false);
                        }
                    } else {
                        // On any other code the list stays empty, since getURL already cleared it,
                        // and the adapter is told again.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            mLoadFinisCallBack.loadFinish(false);
                        }
                        mOrmliteBuletooth.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClickListener(View view, OrmliteBuletooth bean) {

        // Stored so a later change_name click knows which lock to rename.
        mBean = bean;
        // Hides the soft keyboard before the popup appears at the bottom edge of the window.
        InputMethodManager im1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != im1)
            im1.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        mLockWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            // Needs mBean from an earlier row tap; the lock's MAC goes to ChangeDeviceNameActivity
            // under the "lockMac" extra, with request code 0.
            case R.id.change_name:
                mLockWindow.dismiss();
                Intent intent = new Intent(DeviceNameActivity.this, ChangeDeviceNameActivity.class);
                intent.putExtra("lockMac", mBean.getLockMac());
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 closes the popup and keyboard and cancels any request still tagged with
        // this activity; 2 closes the popup and reloads the list; other codes do nothing.
        switch (resultCode) {
            case 1:
                mLockWindow.dismiss();
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm1)
                    imm1.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                OkHttpUtils.getInstance().cancelTag(this);
                break;
            case 2:
                mLockWindow.dismiss();
                // Turning the spinner on first makes the response callback stop the spinner rather
                // than call loadFinish.
                mSwipeRefreshLayout.setRefreshing(true);
                isRefresh = true;
                isload = false;
                getURL();
                break;
            default:
                break;
        }
    }
}
