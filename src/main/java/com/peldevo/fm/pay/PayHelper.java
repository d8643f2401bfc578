/*
 * Singleton that asks the server whether the signed-in user is a member and routes on the answer.
 * isVIP answers false at once when no login JSON is stored, otherwise posts the user id and
 * reports the parsed flag; isThrough builds on it to run the caller's action or open PayActivity.
 */
package com.peldevo.fm.pay;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.peldevo.fm.utils.HttpHelper;
import com.peldevo.fm.utils.UserUtils;
import com.peldevo.fm.views.Result;
import com.peldevo.fm.wxapi.PayActivity;

import org.xutils.http.RequestParams;

/**
 * 会员状态
 */
public class PayHelper {
    private static final PayHelper INSTANCE = new PayHelper();

    public interface VipCallback {
        void onVip(boolean isVip, Result result);
    }

    public static PayHelper getInstance() {
        return INSTANCE;
    }

    // 向服务器查询当前用户是否会员，结果存入 is_vips；未登录的不是会员
    public void isVIP(Activity activity, VipCallback callback) {
        if (ObjectUtils.isEmpty(UserUtils.getLoginInfo())) {
            // The result is null here, so callbacks must not rely on one, and is_vips keeps its
            // old value.
            callback.onVip(false, null);
            return;
        }
        RequestParams params = HttpHelper.getInstance().createParams("http://203.0.113.10:8080/fmserver/user/isvip");
        params.addBodyParameter("uid", UserUtils.getUserId());
        HttpHelper.getInstance().request(params, result -> {
            // getData gives JSON text, so a JSON boolean true becomes "true" and parses to true; a
            // failure code, null data or any other text gives false.
            boolean vip = result.isSuccess() && Boolean.parseBoolean((String) result.getData());
            SPUtils.getInstance().put("is_vips", vip);
            callback.onVip(vip, result);
        });
    }

    // 会员直接继续，否则去开通会员
    public void isThrough(Activity activity, Runnable callback) {
        isVIP(activity, (isVip, result) -> {
            if (isVip) {
                callback.run();
            } else {
                activity.startActivity(new Intent(activity, PayActivity.class));
            }
        });
    }
}
