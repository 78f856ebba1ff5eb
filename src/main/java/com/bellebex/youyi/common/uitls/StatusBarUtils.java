/*
 * Switches the status bar icons between dark and light by setting or clearing one system UI flag
 * on the window's decor view.
 */
package com.bellebex.youyi.common.uitls;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具
 */
public class StatusBarUtils {

    /**
     * Dark status bar icons for a light background (light), or light icons.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // The light status bar flag exists from API 23; on older versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
