/*
 * Maps one record to a row of the OrmliteTime table, tying an openTime and a colseTime to a
 * buleMac, a lockId and a fingerprintId. The database generates id on insert, and OrmliteTimeDao
 * selects rows by buleMac.
 */
package scale.bt.android.com.fingerprint_lock.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "OrmliteTime")
public class OrmliteTime implements Serializable {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Held as a long while colseTime is a String, so the two values are stored in columns of
     * different types.
     */
    @DatabaseField
    private long openTime;
    @DatabaseField
    private String buleMac;
    @DatabaseField
    private int lockId;
    @DatabaseField
    private String fingerprintId;
    @DatabaseField
    private String colseTime;

    /**
     * OrmLite needs this constructor to build objects for rows returned by queries.
     */
    public OrmliteTime() {
    }

    public OrmliteTime(int id, long openTime,String buleMac, int lockId, String fingerprintId,String colseTime) {
        this.id = id;
        this.openTime=openTime;
        this.buleMac=buleMac;
        this.lockId=lockId;
        this.fingerprintId=fingerprintId;
        this.colseTime=colseTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public String getBuleMac() {
        return buleMac;
    }

    public void setBuleMac(String buleMac) {
        this.buleMac = buleMac;
    }

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public String getFingerprintId() {
        return fingerprintId;
    }

    public void setFingerprintId(String fingerprintId) {
        this.fingerprintId = fingerprintId;
    }

    public String getColseTime() {
        return colseTime;
    }

    public void setColseTime(String colseTime) {
        this.colseTime = colseTime;
    }
}
