package com.bellebex.youyi.common.base;

import android.support.v4.content.FileProvider;

import com.bellebex.youyi.common.uitls.ClickUtils;

import java.io.File;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * The application Robolectric runs in every test (its "Test" + application class convention): it
 * starts the stand-in server and points the app's server setting (youyi.server) at it before the
 * app builds its Retrofit, so every test and run talks to the stand-in.
 */
public class TestChanJetApplication extends ChanJetApplication {
    @Override
    public void onCreate() {
        // Must run before super.onCreate, where the app reads youyi.server and builds its
        // Retrofit.
        StandInServer.start();
        super.onCreate();
        // AppPaths keeps the folders of the process's first application; each test has its own.
        AppPaths.rootDir = getExternalFilesDir(null) + File.separator;
        // With rootDir ".../files/", picDir becomes ".../files/pic/" and apkDir ".../files/apk/".
        AppPaths.picDir = AppPaths.rootDir + "pic" + File.separator;
        AppPaths.apkDir = AppPaths.rootDir + "apk" + File.separator;
        // The result is ignored: the folders may already exist.
        new File(AppPaths.picDir).mkdirs();
        new File(AppPaths.apkDir).mkdirs();
        // FileProvider keeps the folders it resolved for the first application, too.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // ClickUtils remembers the last tap of the process; a test starts with none.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastViewId", 0);
    }
}
