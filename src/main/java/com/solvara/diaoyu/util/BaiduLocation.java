package com.solvara.diaoyu.util;

import android.app.Activity;

import com.baidu.location.LocationClient;
import com.solvara.diaoyu.cusinterface.LocationInterface;

/**
 * Gets the device's position and hands it to the listener as "key : value" lines (latitude,
 * lontitude, city, addr, District), the form MainActivity parses: one fix, at start, so that a city
 * the user picks later stays.
 */
public class BaiduLocation {

    private final LocationClient client;

    public BaiduLocation(Activity activity, final LocationInterface listener) {
        client = new LocationClient(activity.getApplicationContext());
        client.registerListener(new LocationClient.Listener() {
            @Override
            public void onFix(LocationClient.Fix fix) {
                listener.onReceiver("latitude : " + fix.latitude
                        + "\nlontitude : " + fix.longitude
                        + "\ncity : " + fix.city
                        + "\naddr : " + fix.address
                        + "\nDistrict : " + fix.district);
            }
        });
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
