package com.solvara.diaoyu.util.qiniu;

import android.content.Context;
import android.widget.FrameLayout;

/** Playback controls for the live player view; LivePlayActivity declares one and has not used it yet. */
public class MediaController extends FrameLayout {

    public MediaController(Context context) {
        super(context);
    }
}
