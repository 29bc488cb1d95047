/*
 * Holds an employee's numeric id and username, which can only be read through getters.
 */
package scale.bt.android.com.fingerprint_lock.bean;

import java.io.Serializable;

/**
 * 员工信息
 */
public class EmployeeInfo implements Serializable {
    private int employeeId;
    private String username;

    public int getEmployeeId() {
        return employeeId;
    }

    public String getUsername() {
        return username;
    }
}
