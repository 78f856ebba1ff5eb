package com.bellebex.youyi.common.uitls;

/**
 * Drops a repeated tap on the same view.
 */
public class ClickUtils {
    private static final long INTERVAL = 800;
    private static int lastViewId;
    private static long lastClickTime;

    /**
     * true when the same view was tapped less than INTERVAL ms ago; the caller then ignores the tap.
     */
    public static boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        // A tap on another view is never fast, and neither is the very first tap, because
        // lastClickTime starts at 0.
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL;
        // Stored even when the tap is dropped, so tapping the same view every 500 ms keeps being
        // dropped.
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }

}
