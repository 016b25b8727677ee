package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

/**
 * Stand-in for the PLDroid player's video view (a video renderer, not rebuilt): a plain FrameLayout
 * that draws nothing. start() takes the video path: an empty path or one without a scheme reports
 * error -2 (invalid URL) on the main thread, unless a new path is set first; a valid one "plays"
 * until stopPlayback(), with no callback. A test may end the playback with endForTest.
 */
public class PLVideoTextureView extends FrameLayout {

    private static final int ERROR_INVALID_URL = -2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PLMediaPlayer player = new PLMediaPlayer();
    private PLMediaPlayer.OnErrorListener errorListener;
    private PLMediaPlayer.OnCompletionListener completionListener;
    private String path;
    private boolean playing;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setAVOptions(AVOptions options) {
    }

    public void setDebugLoggingEnabled(boolean enabled) {
    }

    public void setVideoPath(String path) {
        this.path = path;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void start() {
        if (playing) {
            return;
        }
        if (path == null || path.isEmpty() || Uri.parse(path).getScheme() == null) {
            end(ERROR_INVALID_URL);
            return;
        }
        playing = true;
    }

    public void stopPlayback() {
        playing = false;
    }

    /** Test hook: ends the playback as the stream would, completed (0) or with an error code. */
    public void endForTest(int errorCode) {
        end(errorCode);
    }

    private void end(final int errorCode) {
        playing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    if (completionListener != null) {
                        completionListener.onCompletion(player);
                    }
                } else if (errorListener != null) {
                    errorListener.onError(player, errorCode);
                }
            }
        });
    }
}
