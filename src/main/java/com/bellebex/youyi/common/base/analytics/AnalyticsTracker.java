/*
 * Static helpers that report user activity to JAnalytics: page starts and ends, login and
 * registration results, counted events and purchase-style money events. Each method builds one SDK
 * event object, fills it from its arguments, and sends it with the application instance from
 * ChanJetApplication.getInstance() as the context, so the application must already exist when any
 * method runs. No method reads or changes shared state, so calls are independent of one another.
 * Receipt and payment amounts are turned from cents through PayUtils.centsToYuan before they are
 * recorded; withdrawal amounts are recorded as given.
 */
package com.bellebex.youyi.common.base.analytics;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.Currency;
import cn.jiguang.analytics.android.api.Event;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.analytics.android.api.LoginEvent;
import cn.jiguang.analytics.android.api.PurchaseEvent;
import cn.jiguang.analytics.android.api.RegisterEvent;

import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.uitls.PayUtils;

public class AnalyticsTracker {
    private static int initialValue = 1;


    /**
     * 页面统计
     * @param pageName 页面名字
     */
    public static void trackPageStart(String pageName) {
        // Call it together with trackPageEnd using the same pageName so the SDK can pair the start
        // and end of one page visit.
        JAnalyticsInterface.onPageStart(ChanJetApplication.getInstance(), pageName);
    }

    /**
     * 页面统计
     * @param pageName    页面名字
     */
    public static void trackPageEnd(String pageName) {
        JAnalyticsInterface.onPageEnd(ChanJetApplication.getInstance(), pageName);
    }

    /**
     * 登录事件
     */
    public static void trackLogin(String loginMethod, boolean loginSuccess) {
        LoginEvent event = new LoginEvent().setLoginMethod(loginMethod).setLoginSuccess(loginSuccess);
        JAnalyticsInterface.onEvent(ChanJetApplication.getInstance(), event);
    }

    public static void trackLoginError(String loginMethod, boolean loginSuccess,String errorMsg) {
        // Same login fields as trackLogin, with errorMsg added as the extra key "errormsg"; the
        // variable has type Event because addKeyValue is called on it separately.
        Event event = new LoginEvent().setLoginMethod(loginMethod).setLoginSuccess(loginSuccess);
        event.addKeyValue("errormsg",errorMsg);
        JAnalyticsInterface.onEvent(ChanJetApplication.getInstance(), event);
    }

    /***
     * 注册事件
     */
    public static void trackRegister(String registerMethod, boolean registerSuccess) {
        RegisterEvent event = new RegisterEvent().setRegisterMethod(registerMethod).setRegisterSuccess(registerSuccess);
        JAnalyticsInterface.onEvent(ChanJetApplication.getInstance(), event);
    }


    public static void trackCountEvent(String eventId, String errorMsg) {
        // A count event carries only its id plus the "errormsg" key, so errorMsg is sent even when
        // the caller passes null or an empty text.
        Event event = new CountEvent()
                .setEventId(eventId);// 事件id
        event.addKeyValue("errormsg",errorMsg);
        JAnalyticsInterface.onEvent(ChanJetApplication.getInstance(), event);
    }



    public static void trackReceipt(String goodsId,double amount,boolean success,String errorMsg) {
        // The double is made into text by concatenation before conversion, e.g. 1250.0 becomes
        // "1250.0" and is then passed to centsToYuan; the goods name repeats goodsId, the count is
        // always 1 and the goods type "收付款" sets receipts apart from payments.
        Event event = new PurchaseEvent()
                .setPurchaseGoodsid(goodsId)
                .setPurchaseGoodsname(goodsId)
                .setPurchasePrice(PayUtils.centsToYuan(amount+""))
                .setPurchaseSuccess(success)
                .setPurchaseCurrency(Currency.CNY)
                .setPurchaseGoodstype("收付款")
                .setPurchaseGoodsCount(1)
                .addKeyValue("errormsg", errorMsg);
        JAnalyticsInterface.onEvent(ChanJetApplication.getInstance(), event);
    }


    /**
     * A payment by the merchant's payment code; like trackReceipt the amount comes in cents.
     */
    public static void onPayResult(String goodsId,double amount,boolean success,String errorMsg) {
        // Built exactly like trackReceipt, including the cents-to-yuan conversion, except that the
        // goods type is "付款", which is the only field that tells the two events apart.
        Event event = new PurchaseEvent()
                .setPurchaseGoodsid(goodsId)
                .setPurchaseGoodsname(goodsId)
                .setPurchasePrice(PayUtils.centsToYuan(amount+""))
                .setPurchaseSuccess(success)
                .setPurchaseCurrency(Currency.CNY)
                .setPurchaseGoodstype("付款")
                .setPurchaseGoodsCount(1)
                .addKeyValue("errormsg", errorMsg);
        JAnalyticsInterface.onEvent(ChanJetApplication.getInstance(), event);
    }


    public static void trackWithdrawal(String goodsId,double amount,boolean success,String errorMsg) {
        // Unlike the receipt and payment events, amount goes straight into the price with no
        // centsToYuan step, so callers must pass it already in the unit the price should be
        // recorded in; the goods type is "提现卡".
        Event event = new PurchaseEvent()
                .setPurchaseGoodsid(goodsId)
                .setPurchaseGoodsname(goodsId)
                .setPurchasePrice(amount)
                .setPurchaseSuccess(success)
                .setPurchaseCurrency(Currency.CNY)
                .setPurchaseGoodstype("提现卡")
                .setPurchaseGoodsCount(1)
                .addKeyValue("errormsg", errorMsg);
        JAnalyticsInterface.onEvent(ChanJetApplication.getInstance(), event);
    }






}
