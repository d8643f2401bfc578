/*
 * Membership screen made of a single title TextView; PayHelper.isThrough opens it for non-members.
 */
package com.peldevo.fm.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 开通会员
 */
public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("开通会员");
        setContentView(title);
    }
}
