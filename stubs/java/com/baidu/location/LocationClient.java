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
    private final List<Listener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerListener(Listener listener) {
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
                Fix fix = new Fix(Double.parseDouble(System.getProperty("location.latitude", "24.485821")),
                        Double.parseDouble(System.getProperty("location.longitude", "118.095915")),
                        System.getProperty("location.city", "厦门市"),
                        System.getProperty("location.district", "思明区"),
                        System.getProperty("location.address", "中国福建省厦门市思明区"));
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onFix(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Gets each position the device reports. */
    public interface Listener {
        void onFix(Fix fix);
    }

    /** One reported position. */
    public static class Fix {
        public final double latitude;
        public final double longitude;
        public final String city;
        public final String district;
        public final String address;

        public Fix(double latitude, double longitude, String city, String district, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
            this.district = district;
            this.address = address;
        }
    }
}
