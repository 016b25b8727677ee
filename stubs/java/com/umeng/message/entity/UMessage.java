package com.umeng.message.entity;

import java.util.Map;

/** Stand-in for Umeng push's message: the extra key/value pairs that the app reads. */
public class UMessage {
    public Map<String, String> extra;
}
