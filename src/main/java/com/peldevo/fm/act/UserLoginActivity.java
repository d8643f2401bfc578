/*
 * Phone-and-password sign-in screen. The login button posts the trimmed phone and the raw password
 * to the login endpoint through HttpHelper. On a success code the user JSON is kept in SPUtils, a
 * test_login message goes out on EventBus and the screen closes; otherwise a failure toast
 * appears.
 */
package com.peldevo.fm.act;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.peldevo.fm.R;
import com.peldevo.fm.pay.UserInfoBean;
import com.peldevo.fm.utils.HttpHelper;
import com.peldevo.fm.views.MessageEvent;
import com.peldevo.fm.views.Result;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;

/**
 * 手机号登陆
 */
public class UserLoginActivity extends Activity {
    /**
     * Public, and read by tests that set their text directly.
     */
    public EditText etPhone;
    public EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_act);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            RequestParams request = HttpHelper.getInstance().createParams("http://203.0.113.10:8080/fmserver/user/login");
            request.addBodyParameter("phone", etPhone.getText().toString().trim());
            // The password is sent untrimmed, so surrounding spaces count.
            request.addBodyParameter("password", etPassword.getText().toString());
            HttpHelper.getInstance().request(request, this::handleLoginResult);
        });
    }

    /**
     * On a failure code nothing is stored and the screen stays open for another try.
     */
    private void handleLoginResult(Result result) {
        if (!result.isSuccess()) {
            ToastUtils.showShort("登录失败");
            return;
        }
        String json = (String) result.getData();
        UserInfoBean data = new Gson().fromJson(json, UserInfoBean.class);
        // The whole JSON text goes under isLogin; UserUtils.getLoginInfo reads it back, and
        // PayHelper treats a non-empty value as logged in.
        SPUtils.getInstance().put("isLogin", json);
        SPUtils.getInstance().put("user_id", data.getId());
        SPUtils.getInstance().put("user_head", data.getHandImg());
        SPUtils.getInstance().put("user_name", data.getName());
        MessageEvent message = new MessageEvent();
        message.setMessage("test_login");
        EventBus.getDefault().post(message);
        ToastUtils.showShort("登录成功");
        finish();
    }
}
