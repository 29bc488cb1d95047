/*
 * Drives the home tab and the lock rename flow against the fake cloud that the helpers seed. Each
 * test then checks three things: what the UI shows, what the local ORMLite tables hold and what
 * the server returns. The first test follows seeded locks into the list, the fingerprint cache and
 * the connect screen. The second pauses and resumes the home screen to check its service binding,
 * a failed reload, and a lock removed after its tile was drawn. The third renames a lock from the
 * records tab and feeds the rename result back to the name list.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.activity.ChangeDeviceNameActivity;
import scale.bt.android.com.fingerprint_lock.activity.ConnectActivity;
import scale.bt.android.com.fingerprint_lock.activity.DeviceNameActivity;
import scale.bt.android.com.fingerprint_lock.activity.FaqActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteBuletoothDao;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;

/** The lock list on the home tab; renaming a lock. */
public class LockListTest extends CloudData {

    @Test
    public void homeTabListsBoundLocksAndCachesTheirFingerprints() throws Exception {
        user("13800000101");
        // The unnamed lock's id is kept because both the fingerprint seeding and the connect
        // extras are checked against it.
        int first = lock("A1B2C3D4E5F6", null);
        lock("0A0B0C0D0E0F", "Front door");
        prints(first, "0003", "0004");
        MainTabActivity tabs = login("13800000101", "secret1");
        MainActivity home = (MainActivity) currentTab(tabs.getTabHost());
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // A lock with no name is labelled by the last two bytes of its MAC, so "A1B2C3D4E5F6"
        // shows as "E5:F6". The named lock shows its name, and the add-device tile comes last, so
        // two locks give three rows.
        List<String> shown = Arrays.asList("E5:F6", "Front door", app.getString(R.string.add_device));
        waitFor("lock list", () -> rows(list, R.id.text_name).equals(shown));
        // Only two locks are stored locally, although the list has three rows, because the add
        // tile is not a lock.
        assertEquals(2, new OrmliteBuletoothDao().queryAllBuletooth().size());
        waitFor("fingerprint cache", () -> SocSharedPreUtil.getdeviceInfo(app) != null);
        // The two cached fingerprints match the two ids seeded for the first lock.
        assertEquals(2, SocSharedPreUtil.getAllEmployeeInfo(app).size());

        // Tapping the first tile passes three extras to the connect screen: the display title, the
        // MAC with colons restored as "A1:B2:C3:D4:E5:F6", and the server lock id.
        list.getChildAt(0).findViewById(R.id.lin_item).performClick();
        Intent connect = started(ConnectActivity.class);
        assertEquals("E5:F6", connect.getStringExtra("title"));
        assertEquals("A1:B2:C3:D4:E5:F6", connect.getStringExtra("lockMac"));
        assertEquals(first, connect.getIntExtra("lockId", 0));
        // img3 on the home screen opens the FAQ.
        click(home, R.id.img3);
        assertNotNull(started(FaqActivity.class));
    }

