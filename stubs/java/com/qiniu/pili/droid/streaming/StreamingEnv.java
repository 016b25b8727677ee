package com.qiniu.pili.droid.streaming;

import android.content.Context;

/** Stand-in for the PLDroid streaming SDK's start-up (SDK not served): nothing to load. */
public class StreamingEnv {
    public static void init(Context context) {
    }
}
