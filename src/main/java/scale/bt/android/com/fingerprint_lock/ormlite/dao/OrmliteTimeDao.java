/*
 * Wraps the shared OrmLite Dao for OrmliteTime with add, batch add, update, delete and query calls
 * that catch SQLException and report it through the result. Construction depends on
 * OrmliteDatabaseHandler being registered first, since the Dao comes from its getInstance. Adds
 * start false and become true after the insert. Update and delete start true and turn false on a
 * missing Dao or an error, and queries return null on failure.
 */
package scale.bt.android.com.fingerprint_lock.ormlite.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteTime;

public class OrmliteTimeDao {
    private static final String TAG = "OrmliteTimeDao";
    private OrmliteDatabaseHandler databaseHandler;
    private Dao<OrmliteTime,Integer> timeDaoOpe;

    public OrmliteTimeDao() throws SQLException {
        this.databaseHandler = OrmliteDatabaseHandler.getInstance();
        timeDaoOpe = this.databaseHandler.getDao(OrmliteTime.class);
    }

    public boolean timeAdd(OrmliteTime time) {
        boolean isAddSuccess = false;
        try {
            if (time != null) {
                if (timeDaoOpe != null) {
                    timeDaoOpe.create(time);
                    isAddSuccess = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAddSuccess;
    }
    public boolean timeBatchAdd(List<OrmliteTime> time) {
        boolean isAddSuccess = false;
        try {
            // Inserts the whole list in one Dao.create call; a null or empty list returns false.
            if (time != null && time.size() > 0) {
                if (timeDaoOpe != null) {
                    timeDaoOpe.create(time);
                    isAddSuccess = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAddSuccess;
    }
    public boolean timeUpdate(OrmliteTime time) {
        // A null time skips the write but still returns true.
        boolean isUpdateSuccess = true;
        try {
            if (time != null) {
                if (timeDaoOpe != null) {
                    timeDaoOpe.update(time);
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
    public boolean timeDelete(OrmliteTime time) {
        boolean isDeleteSuccess = true;
        try {
            if (time != null) {
                if (timeDaoOpe != null) {
                    // Removes the row whose id matches the id of time.
                    timeDaoOpe.delete(time);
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
    public List<OrmliteTime> queryAllTime(){
        try {
            if (timeDaoOpe != null) {
                return timeDaoOpe.queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the rows whose buleMac column equals btdev, or null if the query throws.
     */
    public List<OrmliteTime> queryAloneTime(String btdev){
        try {
            if (timeDaoOpe != null) {
                return timeDaoOpe.queryBuilder().where().eq("buleMac",btdev).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
