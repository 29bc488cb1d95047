package scale.bt.android.com.fingerprint_lock;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.activity.ConnectActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.activity.SetActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;

/** Puts an account's locks, fingerprints and unlock records on the cloud stand-in through the app's own calls. */
public abstract class CloudData extends Host {
    protected String token;

    /** Registers the account (password secret1) and logs in through the API, as the app does. */
    protected void user(String phone) throws Exception {
        account(phone, "secret1");
        token = post(SocOkHttpConstant.login, SocOkHttpUtil.login(phone, "secret1")).getString("dataObject");
    }

    /** Binds a lock by its bare MAC as AddDeviceActivity does, names it unless name is null; gives its id. */
    protected int lock(String mac, String name) throws Exception {
        call(SocOkHttpUtil.setbindMac(app, mac, token));
        if (name != null) {
            post("lockService/updateLock", SocOkHttpUtil.updateLock(token, mac, name));
        }
        JSONArray locks = call(SocOkHttpUtil.getbindMac(app, token)).getJSONArray("dataObject");
        return locks.getJSONObject(locks.length() - 1).getInt("id");
    }

    /** Uploads the lock's fingerprints as BtConnectService does; each is named by its id. */
    protected void prints(int lockId, String... ids) throws Exception {
        List<OrmliteFingerprint> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new OrmliteFingerprint(0, id, null, lockId, null, null, 1500000000L, 0));
        }
        call(SocOkHttpUtil.setfingerPrintList(token, "1", list));
    }

    /** Uploads an unlock record as ConnectActivity does. */
    protected void record(int lockId, String printId, long time) throws Exception {
        call(SocOkHttpUtil.getunlockRecordList(token, 1, lockId, printId, time));
    }

    /**
     * Opens the settings of the lock on this home tile once the home tab has cached the fingerprints.
     * ConnectActivity needs the lock over Bluetooth, so SetActivity gets the extras ConnectActivity
     * hands on: the tile's lockMac and lockId.
     */
    protected SetActivity settings(MainTabActivity tabs, int tile) throws Exception {
        RecyclerView list = currentTab(tabs.getTabHost()).findViewById(R.id.recycler_view);
        waitFor("fingerprint cache", () -> SocSharedPreUtil.getdeviceInfo(app) != null && list.getChildCount() > tile);
        list.getChildAt(tile).findViewById(R.id.lin_item).performClick();
        Intent connect = started(ConnectActivity.class);
        return launch(SetActivity.class, new Intent(app, SetActivity.class).putExtra("lockMac",
                connect.getStringExtra("lockMac")).putExtra("lockId", connect.getIntExtra("lockId", 0)));
    }

    /** The rows the list's adapter shows, each the visible texts of these views joined by '|'. */
    @SuppressWarnings("unchecked")
    protected static List<String> rows(RecyclerView list, int... ids) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                TextView text = holder.itemView.findViewById(id);
                if (text.getVisibility() == View.VISIBLE) {
                    row.append(row.length() > 0 ? "|" : "").append(text.getText());
                }
            }
            if (row.length() > 0) {
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
