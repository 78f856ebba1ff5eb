/*
 * A thin wrapper that passes debug and error messages to android.util.Log unchanged.
 */
package cn.welvarex.liveness.util;

import android.util.Log;

public class LFLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
