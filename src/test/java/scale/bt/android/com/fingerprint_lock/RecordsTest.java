package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.activity.DeviceJiluActivity;
import scale.bt.android.com.fingerprint_lock.activity.JiluActivity;
import scale.bt.android.com.fingerprint_lock.activity.JiluAllActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;

/** Job 12: the unlock records of one lock; job 13: the records of all locks. */
public class RecordsTest extends CloudData {
    private static final long T = 1500000000L;

    private static String at(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(seconds * 1000);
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
        RecyclerView list = next(DeviceJiluActivity.class).findViewById(R.id.recycler_view);
        String f = "yyyy.MM.dd HH:mm:ss";
        List<String> shown = Arrays.asList("Door|" + app.getString(R.string.zhengchang_close) + "|" + at(f, T + 180),
                "Door|0005|" + at(f, T + 120), "Door|Thumb|" + at(f, T + 60),
                "Door|" + app.getString(R.string.phone_open) + "|" + at(f, T));
        waitFor("records", () -> rows(list, R.id.lockName1, R.id.lockCode1, R.id.lockTime1).equals(shown));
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
        currentTab(tabs.getTabHost());
        waitFor("local locks", () -> SocSharedPreUtil.getdeviceInfo(app) != null);
        click(tabs, R.id.radio_button1);
        JiluActivity tab = (JiluActivity) currentTab(tabs.getTabHost());
        RecyclerView latest = tab.findViewById(R.id.recycler_view);
        String open = app.getString(R.string.zhengchang_open);
        String close = app.getString(R.string.zhengchang_close);
        List<String> three = Arrays.asList("E6:32|" + open, "Door|" + close, "Door|" + open);
        waitFor("latest three", () -> rows(latest, R.id.lockName1, R.id.lockCode1).equals(three));

        click(tab, R.id.lay_jilu);
        RecyclerView all = next(JiluAllActivity.class).findViewById(R.id.recycler_view);
        waitFor("page 1", () -> all.getAdapter().getItemCount() == 11 && all.getChildCount() > 1);
        all.scrollBy(0, 10000);
        waitFor("page 2", () -> all.getAdapter().getItemCount() == 13);
        assertEquals(three.subList(0, 2), rows(all, R.id.lockName1, R.id.lockCode1).subList(0, 2));
    }
}
