/*
 * Callback with one method, onReceiver, that gets a city code string.
 */
package com.solvara.diaoyu.cusinterface;

public interface LocationInterface {
    public void onReceiver(String cityCode);
}
