package com.qiniu.pili.droid.streaming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the PLDroid streaming SDK's preview frame: a plain FrameLayout keeping its show mode. */
public class AspectFrameLayout extends FrameLayout {

    private SHOW_MODE showMode = SHOW_MODE.FULL;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(SHOW_MODE mode) {
        showMode = mode;
    }

    public enum SHOW_MODE {
        FULL, REAL
    }
}
