package com.qiniu.pili.droid.streaming;

/** Stand-in for the PLDroid streaming SDK's states, those the stand-in manager reports. */
public enum StreamingState {
    PREPARING, READY, CONNECTING, STREAMING, CAMERA_SWITCHED, SHUTDOWN
}
