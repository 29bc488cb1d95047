/*
 * Wraps the shared OrmLite Dao for OrmliteFingerprint and turns each SQLException into a false or
 * null result, in the same way for insert, update, delete and the three queries. Rows are selected
 * either by buleMac for one device or by isonLine, which fingerprintUpdate sets to 1 on each row
 * it writes. clearData builds on queryAloneFingerprint and fingerprintDelete, then checks its own
 * work with a second query.
 */
package scale.bt.android.com.fingerprint_lock.ormlite.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;

public class OrmliteFingerprintDao {
    private static final String TAG = "OrmliteFingerprintDao";
    private OrmliteDatabaseHandler databaseHandler;
    private Dao<OrmliteFingerprint,Integer> fingerprintDaoOpe;

    /**
     * Throws NullPointerException if OrmliteDatabaseHandler has not been registered, because
     * getInstance then returns null.
     */
    public OrmliteFingerprintDao() throws SQLException {
        this.databaseHandler = OrmliteDatabaseHandler.getInstance();
        fingerprintDaoOpe = this.databaseHandler.getDao(OrmliteFingerprint.class);
    }

    public boolean fingerprintAdd(OrmliteFingerprint fingerprint) {
        boolean isAddSuccess = false;
        try {
            if (fingerprint != null) {
                if (fingerprintDaoOpe != null) {
                    fingerprintDaoOpe.create(fingerprint);
                    isAddSuccess = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAddSuccess;
    }
    public boolean fingerprintBatchAdd(List<OrmliteFingerprint> fingerprint) {
        boolean isAddSuccess = false;
        try {
            // A null or empty list returns false; otherwise the whole list goes to Dao.create in
            // one call.
            if (fingerprint != null && fingerprint.size() > 0) {
                if (fingerprintDaoOpe != null) {
                    fingerprintDaoOpe.create(fingerprint);
                    isAddSuccess = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAddSuccess;
    }
    public boolean fingerprintUpdate(OrmliteFingerprint fingerprint) {
        // Starts as true, so a null argument returns true even though nothing is written.
        boolean isUpdateSuccess = true;
        try {
            if (fingerprint != null) {
                if (fingerprintDaoOpe != null) {
                    if (fingerprint != null){
                        // Changes the caller's object as well as the row, so after the call
                        // getIsonLine on the argument returns 1.
                        fingerprint.setIsonLine(1);
                    fingerprintDaoOpe.update(fingerprint);
                    }
                } else {
                    isUpdateSuccess = false;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            isUpdateSuccess = false;
        }
        return isUpdateSuccess;
    }
    public boolean fingerprintDelete(OrmliteFingerprint fingerprint) {
        boolean isDeleteSuccess = true;
        try {
            if (fingerprint != null) {
                if (fingerprintDaoOpe != null) {
                    // OrmLite deletes by the id field, so the argument must carry the stored id.
                    fingerprintDaoOpe.delete(fingerprint);
                } else {
                    isDeleteSuccess = false;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            isDeleteSuccess = false;
        }
        return isDeleteSuccess;
    }

    public boolean clearData(String mac) {
        boolean isSuccess = false;
        if (fingerprintDaoOpe != null) {
            // Example: three rows whose buleMac equals mac are deleted one by one. The second
            // query then finds 0 rows and the result is true, while a row whose delete failed
            // would remain and make the result false.
            List<OrmliteFingerprint> fingerprints = queryAloneFingerprint(mac);
            for (int i = 0; i < fingerprints.size(); i++) {
                fingerprintDelete(fingerprints.get(i));
            }
            if (queryAloneFingerprint(mac).size()==0){
                isSuccess = true;
            }
        }
        return isSuccess;
    }
    public List<OrmliteFingerprint> queryAllFingerprint(){
        try {
            if (fingerprintDaoOpe != null) {
                return fingerprintDaoOpe.queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<OrmliteFingerprint> queryAloneFingerprint(String btdev){
        try {
            if (fingerprintDaoOpe != null) {
                // Matches the buleMac column exactly, so only rows stored with that same string
                // are returned.
                return fingerprintDaoOpe.queryBuilder().where().eq("buleMac",btdev).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns rows with the given isonLine value, e.g. 1 for rows written through fingerprintUpdate.
     */
    public List<OrmliteFingerprint> querySynoFingerprint(int isonLine){
        try {
            if (fingerprintDaoOpe != null) {
                return fingerprintDaoOpe.queryBuilder().where().eq("isonLine",isonLine).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
