// Stand-in for the customer-service SDK's OkHttpUtils (not served by a registry): only
// runOnUiThread, which runs the task on the main thread.
package com.sobot.chat.core.http;

import android.os.Handler;
import android.os.Looper;

public class OkHttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable task) {
        MAIN.post(task);
    }
}
