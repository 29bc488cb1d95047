/*
 * Holds the logged-in user's profile. The id, email and unionId have only getters, while phone,
 * nickname, avatar, address and description also have setters, so those can be changed on an
 * instance after it is read.
 */
package scale.bt.android.com.fingerprint_lock.bean;

import java.io.Serializable;

/**
 * 登录用户信息, read by Gson from the server's getUserInfo answer.
 */
public class UserInfo implements Serializable {
    /**
     * Gson matches fields to JSON keys by name, so renaming a field stops it from being filled
     * from the server's answer.
     */
    private int id;
    private String phoneNo;
    private String email;
    private String nickname;
    private String avatar;
    private String unionId;
    private String address;
    private String description;

    public int getId() {
        return id;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
