package com.qiniu.pili.droid.streaming;

/** Stand-in for the PLDroid streaming SDK's watermark setting (the app passes none). */
public class WatermarkSetting {
}
