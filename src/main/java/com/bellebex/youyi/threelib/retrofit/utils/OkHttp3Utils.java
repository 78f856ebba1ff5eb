/*
 * Reports whether the device has a connected active network, returning false when either the
 * connectivity service or its active network info is unavailable.
 */
package com.bellebex.youyi.threelib.retrofit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before requests.
 */
public class OkHttp3Utils {

    public static boolean isNetworkReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
