package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

/** Stand-in for the PLDroid streaming SDK's session listener: asked on audio and restart trouble and for a preview size. */
public interface StreamingSessionListener {
    boolean onRecordAudioFailedHandled(int code);

    boolean onRestartStreamingHandled(int code);

    Camera.Size onPreviewSizeSelected(List<Camera.Size> list);
}
