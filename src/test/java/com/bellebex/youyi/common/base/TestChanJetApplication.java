package com.bellebex.youyi.common.base;

import standin.server.StandInServer;

/**
 * The application Robolectric runs in every test (its "Test" + application class convention): it
 * starts the stand-in server and points the app's server setting (youyi.server) at it before the
 * app builds its Retrofit, so every test and run talks to the stand-in.
 */
public class TestChanJetApplication extends ChanJetApplication {
    @Override
    public void onCreate() {
        StandInServer.start();
        super.onCreate();
    }
}
