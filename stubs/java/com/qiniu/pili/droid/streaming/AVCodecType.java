package com.qiniu.pili.droid.streaming;

/** Stand-in for the PLDroid streaming SDK's encoder choice: software video, with or without audio. */
public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC, SW_VIDEO_CODEC
}
