/*
 * Singleton that posts RequestParams through xUtils and turns the response text into a Result with
 * Gson; submit is the same call as request. An answered request reaches onResult. A transport
 * error logs, toasts and calls onFailure, while an exception thrown by onResult itself is logged
 * and toasted without onFailure.
 */
package com.peldevo.fm.utils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.peldevo.fm.views.Result;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 请求服务器，结果在主线程交给 ResultHandler
 */
public class HttpHelper {
    private static final HttpHelper INSTANCE = new HttpHelper();

    public interface ResultHandler {
        void onResult(Result result) throws Exception;

        // 请求没有得到应答时调用
        default void onFailure() {
        }
    }

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    public RequestParams createParams(String url) {
        return new RequestParams(url);
    }

    public void submit(RequestParams params, ResultHandler handler) {
        request(params, handler);
    }

    public void request(RequestParams params, ResultHandler handler) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    handler.onResult(new Gson().fromJson(json, Result.class));
                } catch (Exception e) {
                    // isOnCallback true marks the error as raised by the handler, so onFailure is
                    // skipped for a request that did get an answer.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(ex);
                ToastUtils.showShort("网络错误");
                if (!isOnCallback) {
                    handler.onFailure();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
