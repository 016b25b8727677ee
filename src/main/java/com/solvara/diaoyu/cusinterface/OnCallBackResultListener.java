/*
 * Callback variant carrying one untyped Object, which the receiver must cast.
 */
package com.solvara.diaoyu.cusinterface;

public interface OnCallBackResultListener {
    public void callBack(Object o);
}
