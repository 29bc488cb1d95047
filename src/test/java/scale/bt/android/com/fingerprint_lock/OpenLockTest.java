/*
 * Connects to a bound stub lock and checks the battery level, a password-protected open and the
 * open's record. It also checks that the connect screen closes cleanly without Bluetooth. A wrong
 * password is refused before anything is written to the lock. The login password opens the lock,
 * stores one local open record with fingerprint id "0000", and uploads that record.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import scale.bt.android.com.fingerprint_lock.activity.ConnectActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteTime;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteTimeDao;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import stub.lock.SmartLock;

/** Connect to a bound lock from its tile, see its battery, open it with the login password. */
public class OpenLockTest extends LockHost {

    @Test
    public void theLoginPasswordOpensTheLockAndTheOpenIsRecorded() throws Exception {
        SmartLock lock = lock("C0:FF:EE:00:07:01", true);
        ConnectActivity screen = connect(home("13800000071", "C0:FF:EE:00:07:01"), lock);
        // The lock reports level 3, and the screen must show the battery icon and save the level.
        lock.battery(3);
        waitFor("the battery", () -> screen.findViewById(R.id.img_dianliang).getVisibility() == View.VISIBLE
                && SocSharedPreUtil.getbledianliang(app) == 3);

        // img_click opens the password dialog. The command count is taken just before confirming,
        // to show that a wrong password writes nothing.
        click(screen, R.id.img_click);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int written = lock.commands().size();
        confirm(dialog, "secret2");
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(written, lock.commands().size());
        assertFalse(lock.isOpen());

        // The stub is primed with "04" for its next write before the right password is confirmed.
        lock.nextWriteIs("04");
        confirm(dialog, "secret1");
        waitFor("opened", () -> shows(screen, R.id.text_below_code, R.string.open_lock));
        assertTrue(lock.isOpen());
        // Exactly one open must be stored, with id "0000" and the lock id from the connect intent,
        // and that id must then appear in the server's unlock records.
        List<OrmliteTime> opens = new OrmliteTimeDao().queryAloneTime("C0:FF:EE:00:07:01");
        assertEquals(1, opens.size());
        assertEquals("0000", opens.get(0).getFingerprintId());
        int lockId = screen.getIntent().getIntExtra("lockId", 0);
        assertEquals(lockId, opens.get(0).getLockId());
        String records = SocOkHttpUtil.getUnlockRecordByPage(SocSharedPreUtil.getLoginToken(app), lockId, 1, 10);
        waitFor("the record uploaded", () -> printIds(records).contains("0000"));
    }

    @Test
    public void withoutBluetoothTheScreenClosesAndIsDestroyedCleanly() {
        // With no Bluetooth support the screen finishes during setup, and destroy() must still
        // complete without throwing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class,
                new Intent(app, ConnectActivity.class).putExtra("lockMac", "C0:FF:EE:00:07:02")).setup().destroy().get();
        assertTrue(screen.isFinishing());
    }
}
