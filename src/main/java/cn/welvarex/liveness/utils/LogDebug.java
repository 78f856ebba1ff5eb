/*
 * Gates Android debug and error logging behind one static switch, so every call through these
 * methods is silent once setDebug(false) clears it.
 */
package cn.welvarex.liveness.utils;

import android.util.Log;

public class LogDebug {

    public static boolean isDebug = true;

    public static void d(String msg) {
        // Single-argument calls all log under one fixed tag.
        d("LFLivenessDetectorA", msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }


    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

}
