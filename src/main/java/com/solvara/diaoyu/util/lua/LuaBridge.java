/*
 * Keeps one shared bridge object that stores the current activity and a URL string. It opens
 * ThreadDetailActivity from that activity, passing either the stored URL or a given lua file name
 * as an extra. Callers set the activity, and for the web route the data, before calling a
 * navigation method.
 */
package com.solvara.diaoyu.util.lua;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;

/**
 * lua跟本地的桥接器
 */
public class LuaBridge {
    /**
     * Created lazily on the first getInstance call and then kept for the life of the process.
     */
    private static LuaBridge instance = null;
    /**
     * Held weakly so the bridge does not keep a finished activity in memory; get() returns null
     * once the activity is collected.
     */
    private WeakReference<Activity> currActivityRef = new WeakReference<Activity>(null);
    private String currUrl = "";

    private LuaBridge() {

    }

    public static LuaBridge getInstance() {
        if (instance == null) {
            instance = new LuaBridge();
        }
        return instance;
    }

    /**
     * Returns the shared instance so calls can be chained. Must be called before either navigation
     * method, which both read the activity held here.
     */
    public LuaBridge setActivity(Activity activity) {
        this.currActivityRef = new WeakReference<Activity>(activity);
        return instance;
    }

    public void setData(String url) {
        Log.i("LuaView", "set data " + url);
        this.currUrl = url;
    }

    public String getData() {
        return this.currUrl;
    }

    public void navigationToWeb() {
        Log.i("FishView", "navigationToWeb " + currUrl);
        Activity currActivity = currActivityRef.get();
        // The intent is built from the application context but started through the activity
        // itself, so the new screen joins that activity's task.
        Intent intent = new Intent(currActivity.getApplicationContext(), ThreadDetailActivity.class);
        intent.putExtra("url", currUrl);
        currActivity.startActivity(intent);
    }

    public void navigationTo(String luafile) {
        Log.i("FishView", "curr luafile " + luafile);
        Activity currActivity = currActivityRef.get();
        Intent intent = new Intent(currActivity.getApplicationContext(), ThreadDetailActivity.class);
        intent.putExtra("luafile", luafile);
        currActivity.startActivity(intent);
    }

    public String getServerHost() {
        return "https://www.angler-forum.example";
    }

    public String getMobileHost() {
        return "http://m.angler-forum.example";
    }
}
