package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (not served): only the scan span, the time in ms
 * between two fixes while the client runs (below 1000: one fix only).
 */
public class LocationClientOption {

    int scanSpan;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
