/*
 * Carries the code from a WeChat sign-in response through EventBus.
 */
package com.peldevo.fm.wxapi;

public class WeiXin {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
