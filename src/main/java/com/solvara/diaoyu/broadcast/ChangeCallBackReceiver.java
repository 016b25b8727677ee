/*
 * Passes each broadcast it receives, Intent included, to the listener given at construction, so
 * the listener can read the broadcast's action and extras.
 */
package com.solvara.diaoyu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvara.diaoyu.cusinterface.OnCallBackResultListener;

public class ChangeCallBackReceiver extends BroadcastReceiver {
    private OnCallBackResultListener callBack;
    public ChangeCallBackReceiver(OnCallBackResultListener onCallBackResultListener) {
        callBack = onCallBackResultListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callBack.callBack(intent);
    }
}
