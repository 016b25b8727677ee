package com.solvara.diaoyu.config;

/**
 * Fixed values of the app.
 */
public class FishConstant {
    /** font asset that replaces the default typeface on every screen */
    public static final String APP_FONT = "fonts/app_font.ttf";
}
