/*
 * Maps one bound fingerprint to a row of the OrmliteFingerprint table: each DatabaseField becomes
 * a column, and id is a key the database generates on insert. buleMac is the column
 * OrmliteFingerprintDao filters on when it queries or clears rows by device, and isonLine is the
 * column it uses to pick out rows written by an update. Every field is read and written through a
 * plain getter and setter.
 */
package scale.bt.android.com.fingerprint_lock.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "OrmliteFingerprint")
public class OrmliteFingerprint implements Serializable {
    /**
     * Generated on insert. OrmLite's update and delete find the row by this value, so it must hold
     * the stored key before either call.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String fingerprintId;
    @DatabaseField
    private String buleMac;
    @DatabaseField
    private int lockId;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String httpType;
    @DatabaseField
    private long bindTime;
    /**
     * OrmliteFingerprintDao.fingerprintUpdate sets this to 1 before every update, and
     * querySynoFingerprint filters on it.
     */
    @DatabaseField
    private int isonLine;

    /**
     * OrmLite uses this no-argument constructor to build objects for rows returned by queries.
     */
    public OrmliteFingerprint() {
    }

    /**
     * Sets every column, including id and isonLine; pass the stored id when the object is meant
     * for update or delete.
     */
    public OrmliteFingerprint(int id, String fingerprintId,String buleMac, int lockId, String nickName,String httpType,long bindTime,int isonLine) {
        this.id = id;
        this.fingerprintId=fingerprintId;
        this.buleMac=buleMac;
        this.lockId=lockId;
        this.nickName=nickName;
        this.httpType=httpType;
        this.bindTime=bindTime;
        this.isonLine=isonLine;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsonLine() {
        return isonLine;
    }

    public void setIsonLine(int isonLine) {
        this.isonLine = isonLine;
    }

    public String getFingerprintId() {
        return fingerprintId;
    }

    public void setFingerprintId(String fingerprintId) {
        this.fingerprintId = fingerprintId;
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHttpType() {
        return httpType;
    }

    public void setHttpType(String httpType) {
        this.httpType = httpType;
    }

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    /**
     * Quotes isonLine and bindTime like the text fields even though both are numbers, giving
     * output such as isonLine='1'.
     */
    @Override
    public String toString() {
        return "OrmliteFingerprint{" +
                "id=" + id +
                ", fingerprintId='" + fingerprintId + '\'' +
                ", buleMac='" + buleMac + '\'' +
                ", lockId=" + lockId +
                ", nickName='" + nickName + '\'' +
                ", httpType='" + httpType + '\'' +
                ", isonLine='" + isonLine + '\'' +
                ", bindTime='" + bindTime + '\'' +
                '}';
    }
}
