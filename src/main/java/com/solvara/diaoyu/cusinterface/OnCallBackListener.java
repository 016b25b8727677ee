/*
 * Bare callback: one no-argument callBack method, with no result passed back.
 */
package com.solvara.diaoyu.cusinterface;

public interface OnCallBackListener {
    public void callBack();
}
