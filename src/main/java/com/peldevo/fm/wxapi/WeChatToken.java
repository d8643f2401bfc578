/*
 * Read-only holder of errcode, errmsg, access_token and openid; errcode stays 0 when nothing sets
 * it.
 */
package com.peldevo.fm.wxapi;

public class WeChatToken {
    private int errcode;
    private String errmsg;
    private String access_token;
    private String openid;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
