/*
 * Serializable holder for one bound lock record, so it can be passed between screens. The lock's
 * MAC address, bind time, id and persisted value are all plain strings with matching getters and
 * setters.
 */
package scale.bt.android.com.fingerprint_lock.bean;

import java.io.Serializable;

/**
 * 设备信息
 */

public class DeviceInfo implements Serializable {

    private String lockMac;
    private String bindTime;
    private String id;
    private String persisted;

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPersisted(String persisted) {
        this.persisted = persisted;
    }

    public String getPersisted() {
        return persisted;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getLockMac() {
        return lockMac;
    }
}
