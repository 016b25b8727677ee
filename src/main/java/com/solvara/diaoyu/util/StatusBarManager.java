/*
 * Static helpers that change window flags for an Activity's status bar.
 */
package com.solvara.diaoyu.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar and hides it for full-screen video.
 */
public class StatusBarManager {
    public static void initSystemBar(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // From API 21 the window draws the bar background itself, so the colour can be set. On API
        // 19 and 20 the bar can only be made translucent and colorRes is unused. Below 19 nothing
        // changes.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void fullScreen(Activity activity, boolean on) {
        Window window = activity.getWindow();
        if (on) {
            // FLAG_FULLSCREEN hides the status bar, and clearing it shows the bar again.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
