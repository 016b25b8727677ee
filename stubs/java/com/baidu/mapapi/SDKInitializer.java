package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK's start-up call (map SDK not served): nothing to set up. */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
