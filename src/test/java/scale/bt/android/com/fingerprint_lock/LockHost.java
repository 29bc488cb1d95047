package scale.bt.android.com.fingerprint_lock;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.activity.ConnectActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import stub.lock.SmartLock;

/** Tests against the SmartLock stand-in: the home tab and its tiles; the locks are stopped after each test. */
public abstract class LockHost extends Host {
    private final List<SmartLock> locks = new ArrayList<>();
    protected MainTabActivity tabs;

    @After
    public void stopLocks() throws Exception {
        for (SmartLock lock : locks) {
            lock.close();
        }
    }

    protected SmartLock lock(String address, boolean bound) {
        SmartLock lock = new SmartLock(address, bound, "1.0.0");
        locks.add(lock);
        return lock;
    }

    /** Registers and logs in (password secret1), binds these locks on the cloud as AddDeviceActivity does, opens the home tab. */
    protected MainActivity home(String phone, String... macs) throws Exception {
        account(phone, "secret1");
        tabs = login(phone, "secret1");
        for (String mac : macs) {
            call(SocOkHttpUtil.setbindMac(app, mac.replace(":", ""), SocSharedPreUtil.getLoginToken(app)));
        }
        MainActivity home = (MainActivity) currentTab(tabs.getTabHost());
        RecyclerView tiles = home.findViewById(R.id.recycler_view);
        waitFor("the home tab's tiles", () -> tiles.getChildCount() == macs.length + 1);
        return home;
    }

    /** The home tab's tile at this position (lin_item). */
    protected static View tile(MainActivity home, int position) {
        return ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /** Taps the home tab's first lock and waits until the app has connected and talked to it. */
    protected ConnectActivity connect(MainActivity home, SmartLock lock) {
        tile(home, 0).performClick();
        ConnectActivity screen = next(ConnectActivity.class);
        waitFor("connected", () -> shows(screen, R.id.text_below_code, R.string.connect_success));
        // each connectSuf writes 06 a second later; wait for both so that no later write takes a named one
        waitFor("its 06s", () -> Collections.frequency(lock.commands(), "06") == 2);
        return screen;
    }

    /** Types the password into the app's password dialog and confirms it. */
    protected static void confirm(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.edit_mima)).setText(password);
        dialog.findViewById(R.id.text_sure).performClick();
    }

    protected boolean shows(Activity screen, int id, int text) {
        return app.getString(text).equals(((TextView) screen.findViewById(id)).getText().toString());
    }

    /** The printIds of the first page of a cloud list (none when the cloud has none). */
    protected static List<String> printIds(String url) {
        List<String> ids = new ArrayList<>();
        try {
            JSONObject answer = call(url);
            JSONArray data = answer.getInt("codeId") == 1 ? answer.getJSONObject("dataObject").getJSONArray("data") : new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                ids.add(data.getJSONObject(i).getString("printId"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ids;
    }
}
