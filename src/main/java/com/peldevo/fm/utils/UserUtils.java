/*
 * Reads back what sign-in stored in SPUtils: the user id, 0 when none was saved, and the raw login
 * JSON, plus a device description built from Build fields.
 */
package com.peldevo.fm.utils;

import android.os.Build;

import com.blankj.utilcode.util.SPUtils;

/**
 * 读取登录时保存的用户信息
 */
public class UserUtils {
    public static int getUserId() {
        return SPUtils.getInstance().getInt("user_id", 0);
    }

    public static String getLoginInfo() {
        return SPUtils.getInstance().getString("isLogin");
    }

    //设备信息
    public static String getExtraInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