    @Test
    public void homeTabLetsGoOfTheServiceKeepsItsLocksWhenAReloadFailsAndOpensOnlyTheLockShown() throws Exception {
        user("13800000103");
        lock("A1B2C3D4E5F8", null);
        lock("0A0B0C0D0E10", "Front door");
        login("13800000103", "secret1");
        // Building MainActivity through a controller lets the test drive pause and resume by hand.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.recycler_view);
        waitFor("lock list", () -> list.getChildCount() == 3);
        // The count of bound service connections goes from 1 while resumed, to 0 on pause, and
        // back to 1 on resume.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        home.pause();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());

        // Only the next listLock call fails. The reload it triggers shows the http_error toast,
        // yet both locks already in the local table remain.
        cloud.failNext("lockService/listLock");
        home.resume();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        waitFor("the failed reload", () -> app.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, new OrmliteBuletoothDao().queryAllBuletooth().size());

        // A second pause and resume reloads successfully and restores the three rows.
        home.pause().resume();
        waitFor("lock list again", () -> list.getChildCount() == 3);
        // the first lock is unbound elsewhere; its tile is tapped before the list is redrawn
        call(SocOkHttpUtil.getDeteleDevice(token, "A1B2C3D4E5F8"));
        // the list's layout is held, so its tiles stay as they were drawn while the reload runs
        list.setLayoutFrozen(true);
        // The reload now returns only "Front door" and the add tile, and the test waits until
        // rows() reports exactly that.
        home.pause().resume();
        List<String> shown = Arrays.asList("Front door", app.getString(R.string.add_device));
        waitFor("the reload", () -> rows(list, R.id.text_name).equals(shown));
        // The first child is still the deleted lock's old tile, so tapping it must start no
        // connect screen.
        list.getChildAt(0).findViewById(R.id.lin_item).performClick();
        assertNull(started(ConnectActivity.class));
        list.setLayoutFrozen(false);
        // Unfreezing lets the list redraw to two rows, and the first tile now opens "Front door"
        // with MAC "0A:0B:0C:0D:0E:10".
        waitFor("redrawn", () -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.lin_item).performClick();
        assertEquals("0A:0B:0C:0D:0E:10", started(ConnectActivity.class).getStringExtra("lockMac"));
    }

    @Test
    public void renameALockFromTheRecordsTab() throws Exception {
        user("13800000102");
        lock("A1B2C3D4E5F7", null);
        MainTabActivity tabs = login("13800000102", "secret1");
        currentTab(tabs.getTabHost());
        // The stored device info shows the lock has reached local storage before the records tab
        // is opened.
        waitFor("local lock", () -> SocSharedPreUtil.getdeviceInfo(app) != null);
        // radio_button1 is the records tab, and its lay_device entry opens the device name list.
        click(tabs, R.id.radio_button1);
        click(currentTab(tabs.getTabHost()), R.id.lay_device);
        DeviceNameActivity names = next(DeviceNameActivity.class);
        RecyclerView list = names.findViewById(R.id.recycler_view);
        // In this list an unnamed lock is labelled without a colon, so "A1B2C3D4E5F7" shows as
        // "E5F7".
        waitFor("lock row", () -> rows(list, R.id.lockName1).equals(Arrays.asList("E5F7")));
        // Tapping the row opens a popup, and its change_name item starts the rename screen.
        list.getChildAt(0).findViewById(R.id.rellay).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.change_name).performClick();
        ChangeDeviceNameActivity change = next(ChangeDeviceNameActivity.class);
        // Confirming with an empty name keeps the screen open and shows the empty-name toast.
        click(change, R.id.text_sure);
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());

        type(change, R.id.edit_name, "Back door");
        click(change, R.id.text_sure);
        // Once saved, a valid name closes the rename screen. The server's bound-lock list and the
        // local row for "A1:B2:C3:D4:E5:F7" must both carry the new name.
        waitFor("rename", change::isFinishing);
        assertEquals("Back door", call(SocOkHttpUtil.getbindMac(app, token)).getJSONArray("dataObject")
                .getJSONObject(0).getString("lockName"));
        assertEquals("Back door", new OrmliteBuletoothDao().queryAloneBuletooth("A1:B2:C3:D4:E5:F7").get(0).getLockName());
        // The rename screen's result is handed to the name list by hand, which makes it reload and
        // show "Back door".
        shadowOf(names).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
        waitFor("renamed row", () -> rows(list, R.id.lockName1).equals(Arrays.asList("Back door")));
        // The same result is delivered again while listLock fails. The pull-to-refresh spinner
        // must stop, and the list must drop to a single child.
        cloud.failNext("listLock");
        shadowOf(names).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
        SwipeRefreshLayout swipe = names.findViewById(R.id.swipeRefreshLayout);
        waitFor("failed reload ends, rows cleared", () -> !swipe.isRefreshing() && list.getChildCount() == 1);
    }
}
