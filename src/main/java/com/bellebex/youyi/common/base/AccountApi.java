package com.bellebex.youyi.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MerchantDetail;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests that several screens share. Each one calls back on the main thread, and only
 * when the server answers with the success code (queryUserAddress hands on every reply).
 */
public class AccountApi {
    /**
     * Built eagerly. It holds no state, so one instance serves every screen.
     */
    private static final AccountApi instance = new AccountApi();

    public interface DataCallback<T> {
        void onSuccess(T data);
    }

    private AccountApi() {
    }

    public static AccountApi getInstance() {
        return instance;
    }

    /**
     * A one-off token for the operation of the given type (e.g. "34" change login password).
     */
    public void getToken(Context context, String tokenType, final DataCallback<? super Token> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("tokenType", tokenType);
        NetWorks.GetToken(params, context, new CommDataObserver<CommonData>(context) {
            @Override
            public void onSuccess(CommonData data) {
                // A reply with any other code is dropped here, and the callback never runs.
                if (AppConfig.channel.equals(data.getCode())) {
                    callback.onSuccess(GsonUtil.gsonToObject(data, Token.class));
                }
            }
        });
    }

    /**
     * Loads the merchant's details into AppConfig.merchantDetail, then calls back with them.
     */
    public void queryMerchantDetail(Context context, final DataCallback<? super MerchantDetail> callback) {
        NetWorks.MerchantDetail(null, context, new CommDataObserver<CommonData>(context) {
            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    // Stored before the callback, so the callback and later readers of
                    // AppConfig.merchantDetail see the same object.
                    AppConfig.merchantDetail = GsonUtil.gsonToObject(data, MerchantDetail.class);
                    callback.onSuccess(AppConfig.merchantDetail);
                }
            }
        });
    }

    public void queryNeedSupplyStatus(Context context, final DataCallback<? super QueryNeedSupplyStatus> callback) {
        NetWorks.QueryNeedSupplyStatus(null, context, new CommDataObserver<CommonData>(context) {
            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    callback.onSuccess(GsonUtil.gsonToObject(data, QueryNeedSupplyStatus.class));
                }
            }
        });
    }

    /**
     * The user's delivery addresses; the caller gets the reply itself and reads the list from it.
     */
    public void queryUserAddress(Context context, final DataCallback<? super CommonData> callback) {
        NetWorks.ListQkUserAddress(null, context, new CommDataObserver<CommonData>(context) {
            @Override
            public void onSuccess(CommonData data) {
                // No code check, so the caller must test data.getCode() itself before reading the
                // list.
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Runs the risk check and, when it passes, opens the face check of the information-change
     * flow (ID card renewal).
     */
    public void checkRiskAndJumpAuth(final Activity activity, boolean isLoading) {
        // The dialog is shown only when asked for and the activity is a BaseActivity; otherwise
        // the check runs with no dialog.
        final BaseActivity screen = isLoading && activity instanceof BaseActivity ? (BaseActivity) activity : null;
        if (screen != null) {
            screen.showProgress();
        }
        NetWorks.QueryRiskValid(null, activity, new CommDataObserver<CommonData>(activity) {
            @Override
            public void onError(Throwable e) {
                // super first keeps the shared error handling. Without the dismiss below, the
                // dialog would stay up after a failure.
                super.onError(e);
                if (screen != null) {
                    screen.dismissProgress();
                }
            }

            @Override
            public void onSuccess(CommonData data) {
                // Dismissed before the code check, so the dialog closes for every reply code.
                if (screen != null) {
                    screen.dismissProgress();
                }
                if (AppConfig.channel.equals(data.getCode())) {
                    // Started by class name, so a renamed or moved FaceActivity fails only at run
                    // time.
                    activity.startActivity(new Intent().setClassName(activity, "com.bellebex.youyi.ui.activity.auth.FaceActivity")
                            .putExtra("isrealname", true));
                }
            }
        });
    }
}
