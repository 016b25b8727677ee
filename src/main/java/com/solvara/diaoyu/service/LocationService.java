package com.solvara.diaoyu.service;

import android.content.Context;

import com.baidu.location.LocationClient;

/** The application's location client, made at start on the application context. */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }
}
