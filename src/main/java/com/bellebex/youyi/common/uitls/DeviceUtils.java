/*
 * Gathers device facts from inside the app: whether it runs on an emulator, whether a tun0 or ppp0
 * interface is active, whether an su binary sits on the PATH, and a JSON list of installed
 * non-system apps. Each check is a standalone static method with no shared state. Each one catches
 * its own failures and falls back to false or an empty string rather than throwing.
 */
package com.bellebex.youyi.common.uitls;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bellebex.youyi.common.bean.AppInfo;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * 设备管理工具
 */
public class DeviceUtils {

    /**
     * Reaches android.os.SystemProperties.get(String) by reflection. Because get is static, the
     * class object passed to invoke is ignored as a receiver, and any reflection failure
     * propagates to the caller.
     */
    private static String getSystemProperty(String prop) throws Exception {
        Class<?> spClz= Class.forName("android.os.SystemProperties");
        Method getMethod =spClz.getMethod("get",  String.class);

        return (String) getMethod.invoke(spClz,prop);
    }


    public static boolean isEmulator(){
        boolean result = false;
        try {
            String hardware= getSystemProperty("ro.hardware");
            boolean isGoldfishEmulator=hardware.contains("goldfish");
            String qemu= getSystemProperty("ro.kernel.qemu");
            // Any one of three signs is enough: model exactly "sdk", hardware containing
            // "goldfish", or a non-empty ro.kernel.qemu. An exception anywhere in the try leaves
            // the result false.
            result =  (getSystemProperty("ro.product.model").equals("sdk")||isGoldfishEmulator||qemu.length()>0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped, so a configured
                    // but inactive tunnel doesn't count.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getInstalledAppsJson(Context context){
        //获得PackageManager对象
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<AppInfo> list2 = new ArrayList<>();
        for (PackageInfo packageInfo : packageInfos) {
            // Apps carrying FLAG_SYSTEM are left out, so only apps without that flag end up in the
            // JSON.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                AppInfo appInfo = new AppInfo();
                appInfo.setPackages(packageInfo.packageName);
                appInfo.setVision(packageInfo.versionName);
                appInfo.setName(context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString());
                list2.add(appInfo);
            }
        }
        String str = "";
        try {
            str = new Gson().toJson(list2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 判断手机是否Root
     */
    public static boolean isRooted() {
        boolean root = false;
        Map<String, String> env = System.getenv();
        if (env != null) {
            String paths = env.get("PATH");
            if (paths != null) {
                // Each PATH entry gets "/su" appended, e.g. "/sbin:/system/bin" checks "/sbin/su"
                // then "/system/bin/su". The loop keeps going after a hit, and a missing PATH
                // gives false.
                String[] pathItems = paths.split("[:]");
                for (String pathItem : pathItems) {
                    String path = pathItem + "/su";
                    if (new File(path).exists()) {
                        root = true;
                    }
                }
            }
        }
        return root;
    }
}
