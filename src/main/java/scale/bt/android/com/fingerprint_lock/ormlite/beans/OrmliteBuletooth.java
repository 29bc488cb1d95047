/*
 * Maps one bound lock to a row of the ORMLite table btdev. Each row has a generated id and columns
 * for the MAC, the display name, the server's lock id, the bind time as text and a persisted flag.
 * The class has no getter for id or persisted.
 */
package scale.bt.android.com.fingerprint_lock.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One bound lock per row. OrmliteBuletoothDao deletes from "btdev" and queries "lockMac" by string.
 */
@DatabaseTable(tableName = "btdev")
public class OrmliteBuletooth implements Serializable {
    /**
     * ORMLite fills this in when the row is inserted, so a new object has 0 here until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Column names follow field names, so renaming this field also renames the column that the
     * string queries look up.
     */
    @DatabaseField
    private String lockMac;
    @DatabaseField
    private String lockName;
    @DatabaseField
    private int lockId;
    @DatabaseField
    private String bindTime;
    @DatabaseField
    private boolean persisted;

    /**
     * ORMLite needs a no-argument constructor to build objects from query rows.
     */
    public OrmliteBuletooth() {
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Override
    public String toString() {
        return "OrmliteBuletooth{id=" + id + ", lockMac='" + lockMac + "', lockName='" + lockName
                + "', lockId=" + lockId + ", bindTime='" + bindTime + "', persisted=" + persisted + "}";
    }
}
