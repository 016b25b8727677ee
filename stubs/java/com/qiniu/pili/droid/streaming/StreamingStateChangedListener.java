package com.qiniu.pili.droid.streaming;

/** Stand-in for the PLDroid streaming SDK's state listener. */
public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
