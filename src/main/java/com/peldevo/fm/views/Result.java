/*
 * Gson model of a server reply; isSuccess holds only for code 200, and a missing data element
 * reads as null.
 */
package com.peldevo.fm.views;

import com.google.gson.JsonElement;

/**
 * 服务器的应答：code 和 data
 */
public class Result {
    private int code;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    // data 以 JSON 文本返回，由调用方解析
    public Object getData() {
        return data == null ? null : data.toString();
    }
}
