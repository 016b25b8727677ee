/*
 * Broadcast receiver that turns every broadcast matching ACTION into one callBack() on the
 * listener given to its constructor; getFilter builds the IntentFilter to register it with.
 */
package com.solvara.diaoyu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solvara.diaoyu.cusinterface.OnCallBackListener;

/**
 * Tells a thread list that a thread changed (ThreadDetailActivity sends it after a like).
 */
public class ThreadChangeReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.diaoyu365.com.thread.change";
    private OnCallBackListener callBackListener;

    public ThreadChangeReceiver(OnCallBackListener callBack) {
        callBackListener = callBack;
    }

    public IntentFilter getFilter() {
        return new IntentFilter(ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and its extras are not read, so every broadcast delivered here leads to
        // exactly one callback.
        callBackListener.callBack();
    }
}
