package com.umeng.socialize;

/** Stand-in for Umeng share's global settings, which the app sets at start. */
public class Config {
    public static boolean DEBUG;
    public static String REDIRECT_URL;
}
