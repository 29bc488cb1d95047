/*
 * Describes one fingerprint of a lock: when it was added, its display name, a persisted flag, the
 * owner's user id, the lock id and the fingerprint id. Most fields are only set. Only the name,
 * lock id and print id can be read back, and toString prints just those three.
 */
package scale.bt.android.com.fingerprint_lock.bean;

import java.io.Serializable;

/**
 * 指纹信息, one fingerprint of a lock as the server lists it.
 */
public class ZhiwenInfo implements Serializable {
    private long addTime;
    private String printName;
    private boolean persisted;
    private String userId;
    private int lockId;
    private String printId;

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getPrintName() {
        return printName;
    }

    public void setPrintName(String printName) {
        this.printName = printName;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public String getPrintId() {
        return printId;
    }

    public void setPrintId(String printId) {
        this.printId = printId;
    }

    @Override
    public String toString() {
        return "ZhiwenInfo{lockId=" + lockId + ", printId='" + printId + "', printName='" + printName + "'}";
    }
}
