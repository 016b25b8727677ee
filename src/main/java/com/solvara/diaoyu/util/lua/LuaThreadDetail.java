/*
 * Stores a URL through setUrl and returns it from getCurrUrl; the activity given to the
 * constructor is only stored.
 */
package com.solvara.diaoyu.util.lua;

import android.app.Activity;

public class LuaThreadDetail {
    private String currUrl;
    private Activity currActivity;

    public LuaThreadDetail(Activity activity) {
        this.currActivity = activity;
    }

    public void setUrl(String url) {
        this.currUrl = url;
    }

    public String getCurrUrl() {
        return this.currUrl;
    }
}
