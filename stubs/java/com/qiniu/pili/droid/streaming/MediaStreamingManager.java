package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

/**
 * Stand-in for the PLDroid streaming SDK's manager (camera, encoder and stream push: a device and a
 * server, not rebuilt). It touches no camera and no network and draws nothing; it keeps the publish
 * address and reports, on the main thread, the states the app's listener waits for: resume() after
 * prepare() gives PREPARING then READY, startStreaming() gives CONNECTING then STREAMING,
 * switchCamera() gives CAMERA_SWITCHED and destroy() gives SHUTDOWN.
 */
public class MediaStreamingManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreamingProfile profile;
    private StreamingStateChangedListener stateListener;
    private StreamingSessionListener sessionListener;
    private AVCodecType codecType;
    private boolean ready;
    private boolean streaming;
    private boolean pictureStreaming;

    public MediaStreamingManager(Context context, AspectFrameLayout layout, GLSurfaceView preview, AVCodecType codecType) {
        this.codecType = codecType;
    }

    public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone, WatermarkSetting watermark, StreamingProfile profile) {
        this.profile = profile;
        return profile != null && profile.publishUrl != null;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        sessionListener = listener;
    }

    public void setNativeLoggingEnabled(boolean enabled) {
    }

    public boolean resume() {
        if (profile == null || profile.publishUrl == null) {
            return false;
        }
        report(StreamingState.PREPARING);
        ready = true;
        report(StreamingState.READY);
        return true;
    }

    public synchronized boolean startStreaming() {
        if (!ready) {
            return false;
        }
        if (!streaming) {
            streaming = true;
            report(StreamingState.CONNECTING);
            report(StreamingState.STREAMING);
        }
        return true;
    }

    public synchronized void pause() {
        ready = false;
        streaming = false;
    }

    /** Swaps between the camera and the still picture of the profile; false while not streaming. */
    public synchronized boolean togglePictureStreaming() {
        if (!streaming) {
            return false;
        }
        pictureStreaming = !pictureStreaming;
        return true;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facing) {
        if (!ready) {
            return false;
        }
        report(StreamingState.CAMERA_SWITCHED);
        return true;
    }

    public void updateEncodingType(AVCodecType type) {
        codecType = type;
    }

    public synchronized void destroy() {
        ready = false;
        streaming = false;
        report(StreamingState.SHUTDOWN);
    }

    private void report(final StreamingState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChanged(state, null);
                }
            }
        });
    }
}
