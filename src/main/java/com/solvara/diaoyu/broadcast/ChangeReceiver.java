/*
 * Turns any broadcast it receives into a call of the listener's no-argument callBack; the Intent
 * and its extras are not passed on.
 */
package com.solvara.diaoyu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvara.diaoyu.cusinterface.OnCallBackListener;

public class ChangeReceiver extends BroadcastReceiver {
    private OnCallBackListener callBackListener;

    public ChangeReceiver(OnCallBackListener callBack){
        callBackListener = callBack;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        callBackListener.callBack();
    }
}
