/*
 * Wraps the shared OrmLite Dao for OrmliteBuletooth with calls that report failure through return
 * values instead of exceptions. The add methods return true only after an insert has run. Update
 * and delete start from true, so a null argument returns true with nothing done, and only a
 * missing Dao or a SQLException gives false. Queries return null when the Dao is missing or an
 * error occurs, and callers must tell that apart from an empty list.
 */
package scale.bt.android.com.fingerprint_lock.ormlite.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;

public class OrmliteBuletoothDao {
    private static final String TAG = "OrmliteBuletoothDao";
    private OrmliteDatabaseHandler databaseHandler;
    private Dao<OrmliteBuletooth,Integer> buletoothDaoOpe;

    /**
     * Needs OrmliteDatabaseHandler.ormliteRegister to have run first; otherwise getInstance
     * returns null and this line throws NullPointerException.
     */
    public OrmliteBuletoothDao() throws SQLException {
        this.databaseHandler = OrmliteDatabaseHandler.getInstance();
        buletoothDaoOpe = this.databaseHandler.getDao(OrmliteBuletooth.class);
    }

    public boolean buletoothAdd(OrmliteBuletooth buletooth) {
        boolean isAddSuccess = false;
        try {
            if (buletooth != null) {
                if (buletoothDaoOpe != null) {
                    buletoothDaoOpe.create(buletooth);
                    isAddSuccess = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAddSuccess;
    }
    public boolean buletoothBatchAdd(List<OrmliteBuletooth> buletooths) {
        boolean isAddSuccess = false;
        try {
            // A null or empty list returns false without touching the database.
            if (buletooths != null && buletooths.size() > 0) {
                if (buletoothDaoOpe != null) {
                    buletoothDaoOpe.create(buletooths);
                    isAddSuccess = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAddSuccess;
    }
    public boolean buletoothUpdate(OrmliteBuletooth buletooth) {
        boolean isUpdateSuccess = true;
        try {
            if (buletooth != null) {
                if (buletoothDaoOpe != null) {
                    buletoothDaoOpe.update(buletooth);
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
    public boolean buletoothDelete(OrmliteBuletooth buletooth) {
        boolean isDeleteSuccess = true;
        try {
            if (buletooth != null) {
                if (buletoothDaoOpe != null) {
                    buletoothDaoOpe.delete(buletooth);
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

    public boolean clearData() {
        boolean isDeleteSuccess = false;
        try {
            if (buletoothDaoOpe != null) {
                // Raw SQL that removes every row of the btdev table. True means the statement ran,
                // not that any rows existed, and any exception gives false.
                String sql="delete from btdev";
                buletoothDaoOpe.executeRaw(sql);
                isDeleteSuccess=true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return isDeleteSuccess;
    }
    public List<OrmliteBuletooth> queryAllBuletooth(){
        try {
            if (buletoothDaoOpe != null) {
                // Loads every row into memory at once.
                return buletoothDaoOpe.queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<OrmliteBuletooth> queryAloneBuletooth(String lockMac){
        try {
            if (buletoothDaoOpe != null) {
                // Filters on the column named lockMac and logs failures under the tag
                // BtConnectService.
                return buletoothDaoOpe.queryBuilder().where().eq("lockMac",lockMac).query();
            }
        } catch (SQLException e) {
            SocLogUtils.d("BtConnectService",e+"*****");
            e.printStackTrace();
        }
        return null;
    }
}
