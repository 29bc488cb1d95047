/*
 * Checks what the records screens show for unlock records seeded in the simulated cloud: one
 * lock's list, the records tab and the all-records list. Loads run in the background, so each list
 * is read only once a waitFor condition holds. Single calls are made to fail with cloud.failNext;
 * after that a scroll or pull must end, and a later scroll must load the same page. Record times
 * are offsets from T, and the lists show the newest first.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.activity.DeviceJiluActivity;
import scale.bt.android.com.fingerprint_lock.activity.JiluActivity;
import scale.bt.android.com.fingerprint_lock.activity.JiluAllActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;

/** The unlock records of one lock; the records of all locks. */
public class RecordsTest extends CloudData {
    /**
     * Base time in seconds; each record is T plus an offset, and that offset alone fixes its place
     * in a list.
     */
    private static final long T = 1500000000L;

    private static String at(String pattern, long seconds) {
        // SimpleDateFormat takes a Number as milliseconds, hence the multiplication; the default
        // time zone is used.
        return new SimpleDateFormat(pattern).format(seconds * 1000);
    }

    /** Pulls the screen's list down as a user would; gives the spinner. */
    private static SwipeRefreshLayout pull(Activity screen) throws Exception {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is a private field of the support SwipeRefreshLayout, so it is read
        // by reflection. The spinner is turned on before onRefresh, as a drag would do, so the
        // caller can wait for it to go off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /** Opens a records screen whose database read ends only after the screen is laid out, as on a phone. */
    private <A extends Activity> RecyclerView laidOut(Class<A> cls) {
        // Holding the OrmliteDatabaseHandler class monitor while the screen opens and idles keeps
        // any code synchronized on that class waiting until the list is laid out.
        synchronized (OrmliteDatabaseHandler.class) {
            RecyclerView list = next(cls).findViewById(R.id.recycler_view);
            idle(100);
            return list;
        }
    }

    @Test
    public void recordsOfOneLockNameTheFingerprintUsed() throws Exception {
        user("13800000121");
        int door = lock("A1B2C3D4E621", "Door");
        int gate = lock("A1B2C3D4E622", null);
        prints(door, "0003");
        post("lockService/updateFingerPrint", SocOkHttpUtil.updateFingerPrint(token, "0003", door, "Thumb"));
        record(door, "0000", T);
        record(door, "0003", T + 60);
        record(door, "0005", T + 120);
        record(door, "65535", T + 180);
        record(gate, "0003", T + 240);
        click(settings(login("13800000121", "secret1"), 0), R.id.text_open);
        RecyclerView list = laidOut(DeviceJiluActivity.class);
        String f = "yyyy.MM.dd HH:mm:ss";
        // Newest first and the door only: 65535 shows the zhengchang_close text, 0005 has no name
        // and shows its id, 0003 shows its name Thumb, and 0000 shows the phone_open text. The
        // gate's record at T + 240 is left out.
        List<String> shown = Arrays.asList("Door|" + app.getString(R.string.zhengchang_close) + "|" + at(f, T + 180),
                "Door|0005|" + at(f, T + 120), "Door|Thumb|" + at(f, T + 60),
                "Door|" + app.getString(R.string.phone_open) + "|" + at(f, T));
        waitFor("records", () -> rows(list, R.id.lockName1, R.id.lockCode1, R.id.lockTime1).equals(shown));
    }

    @Test
    public void aFailedLoadOfOneLocksRecordsEndsAndTheNextAsksForTheSamePage() throws Exception {
        user("13800000122");
        int door = lock("A1B2C3D4E623", "Door");
        for (int i = 0; i < 12; i++) {
            record(door, "0000", T + i);
        }
        click(settings(login("13800000122", "secret1"), 0), R.id.text_open);
        DeviceJiluActivity screen = next(DeviceJiluActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Twelve records give 11 adapter items after page 1 and 13 after page 2. The child count
        // check makes sure rows are laid out, so scrolling can reach the end.
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 11 && list.getChildCount() > 1);
        cloud.failNext("getUnlockRecordByPage");
        list.scrollBy(0, 10000);
        waitFor("failed page 2", () -> app.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling up and back down fires the end-of-list load again. The count of 13 shows it
        // asked for page 2 again, not for a later page.
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 13);
        cloud.failNext("getUnlockRecordByPage");
        SwipeRefreshLayout swipe = pull(screen);
        waitFor("failed pull ends", () -> !swipe.isRefreshing());
    }

    @Test
    public void recordsTabShowsTheLatestThreeAndAllRecordsPaged() throws Exception {
        user("13800000131");
        int door = lock("A1B2C3D4E631", "Door");
        int gate = lock("A1B2C3D4E632", null);
        for (int i = 0; i < 10; i++) {
            record(door, "0000", T + i);
        }
        record(door, "65535", T + 100);
        record(gate, "0003", T + 200);
        MainTabActivity tabs = login("13800000131", "secret1");
        // Reading the current tab and waiting for the device info in preferences stores the lock
        // names before the records tab opens.
        currentTab(tabs.getTabHost());
        waitFor("local locks", () -> SocSharedPreUtil.getdeviceInfo(app) != null);
        click(tabs, R.id.radio_button1);
        JiluActivity tab = (JiluActivity) currentTab(tabs.getTabHost());
        RecyclerView latest = tab.findViewById(R.id.recycler_view);
        String open = app.getString(R.string.zhengchang_open);
        String close = app.getString(R.string.zhengchang_close);
        // The three newest records over both locks. First is the gate at T + 200: it has no name
        // and shows E6:32, the last two address bytes of A1B2C3D4E632. Then come the door's close
        // at T + 100 and its newest open. Here the code 0003 shows the zhengchang_open text, as
        // 0000 does.
        List<String> three = Arrays.asList("E6:32|" + open, "Door|" + close, "Door|" + open);
        waitFor("latest three", () -> rows(latest, R.id.lockName1, R.id.lockCode1).equals(three));
        cloud.failNext("getAllUnlockRecordByPage");
        SwipeRefreshLayout swipe = pull(tab);
        waitFor("failed pull ends", () -> !swipe.isRefreshing());

        click(tab, R.id.lay_jilu);
        RecyclerView all = laidOut(JiluAllActivity.class);
        waitFor("page 1", () -> all.getAdapter().getItemCount() == 11 && all.getChildCount() > 1);
        cloud.failNext("getAllUnlockRecordByPage");
        all.scrollBy(0, 10000);
        waitFor("failed page 2", () -> "无法连接到服务器(^_^)请检测网络重试".equals(ShadowToast.getTextOfLatestToast()));
        all.scrollBy(0, -100);
        all.scrollBy(0, 10000);
        waitFor("page 2", () -> all.getAdapter().getItemCount() == 13);
        assertEquals(three.subList(0, 2), rows(all, R.id.lockName1, R.id.lockCode1).subList(0, 2));
        cloud.failNext("getAllUnlockRecordByPage");
        SwipeRefreshLayout allSwipe = pull((Activity) all.getContext());
        waitFor("failed pull of all ends", () -> !allSwipe.isRefreshing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecordOfALockNotStoredOnThisPhoneShowsNoOtherLocksName() throws Exception {
        user("13800000132");
        int door = lock("A1B2C3D4E634", "Door");
        record(door, "0000", T);
        MainTabActivity tabs = login("13800000132", "secret1");
        currentTab(tabs.getTabHost());
        waitFor("local locks", () -> SocSharedPreUtil.getdeviceInfo(app) != null);
        // bound from another phone: its records are listed, but this phone has not stored the lock
        int shed = lock("A1B2C3D4E635", "Shed");
        record(shed, "0000", T + 60);
        click(tabs, R.id.radio_button1);
        click(currentTab(tabs.getTabHost()), R.id.lay_jilu);
        RecyclerView all = next(JiluAllActivity.class).findViewById(R.id.recycler_view);
        // Two records give 3 adapter items. The rows are bound by hand to a new holder, so the
        // checks do not depend on which rows are laid out.
        waitFor("records", () -> all.getAdapter().getItemCount() == 3);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = all.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(all, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("Door", ((TextView) holder.itemView.findViewById(R.id.lockName1)).getText().toString());
        adapter.bindViewHolder(holder, 0);
        // Row 0 is the shed's newer record at T + 60. Its lock is not stored on this phone, so the
        // name stays empty rather than taking the door's.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.lockName1)).getText().toString());
    }
}
