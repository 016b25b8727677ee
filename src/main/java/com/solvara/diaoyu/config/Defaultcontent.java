package com.solvara.diaoyu.config;

/**
 * The texts of the next share; each share screen sets them before it opens the share panel.
 */
public class Defaultcontent {
    public static String title = "";
    public static String text = "";
    public static String imageurl = "";
    public static String url = "";
}
