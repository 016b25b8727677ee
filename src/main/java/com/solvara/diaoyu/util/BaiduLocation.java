package com.solvara.diaoyu.util;

import android.app.Activity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvara.diaoyu.cusinterface.LocationInterface;

/**
 * Gets the device's position and hands it to the listener as "key : value" lines (latitude,
 * lontitude, city, addr, District), the form MainActivity parses: at start, then once a minute
 * while it runs, so that screens made after the first fix get one too.
 */
public class BaiduLocation {

    private final LocationClient client;

    public BaiduLocation(Activity activity, final LocationInterface listener) {
        client = new LocationClient(activity.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(60 * 1000);
        client.setLocOption(option);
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
