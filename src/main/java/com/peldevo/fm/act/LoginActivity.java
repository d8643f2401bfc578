/*
 * Login screen offering WeChat, phone-number and Alipay sign-in; the WeChat and phone options are
 * gated on a privacy checkbox. WeChat login spans several calls. The button sends an authorization
 * request through the WeChat SDK, and the reply arrives as an EventBus MessageEvent tagged
 * "wxentry" that carries a code. onEventWeChatLogin trades that code for an access token, then for
 * the user profile, and wechatLogin posts the profile to the app server. handleLoginResult stores
 * the returned user in SPUtils, posts "query_vip", sets result 153 and closes the screen, going to
 * payment first if asked. The declaration text has two tappable spans that open the agreement
 * pages in WebActivity.
 */
package com.peldevo.fm.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.alipay.sdk.app.OpenAuthTask;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.peldevo.fm.pay.PayHelper;
import com.peldevo.fm.pay.UserInfoBean;
import com.peldevo.fm.utils.HttpHelper;
import com.peldevo.fm.utils.StatusBarUtil;
import com.peldevo.fm.utils.UserUtils;
import com.peldevo.fm.views.MessageEvent;
import com.peldevo.fm.views.Result;
import com.peldevo.fm.wxapi.WeChatInfo;
import com.peldevo.fm.wxapi.WeChatToken;
import com.peldevo.fm.wxapi.WeiXin;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.peldevo.fm.R;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends Activity {
    /**
     * Intent extra key telling the screen whether to continue to payment after a successful login.
     * TO_PAY and NO_PAY are its values, and NO_PAY is the default when the extra is absent.
     */
    public static String TO_PAY_VALUE = "TO_PAY_VALUE";
    public static int TO_PAY = 1;
    public static int NO_PAY = 0;
    public Activity activity = null;
    public ImageView lineWechat;
    public ImageView line_qq;
    public ImageView userLogin;
    public TextView tv_declare;
    public AppCompatCheckBox cb_privacy;
    /**
     * Request code read from the starting Intent, 0 when absent.
     */
    public int reqCode = 0;
    /**
     * WeChat API handle, created in onCreate and used by the WeChat button.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_act);
        StatusBarUtil.setStatusBarDarkText(this, true);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        lineWechat = findViewById(R.id.line_wechat);
        line_qq = findViewById(R.id.line_qq);
        tv_declare = findViewById(R.id.tv_declare);
        cb_privacy = findViewById(R.id.cb_privacy);
        userLogin = findViewById(R.id.user_login);
        ImageView line_alipay = findViewById(R.id.line_alipay);
        // This registration pairs with the unregister in onDestroy; the WeChat reply reaches
        // onEventWeChatLogin only while the activity is registered.
        EventBus.getDefault().register(this);
        BarUtils.transparentStatusBar(this);
        Intent intent = getIntent();
        reqCode = intent.getIntExtra("reqCode", 0);
        // The API is created and registered with the app id before any button can send a request
        // through it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        activity = this;
        //微信登陆
        lineWechat.setOnClickListener(this::onWeChatLoginClick);
        //手机号登陆
        userLogin.setOnClickListener(this::onUserLoginClick);
        //qq登陆
        line_qq.setOnClickListener(r ->{
        });
        //支付宝登陆
        line_alipay.setOnClickListener(r -> openAuthScheme(line_alipay));
        // Each span opens WebActivity with the page address in the "key_url" extra.
        ClickableSpan userAgreement = new ClickableSpan() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("key_url", "http://www.app.example/user.html");
                activity.startActivity(intent);
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("key_url", "http://www.app.example/privacy.html");
                startActivity(intent);
            }
        };

        builder.append("请勾选阅读并同意《用户服务协议》和《隐私政策》");
        // Offsets index the declaration string by character. 8 to 16 covers "《用户服务协议》", with
        // brackets at 8 and 15, and 17 to 23 covers "《隐私政策》", from 17 to 22. The end offsets are
        // exclusive, and changing the text means recomputing them.
        builder.setSpan(userAgreement, 8, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacy, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // links would draw but not respond.
        tv_declare.setMovementMethod(LinkMovementMethod.getInstance());
        tv_declare.setText(builder);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate, so the bus stops holding this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);

    }
    /**
     * 微信登陆
     */
    private void onWeChatLoginClick(View v) {
        // An unchecked privacy box shows a hint and sends nothing to WeChat.
        if (!cb_privacy.isChecked()) {
            ToastUtils.showShort("请您先同意隐私协议");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for profile access, which the later userinfo call depends
        // on.
        req.scope = "snsapi_userinfo";
        req.state = "test";
        api.sendReq(req);
    }

    /**
     * 手机号登陆
     */
    private void onUserLoginClick(View v) {
        if (!cb_privacy.isChecked()) {
            ToastUtils.showShort("请您先同意隐私协议");
            return;
        }
        // Phone login continues in UserLoginActivity while this screen stays in the back stack.
        startActivity(new Intent(this, UserLoginActivity.class));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWeChatLogin(MessageEvent msg) {
        String message = msg.getMessage();
        if (ObjectUtils.equals(message,"wxentry")){
            // For a "wxentry" message the payload is read as WeiXin, whose code is the one-time
            // authorization code returned by WeChat.
            WeiXin obj = (WeiXin) msg.getObj();
            String code = obj.getCode();
            // The token-exchange address is built by appending that code.
            String tokenAddress  = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+code+"&grant_type=authorization_code";
            RequestParams request = new RequestParams(tokenAddress);
            x.http().get(request, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        WeChatToken weChatToken = gson.fromJson(result, WeChatToken.class);
                        // A nonzero errcode means the exchange failed, so its errmsg is shown and
                        // the chain stops here.
                        if (weChatToken.getErrcode() != 0){
                            ToastUtils.showShort(weChatToken.getErrmsg());
                            return;}
                        String accessToken = weChatToken.getAccess_token();
                        String openid = weChatToken.getOpenid();
                        // The second step asks for the profile using the token and openid from the
                        // first.
                        String infoAddress = "https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openid;
                        RequestParams request = new RequestParams(infoAddress);
                        x.http().get(request, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    // Reuses the Gson instance created in the outer callback.
                                    WeChatInfo weChatInfo = gson.fromJson(result, WeChatInfo.class);
                                    // A profile without an openid counts as a failed login, since
                                    // the openid becomes the server username below.
                                    if (!ObjectUtils.isNotEmpty(weChatInfo.getOpenid())) {
                                        ToastUtils.showShort("登录失败");
                                        return;
                                    }
                                    wechatLogin(weChatInfo);
                                } catch (Exception e) {
                                    ToastUtils.showShort("连接异常");
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ToastUtils.showShort("网络错误");
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } catch (Exception e) {
                        // A parse failure in either step shows a connection error and ends the
                        // chain.
                        ToastUtils.showShort("连接异常");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort("网络错误");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }else if (ObjectUtils.equals(message, "test_login")){
            // A "test_login" message closes the screen without further handling.
            finish();
        }
    }

    /**
     * Maps WeChat profile fields to the server form. The openid goes into username, the head image
     * address into handImg, the nickname into name, sex into remark, the unionid into password,
     * and UserUtils.getExtraInfo() into remark1.
     */
    private void wechatLogin(WeChatInfo weChatInfo){
        RequestParams request = new RequestParams("http://203.0.113.10:8080/fmserver/user/wechatlogin");
        request.addBodyParameter("username",weChatInfo.getOpenid());
        request.addBodyParameter("handImg",weChatInfo.getHeadimgurl());
        request.addBodyParameter("name",weChatInfo.getNickname());
        request.addBodyParameter("remark",weChatInfo.getSex());
        request.addBodyParameter("password",weChatInfo.getUnionid());
        request.addBodyParameter("remark1",UserUtils.getExtraInfo());
        // The server response is handled by handleLoginResult.
        HttpHelper.getInstance().request(request, this::handleLoginResult);
    }

    private void handleLoginResult(Result result) throws Exception {
        if (result.isSuccess()) {
            //获取用户信息
            Gson gson = new Gson();
            // The response data is a JSON string parsed into UserInfoBean.
            UserInfoBean data = gson.fromJson((String) result.getData(), UserInfoBean.class);
            LogUtils.d("Wechatlogin: " + data);
            if (ObjectUtils.isNotEmpty(data)) {
                // The whole user is stored as JSON under "isLogin", with id, head image and name
                // also stored under separate keys.
                SPUtils.getInstance().put("isLogin", gson.toJson(data));
                SPUtils.getInstance().put("user_id", data.getId());
                SPUtils.getInstance().put("user_head", data.getHandImg());
                SPUtils.getInstance().put("user_name", data.getName());
                // Here the key is the username itself and the value is the remark.
                SPUtils.getInstance().put(data.getUsername(), data.getRemark());
                MessageEvent message = new MessageEvent();
                message.setMessage("query_vip");
                EventBus.getDefault().post(message);
                ToastUtils.showShort("登录成功");
            }
            // Result 153 is set whenever the server reports success, even if the parsed user was
            // empty, and the screen then finishes.
            setResult(153); //返回数值
            //跳转 支付
            int toPay = getIntent().getIntExtra(TO_PAY_VALUE, NO_PAY);
            if (toPay == TO_PAY) {
                // When the caller passed TO_PAY, PayHelper is called with an empty callback before
                // the screen closes.
                PayHelper.getInstance().isThrough(this, () -> {});
            }
            finish();
        } else {
            // On failure only a toast is shown and the screen stays open.
            ToastUtils.showShort("登录失败");
        }
    }
    //支付宝登陆
    public void openAuthScheme(View view) {
        // Passes the Alipay auth address to OpenAuthTask in the "url" entry; the callback only
        // logs the result code, message and data.
        Map<String, String> authInfoMap = new HashMap<>();

        authInfoMap.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init");
        // 防止alipayAuth对象持有context导致内存泄漏
        WeakReference<Context> context = new WeakReference<Context>(this);
        OpenAuthTask alipayAuth = new OpenAuthTask(this);
        alipayAuth.execute("alipayauthsdkYOUR_ALIPAY_APP_ID", OpenAuthTask.BizType.AccountAuth, authInfoMap, (resultCode, resultMsg, resultData) -> {
            // If the activity has already been collected, the callback returns without logging.
            if (context.get() == null) {
                return;
            }
            String resultInfo = String.format("结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, resultMsg, bundleToString(resultData));
            LogUtils.d(resultInfo);
        }, true);
    }

    /**
     * Example: a bundle holding "a"=1 and "b"="x" gives "a=>1\nb=>x\n", in keySet order. An empty
     * bundle gives "", and null gives "null".
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (String key : bundle.keySet()) {
            builder.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return builder.toString();

    }
}
