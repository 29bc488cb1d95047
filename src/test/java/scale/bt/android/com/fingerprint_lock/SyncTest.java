/*
 * Checks the background sync against local fingerprint rows. Rows added in state 0 after login are
 * sent to the cloud and marked 1, and the token-refresh broadcast yields a new token that the
 * cloud accepts. The second case works on the DAO alone, with no login.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;

import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteFingerprintDao;
import scale.bt.android.com.fingerprint_lock.service.SyncDataService;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;

/** The background sync uploads the fingerprints stored locally and refreshes the token. */
public class SyncTest extends CloudData {

    /** A fingerprint as BtConnectService stores it when the server did not take it. */
    private static OrmliteFingerprint stored(String id, String mac, int lockId) {
        // The last argument is the sync state the DAO queries by; rows made here start in state 0,
        // not yet uploaded.
        return new OrmliteFingerprint(0, id, mac, lockId, "", null, 1500000000L, 0);
    }

    @Test
    public void storedFingerprintsAreUploadedAndTheTokenRefreshed() throws Exception {
        user("13800000191");
        int lockId = lock("A1B2C3D4E691", null);
        login("13800000191", "secret1");
        OrmliteFingerprintDao dao = new OrmliteFingerprintDao();
        dao.fingerprintAdd(stored("0005", "A1:B2:C3:D4:E6:91", lockId));
        dao.fingerprintAdd(stored("0006", "A1:B2:C3:D4:E6:91", lockId));
        // The test makes no upload call of its own; the wait ends once no row is left in state 0.
        waitFor("upload", () -> dao.querySynoFingerprint(0).isEmpty());
        assertEquals(2, dao.querySynoFingerprint(1).size());
        JSONArray prints = call(SocOkHttpUtil.getLockPrintByPage(token, lockId, 1)).getJSONObject("dataObject").getJSONArray("data");
        assertEquals("0006", prints.getJSONObject(1).getString("printName"));

        String old = SocSharedPreUtil.getLoginToken(app);
        app.sendBroadcast(new Intent(SyncDataService.ACTION_REFRESH_TOKEN));
        // The broadcast must change the stored token, and the new token must work for getUserInfo.
        waitFor("new token", () -> !old.equals(SocSharedPreUtil.getLoginToken(app)));
        assertEquals(1, call(SocOkHttpUtil.getUserInfo(app, SocSharedPreUtil.getLoginToken(app))).getInt("codeId"));
    }

    @Test
    public void clearingOneLocksFingerprintsKeepsTheOthersAndSyncedRowsAreTold() throws Exception {
        // Opens a database by name, with no login.
        OrmliteDatabaseHandler.ormliteRegister(app, "soc_own_0.dp");
        OrmliteFingerprintDao dao = new OrmliteFingerprintDao();
        dao.fingerprintAdd(stored("0001", "A", 1));
        dao.fingerprintAdd(stored("0002", "A", 1));
        dao.fingerprintAdd(stored("0003", "B", 2));
        // Updating B's row moves it to state 1 and leaves A's two rows in state 0.
        dao.fingerprintUpdate(dao.queryAloneFingerprint("B").get(0));
        assertEquals(2, dao.querySynoFingerprint(0).size());
        assertEquals("0003", dao.querySynoFingerprint(1).get(0).getFingerprintId());
        assertTrue(dao.clearData("A"));
        assertEquals(1, dao.queryAllFingerprint().size());
        // Clearing a MAC that has no rows still reports true.
        assertTrue(dao.clearData("C"));
    }
}
