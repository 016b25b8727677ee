package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for Umeng push's PushAgent. The served push SDK cannot run here (see README), and push
 * is an outside service, so this is a plain stand-in: it keeps the app's notification click
 * handler, registration reports that no push service is reachable, and no message arrives unless a
 * test taps a notification through notificationClicked.
 */
public class PushAgent {

    private static PushAgent instance;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "no push service on this device");
        }
    }

    /** What the push service does when the user taps one of its notifications: hands the message to the app's handler. */
    public void notificationClicked(Context context, UMessage msg) {
        if (notificationClickHandler != null) {
            notificationClickHandler.launchApp(context, msg);
        }
    }

    /** Counts an app start for push statistics: nothing to count without the service. */
    public void onAppStart() {
    }
}
