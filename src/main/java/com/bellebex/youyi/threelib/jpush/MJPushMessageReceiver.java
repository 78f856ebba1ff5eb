/*
 * Receives the results of JPush tag, tag-check, alias and mobile-number operations. It forwards
 * each one to the matching handler on the JPushHelper singleton, then calls the inherited JPush
 * handling.
 */
package com.bellebex.youyi.threelib.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * desc ：极光推送回调
 */

public class MJPushMessageReceiver extends JPushMessageReceiver {
    /**
     * tag 操作返回
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The helper always sees the result first, before the superclass method runs with the same
        // context and message.
        JPushHelper.getInstance().handleTagResult(context,jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushHelper.getInstance().handleCheckTagResult(context,jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushHelper.getInstance().handleAliasResult(context,jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushHelper.getInstance().handleMobileNumberResult(context,jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
