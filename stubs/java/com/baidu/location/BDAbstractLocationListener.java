package com.baidu.location;

/** Stand-in for the Baidu location SDK (not served): gets each position LocationClient reports. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
