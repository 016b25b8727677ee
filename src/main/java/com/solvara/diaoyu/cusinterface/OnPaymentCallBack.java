/*
 * Three outcomes: onSuccess and onFail carry a message string, onCancel carries nothing.
 */
package com.solvara.diaoyu.cusinterface;

public interface OnPaymentCallBack {

    public void onSuccess(String message);

    public void onFail(String message);

    public void onCancel();
}
