/*
 * Drives the sign-in screen through each way in, WeChat, phone and Alipay, plus its privacy gate
 * and its declaration link. Every test opens the screen with the TO_PAY extra, so a finished
 * WeChat sign-in is expected to set a result code and lead on to PayActivity.
 */
package com.peldevo.fm.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;
import com.peldevo.fm.R;
import com.peldevo.fm.StandInTest;
import com.peldevo.fm.views.MessageEvent;
import com.peldevo.fm.wxapi.WeiXin;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import standin.FmServer;

public class LoginActivityTest extends StandInTest {
    /**
     * The checkbox is set after start, so each test chooses whether consent is given.
     */
    private LoginActivity open(boolean agreed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.TO_PAY_VALUE, LoginActivity.TO_PAY);
        LoginActivity login = start(LoginActivity.class, intent);
        login.cb_privacy.setChecked(agreed);
        return login;
    }

    @Test
    public void loginsWaitForThePrivacyConsent() {
        LoginActivity login = open(false);
        login.lineWechat.performClick();
        assertEquals("请您先同意隐私协议", toast());
        login.userLogin.performClick();
        assertEquals("请您先同意隐私协议", toast());
        // Nothing may have been launched while consent is missing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void declarationLinkOpensItsPage() throws Exception {
        LoginActivity login = open(false);
        Spanned declare = (Spanned) login.tv_declare.getText();
        // Characters 17 to 23 of the declaration hold the clickable span; clicking it asks for
        // WebActivity, which startNext then builds.
        declare.getSpans(17, 23, ClickableSpan.class)[0].onClick(login.tv_declare);
        WebActivity web = (WebActivity) startNext();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.app.example/privacy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void weChatLoginStoresTheUserAndGoesToPay() throws Exception {
        LoginActivity login = open(true);
        login.lineWechat.performClick();
        // startNext builds whichever activity the click asked for, and the test then waits until
        // the login screen closes.
        startNext();
        waitFor(login::isFinishing);
        assertEquals(153, shadowOf(login).getResultCode());
        assertEquals("微信用户", SPUtils.getInstance().getString("user_name"));
        int id = SPUtils.getInstance().getInt("user_id");
        // The stored login JSON must carry the same id as user_id, since PayHelper and UserUtils
        // read both.
        assertTrue(SPUtils.getInstance().getString("isLogin").contains("\"id\":" + id));
        // The PayActivity request may come after finishing, so the test waits until it is pending
        // before building it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.peldevo.fm.wxapi.PayActivity", startNext().getClass().getName());
    }

    @Test
    public void weChatErrorIsShown() throws Exception {
        LoginActivity login = open(true);
        // A code WeChatServer never issued makes the exchange fail; the server's error text must
        // appear as a toast while the screen stays open.
        WeiXin unknown = new WeiXin();
        unknown.setCode("not-issued");
        MessageEvent event = new MessageEvent();
        event.setMessage("wxentry");
        event.setObj(unknown);
        // Posting wxentry directly skips WXEntryActivity and the WeChat app.
        EventBus.getDefault().post(event);
        waitFor(() -> toast().equals("invalid code"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneLoginClosesTheLoginScreen() throws Exception {
        // Registers the account on FmServer, so only the matching password succeeds.
        FmServer.user("13900000000", "secret");
        LoginActivity login = open(true);
        login.userLogin.performClick();
        UserLoginActivity phone = (UserLoginActivity) startNext();
        phone.etPhone.setText("13900000000");
        phone.etPassword.setText("wrong");
        phone.findViewById(R.id.btn_login).performClick();
        // A wrong password leaves both screens open, so the same UserLoginActivity can try again.
        waitFor(() -> toast().equals("登录失败"));
        phone.etPassword.setText("secret");
        phone.findViewById(R.id.btn_login).performClick();
        // Success must close both screens, not only the phone one.
        waitFor(() -> login.isFinishing() && phone.isFinishing());
        assertTrue(SPUtils.getInstance().getInt("user_id") > 0);
    }

    @Test
    public void alipayRunsTheSdkAndLogsItsResult() throws Exception {
        LoginActivity login = open(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        login.findViewById(R.id.line_alipay).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // no Alipay app here: the SDK opens its own sign-in page for this app's request
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").contains("YOUR_ALIPAY_APP_ID"));
        // a second tap within 3 s is answered at once, and the app logs that answer
        login.findViewById(R.id.line_alipay).performClick();
        // Any log line containing 结果码 satisfies the check.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("结果码")));
    }
}
