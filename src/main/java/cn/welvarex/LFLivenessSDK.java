/*
 * Lazily creates one shared instance that stores the Context passed to its first creation in a
 * public static field, and switches debug logging on or off through a flag in LogDebug.
 */
package cn.welvarex;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.welvarex.liveness.utils.LogDebug;

public class LFLivenessSDK {

    @SuppressLint("StaticFieldLeak")
    private static volatile LFLivenessSDK mInstance = null;
    public static Context mContext;

    public static String SDK_VERSION = "5.3.1";

    private LFLivenessSDK(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking on the volatile field means only the first caller's context is
     * stored; later calls return the same instance and ignore their argument.
     */
    public static LFLivenessSDK getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LFLivenessSDK.class) {
                if (mInstance == null) {
                    mInstance = new LFLivenessSDK(context);
                }
            }
        }

        return mInstance;
    }

    /**
     *  开启debug模式
     * @param isDebug true 开启debug
     */
    public void DEBUG(boolean isDebug) {
        LogDebug.isDebug = isDebug;
    }
}
