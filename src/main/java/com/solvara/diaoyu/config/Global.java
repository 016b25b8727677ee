package com.solvara.diaoyu.config;

import com.solvara.diaoyu.FishApplication;
import com.solvara.diaoyu.collect.Data;

/**
 * App-wide state: the running application, the shared data and the installed version.
 * FishApplication fills these at start.
 */
public class Global {
    public static FishApplication curr;
    public static Data data;
    public static int versionCode;
    public static String versionCodeName = "";
}
