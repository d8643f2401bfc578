/*
 * EventBus payload: a string tag such as query_vip, test_login or wxentry, plus an optional
 * object, for example a WeiXin carrying a code.
 */
package com.peldevo.fm.views;

public class MessageEvent {
    private String message;
    private Object obj;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
