/*
 * Checks that deleting a fingerprint from the fingerprint list removes it from both the server's
 * list and the connected SmartLock, even if the screen is paused before the server answers. The
 * test connects a bound lock through LockHost and enrolls two prints on it. It then polls the
 * server until both prints appear, goes through settings to the fingerprint list and deletes the
 * first row.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.util.Collections;

import scale.bt.android.com.fingerprint_lock.activity.ConnectActivity;
import scale.bt.android.com.fingerprint_lock.activity.SetActivity;
import scale.bt.android.com.fingerprint_lock.activity.ZhiwenActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import stub.lock.SmartLock;

/** A fingerprint deleted from the lock's list goes from the server and the connected lock. */
public class DeleteFingerprintTest extends LockHost {

    @Test
    public void aDeletedFingerprintLeavesTheServerAndTheLock() throws Exception {
        SmartLock lock = lock("C0:FF:EE:00:11:01", true);
        ConnectActivity screen = connect(home("13800000711", "C0:FF:EE:00:11:01"), lock);
        // The URL is built once, and printIds fetches it again on every poll; lockId comes from
        // the connect screen's intent and falls back to 0.
        String prints = SocOkHttpUtil.getLockPrintByPage(SocSharedPreUtil.getLoginToken(app),
                screen.getIntent().getIntExtra("lockId", 0), 1);
        lock.enroll(7, 8);
        // Prints enrolled on the lock reach the server asynchronously, so the server's first page
        // is polled rather than checked at once.
        waitFor("two enrolled", () -> printIds(prints).size() == 2);
        click(screen, R.id.text_set);
        click(next(SetActivity.class), R.id.text_fingerprint);
        ZhiwenActivity fingerprints = next(ZhiwenActivity.class);
        RecyclerView rows = fingerprints.findViewById(R.id.recycler_view);
        // The list holds one more child than there are prints, as the counts here show: 3 for two
        // prints, 2 for one.
        waitFor("the list", () -> rows.getChildCount() == 3);
        assertEquals("0007", ((TextView) rows.getChildAt(0).findViewById(R.id.lockName1)).getText().toString());

        // Tapping a row opens a popup window, and its delete item is reached through Robolectric's
        // latest popup.
        rows.getChildAt(0).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete_zhiwen).performClick();
        // the user leaves the screen before the server answers
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(fingerprints);
        // The pause must not stop the reload: the list drops to 2 children with 0008 first, and
        // the server and the lock each keep only print 8.
        waitFor("the list reloaded", () -> rows.getChildCount() == 2);
        assertEquals("0008", ((TextView) rows.getChildAt(0).findViewById(R.id.lockName1)).getText().toString());
        assertEquals(1, printIds(prints).size());
        assertEquals(Collections.singletonList(8), lock.prints());
    }
}
