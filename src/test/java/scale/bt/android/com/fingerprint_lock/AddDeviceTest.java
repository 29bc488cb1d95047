/*
 * Drives the add-device screen from the first tile of the home tab. It waits until both scanned
 * locks are listed. It checks that the already bound one shows its label and only raises a toast
 * when picked, then picks the free one. It expects the screen to finish, the free lock to have
 * received four commands in order and the other none. The server must list the MAC without colons,
 * and the home list must grow to two tiles.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import scale.bt.android.com.fingerprint_lock.activity.AddDeviceActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainActivity;
import stub.lock.SmartLock;

/** Add a lock from the home tab: scan, pick, handshake, bind on the server; a bound lock is refused. */
public class AddDeviceTest extends LockHost {

    /**
     * Matches on the shown MAC text; if no laid-out row has it, the test fails.
     */
    private static View row(RecyclerView list, String address) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_device_mac)).getText().toString().equals(address)) {
                return row;
            }
        }
        throw new AssertionError(address + " not listed");
    }

    @Test
    public void pickingAFreeLockBindsItAndABoundOneIsRefused() throws Exception {
        SmartLock taken = lock("C0:FF:EE:00:06:02", true);
        SmartLock lock = lock("C0:FF:EE:00:06:01", false);
        MainActivity home = home("13800000061");
        tile(home, 0).performClick();
        AddDeviceActivity add = next(AddDeviceActivity.class);
        RecyclerView list = add.findViewById(R.id.recycler_view);
        // Polls until both rows exist before looking either one up by address.
        waitFor("both locks listed", () -> list.getChildCount() == 2);

        View bound = row(list, "C0:FF:EE:00:06:02");
        assertEquals("SmartLock", ((TextView) bound.findViewById(R.id.text_device_name)).getText().toString());
        assertEquals(View.VISIBLE, bound.findViewById(R.id.text_binded).getVisibility());
        bound.performClick();
        assertEquals("该蓝牙锁已经被绑定了", ShadowToast.getTextOfLatestToast());

        View free = row(list, "C0:FF:EE:00:06:01");
        assertEquals(View.GONE, free.findViewById(R.id.text_binded).getVisibility());
        free.performClick();
        waitFor("bound and closed", add::isFinishing);
        // Both order and count matter: the lock must have received exactly these codes, in this
        // sequence.
        assertEquals(Arrays.asList("00", "08", "01", "05"), lock.commands());
        assertTrue(lock.isBound());
        assertTrue(taken.commands().isEmpty());
        // The server is expected to store the MAC as upper-case hex with the colons removed.
        assertEquals(Collections.singletonList("C0FFEE000601"), cloud.locks("13800000061"));

        MainActivity again = (MainActivity) currentTab(tabs.getTabHost());
        waitFor("the new lock's tile", () -> ((RecyclerView) again.findViewById(R.id.recycler_view)).getChildCount() == 2);
        // A lock added without a name is expected to show the last five characters of its address,
        // here 06:01.
        assertEquals("06:01", ((TextView) tile(again, 0).findViewById(R.id.text_name)).getText().toString());
    }
}
