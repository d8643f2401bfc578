/*
 * Read-only model of a WeChat user profile holding openid, nickname, headimgurl, sex and unionid,
 * each exposed by a getter.
 */
package com.peldevo.fm.wxapi;

public class WeChatInfo {
    private String openid;
    private String nickname;
    private String headimgurl;
    private String sex;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getSex() {
        return sex;
    }

    public String getUnionid() {
        return unionid;
    }
}
