package com.bellebex.youyi.common.base;

import android.app.Application;

import com.bellebex.youyi.common.uitls.AppConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the account store and the Retrofit instance NetWorks builds its service on.
 */
public class ChanJetApplication extends Application {
    private static ChanJetApplication instance;

    /**
     * Built in onCreate, before any screen can touch NetWorks.
     */
    public static Retrofit retrofit;
    public static AccountStore accountStore;
    /**
     * The app version (versionName), filled on first use by NetWorks and sent as appVersion.
     */
    public static String processName;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run below, or AppPaths, can use getInstance().
        instance = this;
        accountStore = new AccountStore(this);
        // The base URL is read once here; a later change in AppConfig does not reach this
        // instance. The RxJava adapter makes service calls return Observables, and Gson parses the
        // replies.
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static ChanJetApplication getInstance() {
        return instance;
    }

    public static AccountStore getAccountStore() {
        return accountStore;
    }
}
