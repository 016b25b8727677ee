package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the PLDroid player's options: named integer settings. */
public class AVOptions {

    private final Map<String, Integer> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }
}
