package com.pili.pldroid.player;

/** Stand-in for the PLDroid player's media player, handed to the listeners, with its two listener types. */
public class PLMediaPlayer {

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer player, int errorCode);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }
}
