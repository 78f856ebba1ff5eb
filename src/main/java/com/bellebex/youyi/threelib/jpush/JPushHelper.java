/*
 * One shared instance receives the push service's results for tag, tag check, alias and mobile
 * number operations. It writes each result to the verbose log under one tag, prefixed by its kind;
 * the context is not used.
 */
package com.bellebex.youyi.threelib.jpush;

import android.content.Context;

import com.bellebex.youyi.common.uitls.Logger;

import cn.jpush.android.api.JPushMessage;

/**
 * Receives the results of push tag, alias and mobile number operations; the app only logs them.
 */
public class JPushHelper {
    private static final String TAG = "JIGUANG-JPush";
    private static final JPushHelper instance = new JPushHelper();

    /**
     * Private, so the eager instance from getInstance is the only one.
     */
    private JPushHelper() {
    }

    public static JPushHelper getInstance() {
        return instance;
    }

    public void handleTagResult(Context context, JPushMessage message) {
        Logger.logVerbose(TAG, "tag result: " + message);
    }

    public void handleCheckTagResult(Context context, JPushMessage message) {
        Logger.logVerbose(TAG, "check tag result: " + message);
    }

    public void handleAliasResult(Context context, JPushMessage message) {
        Logger.logVerbose(TAG, "alias result: " + message);
    }

    public void handleMobileNumberResult(Context context, JPushMessage message) {
        Logger.logVerbose(TAG, "mobile number result: " + message);
    }
}
