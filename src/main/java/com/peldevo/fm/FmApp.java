/*
 * Application entry that initialises both utility libraries once per process, before any activity
 * runs, so their later calls have a context.
 */
package com.peldevo.fm;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import org.xutils.x;

public class FmApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // SPUtils、ToastUtils 与 x.http() 需要先初始化
        Utils.init(this);
        x.Ext.init(this);
    }
}
