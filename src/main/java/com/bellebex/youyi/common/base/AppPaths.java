package com.bellebex.youyi.common.base;

import java.io.File;

/**
 * The app's folders, under its external files folder; each ends with a separator.
 */
public class AppPaths {
    /**
     * Read the first time AppPaths is used, so ChanJetApplication must have been created by then.
     */
    public static String rootDir = ChanJetApplication.getInstance().getExternalFilesDir(null) + File.separator;
    /**
     * Photos taken or picked for uploads.
     */
    public static String picDir = rootDir + "pic" + File.separator;
    /**
     * Downloaded installers.
     */
    public static String apkDir = rootDir + "apk" + File.separator;

    static {
        // Existing folders are left as they are. The result of mkdirs is not checked.
        new File(picDir).mkdirs();
        new File(apkDir).mkdirs();
    }
}
