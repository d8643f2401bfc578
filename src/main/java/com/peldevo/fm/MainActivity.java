/*
 * Launcher screen that puts FragmentHelpSleep into the content area on first creation and listens
 * on the default EventBus while it is alive. A query_vip message starts a membership check through
 * PayHelper, which stores the answer itself.
 */
package com.peldevo.fm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ObjectUtils;
import com.peldevo.fm.pay.PayHelper;
import com.peldevo.fm.station.FragmentHelpSleep;
import com.peldevo.fm.views.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 助眠列表
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // After a recreation the fragment manager restores the fragment on its own, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentHelpSleep()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //登录后刷新会员状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventQueryVip(MessageEvent msg) {
        if (ObjectUtils.equals(msg.getMessage(), "query_vip")) {
            // The callback is empty; isVIP itself saves the answer under is_vips.
            PayHelper.getInstance().isVIP(this, (isVip, result) -> {
            });
        }
    }
}
