/*
 * Calls the listener given at construction each time a broadcast arrives, ignoring the Intent, so
 * the listener learns only that a broadcast came.
 */
package com.solvara.diaoyu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvara.diaoyu.cusinterface.OnCallBackListener;

public class UserLoginBroadcastReceiver extends BroadcastReceiver {
    private OnCallBackListener onCallBackListener;

    public UserLoginBroadcastReceiver(OnCallBackListener callBackListener) {
        onCallBackListener = callBackListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onCallBackListener.callBack();
    }
}
