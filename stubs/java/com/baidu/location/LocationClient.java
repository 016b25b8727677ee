package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (not served): a plain location "device". start() reports one
 * fix to the registered listeners on the main thread. The fix is a setting of this machine, read
 * from system properties when reported: location.latitude, location.longitude, location.city,
 * location.district and location.address; by default the app's start position, 24.485821 /
 * 118.095915 in 厦门市 思明区.
 */
public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("location.latitude", "24.485821")),
                        Double.parseDouble(System.getProperty("location.longitude", "118.095915")),
                        System.getProperty("location.city", "厦门市"),
                        System.getProperty("location.district", "思明区"),
                        System.getProperty("location.address", "中国福建省厦门市思明区"));
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }
}
