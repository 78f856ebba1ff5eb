/*
 * Caches the display's pixel width and height in static fields. Both read 0 until initialize runs,
 * and FaceScanner.frameRect then falls back to a centered box.
 */
package cn.welvarex.liveness.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，检测页面创建时初始化。
 */
public class LFScreenUtils {
    private static int screenWidth;
    private static int screenHeight;

    public static void initialize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // The sizes are read only once, so they describe the display as it was at the time of this
        // call until initialize runs again.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
