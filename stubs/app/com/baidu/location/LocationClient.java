// Stand-in for the Baidu location SDK's LocationClient (no location service runs here): once
// started it reports, on the main thread, a fix at one fixed test place (People's Square,
// Shanghai), again every scan span until stopped. Address and description only when asked for.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            // Always this one place; Baidu's client reports the device's own position from its
            // location service.
            BDLocation location = new BDLocation();
            location.locType = BDLocation.TypeNetWorkLocation;
            location.latitude = 31.2304;
            location.longitude = 121.4737;
            if (option.needAddress) {
                location.province = "上海市";
                location.city = "上海市";
                location.addrStr = "中国上海市黄浦区人民大道200号";
            }
            if (option.needLocationDescribe) {
                location.locationDescribe = "在人民广场附近";
            }
            // the next report is posted first, so a stop() from a listener takes it back
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}
