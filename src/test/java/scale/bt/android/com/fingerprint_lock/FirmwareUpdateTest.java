/*
 * Tests the firmware update offered from a connected lock's settings: the battery and version
 * checks that gate it, the download sent in 16-byte blocks, padding of the last block, a lock that
 * does not answer, and the update screen's handling of a lost connection. The settings helper
 * waits until OkHttp has no running calls and then idles briefly before text_ota is tapped.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Random;

import okhttp3.Dispatcher;
import scale.bt.android.com.fingerprint_lock.activity.ConnectActivity;
import scale.bt.android.com.fingerprint_lock.activity.OtaUpdateActivity;
import scale.bt.android.com.fingerprint_lock.activity.SetActivity;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import stub.lock.SmartLock;

/** A newer firmware is downloaded and sent to the connected lock block by block. */
public class FirmwareUpdateTest extends LockHost {

    /** Opens the lock's settings and waits until they have asked the server for its firmware. */
    private SetActivity settings(ConnectActivity screen) {
        click(screen, R.id.text_set);
        SetActivity settings = next(SetActivity.class);
        // OkHttpUtils' shared dispatcher; once no calls are running, the short idle lets the
        // answer's callback run on the main looper.
        Dispatcher http = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor("the firmware offered", () -> http.runningCallsCount() == 0);
        idle(20);
        return settings;
    }

    @Test
    public void newerFirmwareReachesTheLockPadded() throws Exception {
        SmartLock lock = lock("C0:FF:EE:00:16:01", true);
        ConnectActivity screen = connect(home("13800000161", "C0:FF:EE:00:16:01"), lock);
        // A seeded Random gives the same 330 bytes on every run.
        byte[] file = new byte[330];
        new Random(16).nextBytes(file);
        cloud.setFirmware("1.0.0", file);
        SetActivity settings = settings(screen);
        click(settings, R.id.text_ota);
        // Before any battery level is reported, the tap gives the set2 toast. At level 4 it gives
        // set3 and no dialog, since the offered 1.0.0 equals the lock's version.
        assertEquals(app.getString(R.string.set2), ShadowToast.getTextOfLatestToast());
        lock.battery(4);
        waitFor("the battery", () -> SocSharedPreUtil.getbledianliang(app) == 4);
        click(settings, R.id.text_ota);
        assertEquals(app.getString(R.string.set3), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // versions compare part by part as numbers: 1.0.10 is newer than 1.0.9
        SocSharedPreUtil.setBtSfVersion(app, "1.0.9");
        // Compared as text, 1.0.10 would sort below 1.0.9, so the dialog appearing shows the parts
        // are compared as numbers.
        cloud.setFirmware("1.0.10", file);
        click(settings(screen), R.id.text_ota);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OtaUpdateActivity ota = next(OtaUpdateActivity.class);
        // 21 blocks of 16 bytes: progress is told at block 20
        waitFor("progress", () -> "95%".equals(((TextView) ota.findViewById(R.id.progress)).getText().toString()));
        waitFor("success", () -> shows(ota, R.id.ota_status, R.string.ota_suf));
        // 330 bytes take 21 blocks of 16, which is 336 bytes, so bytes 330 to 335 of the lock's
        // image are 0xff.
        byte[] padded = Arrays.copyOf(file, 336);
        Arrays.fill(padded, 330, 336, (byte) 0xff);
        assertArrayEquals(padded, lock.image());
    }

    @Test
    public void aLockThatDoesNotAnswerTheUpdateFailsIt() throws Exception {
        SmartLock lock = lock("C0:FF:EE:00:16:02", true);
        ConnectActivity screen = connect(home("13800000162", "C0:FF:EE:00:16:02"), lock);
        lock.battery(4);
        waitFor("the battery", () -> SocSharedPreUtil.getbledianliang(app) == 4);
        cloud.setFirmware("1.0.1", new byte[64]);
        // The lock stays silent to the update, so the screen shows ota_def and the lock's image
        // stays empty.
        lock.answerOta(false);
        click(settings(screen), R.id.text_ota);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OtaUpdateActivity ota = next(OtaUpdateActivity.class);
        waitFor("failure", () -> shows(ota, R.id.ota_status, R.string.ota_def));
        assertEquals(0, lock.image().length);
    }

    @Test
    public void theUpdateScreenShowsALostConnection() {
        OtaUpdateActivity ota = launch(OtaUpdateActivity.class, new Intent(app, OtaUpdateActivity.class));
        // An online notice with value 0, sent under the app's lock-data permission, reports the
        // connection as lost.
        app.sendBroadcast(new Intent("ACTION_ONLINE_NOTICE").putExtra("online", 0), BtConnectService.PERMISSION_LOCK_DATA);
        idle(10);
        assertTrue(shows(ota, R.id.ota_status, R.string.ota_def));
    }
}
