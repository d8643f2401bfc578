/*
 * Gson target for the user JSON returned at login; UserLoginActivity stores id, handImg and name
 * on their own. toString leaves out handImg and remark.
 */
package com.peldevo.fm.pay;

public class UserInfoBean {
    private int id;
    private String username;
    private String handImg;
    private String name;
    private String remark;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getHandImg() {
        return handImg;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        return "UserInfoBean{id=" + id + ", username='" + username + "', name='" + name + "'}";
    }
}
