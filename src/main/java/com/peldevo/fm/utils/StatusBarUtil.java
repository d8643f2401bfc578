/*
 * Static helpers that change the decor view's system UI flags, OR-ing bits in or masking them out
 * so flags set elsewhere survive.
 */
package com.peldevo.fm.utils;

import android.app.Activity;
import android.view.View;

public class StatusBarUtil {
    //隐藏底部导航栏
    public static void hideSystemNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // true 为黑色字体，false 为白色
    public static void setStatusBarDarkText(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the LIGHT_STATUS_BAR bit changes; other flags, such as a hidden navigation bar, are
        // kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
