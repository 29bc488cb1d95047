/*
 * Connects the app to a stub smart lock, has the lock report fingerprint opens and enrolments, and
 * checks the local ORMLite rows and the server's records. connected() keeps the lock id and the
 * page-1 fingerprint query so later polls can reuse them. stored() renders the local fingerprint
 * table as a short string, and failUploads() makes enrolments stay local. The second test shows
 * that enrolling fingerprint 1 wipes the lock's earlier prints on the server and locally alike.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.activity.ConnectActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteTime;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteFingerprintDao;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteTimeDao;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import stub.lock.SmartLock;

/** The lock's fingerprint opens and enrolments reach the server, or are kept locally when it fails. */
public class LockReportsTest extends LockHost {
    /**
     * Server id of the connected lock, read from the connect screen's intent extra, or 0 if the
     * extra is absent.
     */
    private int lockId;
    /**
     * Page-1 fingerprint query for that lock, built once and re-run by each poll through printIds
     * or call.
     */
    private String prints;

    private ConnectActivity connected(String phone, String mac, SmartLock lock) throws Exception {
        ConnectActivity screen = connect(home(phone, mac), lock);
        lockId = screen.getIntent().getIntExtra("lockId", 0);
        prints = SocOkHttpUtil.getLockPrintByPage(SocSharedPreUtil.getLoginToken(app), lockId, 1);
        return screen;
    }

    /** Fingerprint ids stored locally for the lock, those with isonLine 0 marked by a trailing '*'. */
    private static String stored(String mac) {
        StringBuilder ids = new StringBuilder();
        try {
            for (OrmliteFingerprint f : new OrmliteFingerprintDao().queryAloneFingerprint(mac)) {
                ids.append(f.getFingerprintId()).append(f.getIsonLine() == 0 ? "* " : " ");
            }
        } catch (Exception e) {
            // Query failures are rethrown as assertion errors, so a database problem fails the
            // test instead of reading as an empty list.
            throw new AssertionError(e);
        }
        // The trailing separator is trimmed, so two offline prints read "0009* 0010*" and an empty
        // table reads "".
        return ids.toString().trim();
    }

    /** Takes the network away (so the sync service waits) and has the server refuse the next upload. */
    private void failUploads() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cloud.failNext("uploadFingerPintList");
    }

    @Test
    public void fingerOpensAndEnrolmentsAreRecorded() throws Exception {
        SmartLock lock = lock("C0:FF:EE:00:08:01", true);
        ConnectActivity screen = connected("13800000081", "C0:FF:EE:00:08:01", lock);
        // Finger 5 is recorded locally under the four-digit id "0005" and must then appear in the
        // server's unlock records.
        lock.finger(5);
        waitFor("the open shown", () -> shows(screen, R.id.text_below_code, R.string.open_lock)
                && screen.findViewById(R.id.text_time).getVisibility() == View.VISIBLE);
        List<OrmliteTime> opens = new OrmliteTimeDao().queryAloneTime("C0:FF:EE:00:08:01");
        assertEquals("0005", opens.get(opens.size() - 1).getFingerprintId());
        String records = SocOkHttpUtil.getUnlockRecordByPage(SocSharedPreUtil.getLoginToken(app), lockId, 1, 10);
        waitFor("the open uploaded", () -> printIds(records).contains("0005"));

        // Seconds since the epoch, the unit the server's addTime is compared in; the newest print
        // must land within 60 seconds of this.
        long now = System.currentTimeMillis() / 1000;
        lock.enroll(7, 8);
        // Both enrolled ids must reach the server before the newest print's timestamp is checked.
        waitFor("two enrolled", () -> printIds(prints).containsAll(Arrays.asList("7", "8")));
        JSONObject first = call(prints).getJSONObject("dataObject").getJSONArray("data").getJSONObject(0);
        assertTrue(Math.abs(first.getLong("addTime") - now) < 60);

        failUploads();
        cloud.failNext("FingerPintList"); // the next upload fails too
        lock.enroll(9);
        lock.enroll(10); // before the first failure is answered: each answer keeps its own print
        // Both prints end up stored with isonLine 0, in either order, because the two failing
        // uploads can be answered in any order.
        waitFor("kept locally", () -> stored("C0:FF:EE:00:08:01").split(" ").length == 2);
        assertTrue(stored("C0:FF:EE:00:08:01"), stored("C0:FF:EE:00:08:01").matches("0009\\* 0010\\*|0010\\* 0009\\*"));
    }

    @Test
    public void enrollingFingerprintOneClearsTheLocksOldOnes() throws Exception {
        SmartLock lock = lock("C0:FF:EE:00:08:02", true);
        connected("13800000082", "C0:FF:EE:00:08:02", lock);
        lock.enroll(7, 8);
        waitFor("two enrolled", () -> printIds(prints).size() == 2);
        failUploads();
        lock.enroll(9);
        // With uploads failing, print 9 is stored locally and marked as not yet online.
        waitFor("kept locally", () -> stored("C0:FF:EE:00:08:02").equals("0009*"));
        lock.enroll(1);
        // Enrolling fingerprint 1 removes 7 and 8 from the server and leaves no local rows,
        // including the unsent 9.
        waitFor("the old ones cleared", () -> !printIds(prints).contains("7") && !printIds(prints).contains("8"));
        assertEquals("", stored("C0:FF:EE:00:08:02"));
    }
}
