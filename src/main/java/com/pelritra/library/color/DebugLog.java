/*
 * Wraps Log.d behind an on/off check; isEnabled returns false, so log writes nothing.
 */
package com.pelritra.library.color;

import android.util.Log;

public class DebugLog {
    public static void log(String tag, String content) {
        if (!isEnabled()) return;

        Log.d(tag, content);
    }

    public static boolean isEnabled(){
        return false;
    }
}
