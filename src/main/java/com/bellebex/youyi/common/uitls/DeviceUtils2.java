/*
 * Gathers facts about the phone and the install for requests: a stored install id, app and system
 * versions, network type and IPv4 address. It also checks permissions and offers a few system
 * actions. The IP lookup runs on a background thread and caches its answer in a static field. Both
 * the lookup and the permission check hand their results to callbacks posted to the main thread.
 * The network helpers share activeNetwork, which reads the active connection from the system.
 */
package com.bellebex.youyi.common.uitls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.ChanJetApplication;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Device and install facts sent with requests, network state and a few system actions.
 */
public class DeviceUtils2 {
    /**
     * Permissions the app asks for at start: location (collection requests) and phone calls.
     */
    private static final String[] START_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE};
    /**
     * The last looked-up address, shared by every getIpAddress call; null until the first lookup
     * finishes.
     */
    private static String ipAddress;

    /**
     * A stable id of this install, kept in the account store; it is the device number the server
     * issues the client key for.
     */
    public static synchronized String getDeviceNo(Context context) {
        String deviceNo = ChanJetApplication.accountStore.getString("device_no", "");
        if (StringUtils.isEmpty(deviceNo)) {
            // A random UUID without its dashes, which is 32 hex characters. It is saved at once,
            // so later calls and later starts of the app return the same value. The context
            // argument is not used.
            deviceNo = UUID.randomUUID().toString().replace("-", "");
            ChanJetApplication.accountStore.putString("device_no", deviceNo);
        }
        return deviceNo;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "WIFI", "MOBILE" or "NONE".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A missing or unconnected network is NONE. Any other connected type, not only mobile
        // data, is reported as MOBILE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Hands this device's IPv4 address to the callback on the main thread, looked up in the
     * background after delayMillis; the last address found is reused unless refresh is set.
     */
    public static void getIpAddress(final boolean refresh, final AccountApi.DataCallback<? super String> callback, final int delayMillis) {
        // Created on the calling thread so that the worker can post the callback to the main
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the thread without ever calling the callback.
                    return;
                }
                // Without refresh, an address found earlier is returned, even if the network has
                // changed since then.
                if (refresh || ipAddress == null) {
                    ipAddress = lookUpIpAddress();
                }
                // Copied into a local so the posted task delivers the value found now, even if
                // another call changes the field before the task runs.
                final String ip = ipAddress;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(ip);
                    }
                });
            }
        }).start();
    }

    public static void getIpAddress(boolean refresh, AccountApi.DataCallback<? super String> callback) {
        getIpAddress(refresh, callback, 0);
    }

    /**
     * The IP information sent as ipMsg with collection requests.
     */
    public static void loadSysConfig(boolean refresh, AccountApi.DataCallback<? super String> callback) {
        // Behaves exactly like getIpAddress(refresh, callback), with no delay.
        getIpAddress(refresh, callback, 0);
    }

    private static String lookUpIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are listed;
            // IPv6 addresses are skipped.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no such address or the listing fails, so the callback always
        // receives an address.
        return "127.0.0.1";
    }

    /**
     * Tells the callback (on the main thread) whether the start permissions are granted; when
     * ask is set and some are not, asks for them from the top screen with requestCode.
     */
    public static void requestPermissions(boolean ask, final AccountApi.DataCallback<? super Boolean> callback, int requestCode) {
        Context context = ChanJetApplication.getInstance();
        List<String> missing = new ArrayList<>();
        for (String permission : START_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        Activity top = ActivityStack.getInstance().currentActivity();
        // Asks only for the missing permissions, and only when some screen is on top. The user's
        // answer arrives in that screen's onRequestPermissionsResult with requestCode.
        if (ask && !missing.isEmpty() && top != null) {
            ActivityCompat.requestPermissions(top, missing.toArray(new String[0]), requestCode);
        }
        // Taken before the user answers, so the callback reports the state at call time. Whenever
        // the dialog is shown, the callback receives false.
        final boolean granted = missing.isEmpty();
        // Posted rather than called directly, so the callback runs after this method returns, even
        // when called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(granted);
            }
        });
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Does nothing when no view has focus, since there is then no window token to hide the
        // keyboard from.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * true when path is a readable installer package.
     */
    public static boolean isApkAvailable(Context context, String path) {
        // getPackageArchiveInfo returns null when the file does not parse as a package, so a
        // damaged or incomplete file gives false.
        return new File(path).isFile() && context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static void installApk(Context context, String path) {
        // The authority is the package name plus ".fileProvider". It must match the provider
        // declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
        // The read grant lets the installer open the content URI. NEW_TASK allows starting the
        // installer from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
