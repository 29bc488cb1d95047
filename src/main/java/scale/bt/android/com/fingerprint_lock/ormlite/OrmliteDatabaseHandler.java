/*
 * Keeps one OrmLite SQLite helper for the whole process. ormliteRegister builds it once from a
 * context and a database name, and getInstance hands that same object to the DAO wrappers, so
 * registration must come before any wrapper is constructed. When the database file is first
 * created, onCreate makes the fingerprint, time and bluetooth tables. getDao caches one Dao per
 * entity class so that every wrapper shares it, and close empties that cache after closing the
 * helper.
 */
package scale.bt.android.com.fingerprint_lock.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteTime;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;

public class OrmliteDatabaseHandler extends OrmLiteSqliteOpenHelper{
    private static final String TAG = "OrmliteDatabaseHandler";

    /**
     * Passed to the platform helper as the schema version. Raising it makes the platform call
     * onUpgrade, which here only logs, so existing tables keep their columns.
     */
    private static final int VERSION = 1;
    /**
     * Keyed by the entity's simple class name, filled by getDao and emptied by close.
     */
    private Map<String,Dao> daos=new HashMap<String,Dao>();

    private static OrmliteDatabaseHandler instance;

    private OrmliteDatabaseHandler(Context context, String name) {
        super(context, name, null, VERSION);
    }

    /**
     * Only the first call builds the helper; later calls return it and ignore their context and
     * name.
     */
    public synchronized static OrmliteDatabaseHandler ormliteRegister(Context context,String name) {
        if (instance == null) {
            SocLogUtils.d(TAG, "Database ormliteRegister ");
            synchronized (OrmliteDatabaseHandler.class) {
                if (instance == null) {
                    instance = new OrmliteDatabaseHandler(context,name);
                }
            }
        }
        return instance;
    }

    /**
     * Null until ormliteRegister has run, and null again after ormliteUnRegister.
     */
    public synchronized static OrmliteDatabaseHandler getInstance() {
        return instance;
    }
    /**
     * Drops only the static reference and does not close the helper, so the next ormliteRegister
     * builds a new one.
     */
    public synchronized void ormliteUnRegister() {
        SocLogUtils.d(TAG, "Database ormliteUnRegister ");
        if (instance != null) {
            synchronized (OrmliteDatabaseHandler.class) {
                if (instance != null) {
                    instance = null;
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            SocLogUtils.d(TAG, "database onCreate now ....");
            // A SQLException from any createTable is printed and ends the try block, so the tables
            // after the failing one are not created.
            TableUtils.createTable(connectionSource,OrmliteFingerprint.class);
            TableUtils.createTable(connectionSource,OrmliteTime.class);
            TableUtils.createTable(connectionSource,OrmliteBuletooth.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        SocLogUtils.d(TAG, "database onUpgrade now ....");
    }

    @Override
    public synchronized Dao getDao(Class aClass) throws SQLException {
        Dao dao = null;

        String className = aClass.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        // On a cache miss the Dao comes from OrmLite and is stored, so a second call with the same
        // class returns the stored object.
        if (dao == null) {
            dao = super.getDao(aClass);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        SocLogUtils.d(TAG, "Database close ");
        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
        daos.clear();

    }
}
