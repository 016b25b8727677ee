package com.qiniu.pili.droid.streaming;

/** Stand-in for the PLDroid streaming SDK's microphone setting; no microphone is used. */
public class MicrophoneStreamingSetting {
    public MicrophoneStreamingSetting setBluetoothSCOEnabled(boolean enabled) {
        return this;
    }
}
