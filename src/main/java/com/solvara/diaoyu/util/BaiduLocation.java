package com.solvara.diaoyu.util;

import android.app.Activity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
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
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                listener.onReceiver("latitude : " + location.getLatitude()
                        + "\nlontitude : " + location.getLongitude()
                        + "\ncity : " + location.getCity()
                        + "\naddr : " + location.getAddrStr()
                        + "\nDistrict : " + location.getDistrict());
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
