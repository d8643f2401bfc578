/*
 * Receives WeChat SDK callbacks: handleIntent passes the launch Intent to the SDK, which reports
 * back through onReq or onResp. A successful sign-in response has its code wrapped in a WeiXin and
 * posted on EventBus as wxentry; every response, success or not, closes the screen.
 */
package com.peldevo.fm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.peldevo.fm.views.MessageEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信授权的回调，把 code 交给 LoginActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types and any error code post nothing, so listeners hear nothing back.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeiXin weiXin = new WeiXin();
            weiXin.setCode(((SendAuth.Resp) resp).code);
            MessageEvent message = new MessageEvent();
            message.setMessage("wxentry");
            message.setObj(weiXin);
            EventBus.getDefault().post(message);
        }
        finish();
    }
}
