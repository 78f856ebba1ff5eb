/*
 * Wraps a Baidu LocationClient that starts in the constructor and hands each fix, with address and
 * place description, to one callback until stop is called.
 */
package com.bellebex.youyi.common.uitls;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Location with address and place description: starts when made and reports every fix until
 * stopped.
 */
public class LocationHelper {
    /**
     * Scan span in milliseconds, so a fix arrives about every five seconds.
     */
    private static final int SCAN_SPAN = 5000;
    private final LocationClient client;

    public interface LocationCallback {
        void onLocation(BDLocation location);
    }

    public LocationHelper(Context context, final LocationCallback callback) {
        // The application context keeps the client from holding the caller's screen.
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setScanSpan(SCAN_SPAN);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                callback.onLocation(location);
            }
        });
        client.start();
    }

    /**
     * Stops the client only; the listener stays registered and nothing here restarts it.
     */
    public void stop() {
        client.stop();
    }

}
