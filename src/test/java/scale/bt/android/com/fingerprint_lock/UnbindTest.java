/*
 * Unbinds a connected SmartLock from its settings. A wrong login password is refused before
 * anything is written to the lock. The right one unbinds the lock at the device, in the cloud and
 * in the local Bluetooth table, and closes the screens.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scale.bt.android.com.fingerprint_lock.activity.ConnectActivity;
import scale.bt.android.com.fingerprint_lock.activity.DeleteActivity;
import scale.bt.android.com.fingerprint_lock.activity.SetActivity;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteBuletoothDao;
import stub.lock.SmartLock;

/** Unbind a connected lock from its settings, confirmed by the login password. */
public class UnbindTest extends LockHost {

    @Test
    public void theRightPasswordUnbindsTheLockEverywhere() throws Exception {
        SmartLock lock = lock("C0:FF:EE:00:15:01", true);
        ConnectActivity screen = connect(home("13800000151", "C0:FF:EE:00:15:01"), lock);
        click(screen, R.id.text_set);
        SetActivity settings = next(SetActivity.class);
        click(settings, R.id.text_recover);
        DeleteActivity delete = next(DeleteActivity.class);
        idle(20);
        click(delete, R.id.btn_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int written = lock.commands().size();
        confirm(dialog, "secret2");
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        // The write count is unchanged, so the wrong password sent nothing to the lock.
        assertEquals(written, lock.commands().size());

        // The stub cannot tell the unbind write by its bytes or state, so it is told to take it as
        // 0a.
        lock.nextWriteIs("0a");
        confirm(dialog, "secret1");
        waitFor("unbound", delete::isFinishing);
        assertFalse(lock.isBound());
        assertTrue(cloud.locks("13800000151").isEmpty());
        assertTrue(new OrmliteBuletoothDao().queryAloneBuletooth("C0:FF:EE:00:15:01").isEmpty());
        assertTrue(screen.isFinishing() && settings.isFinishing());
    }
}
