package com.solvara.diaoyu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * A named store of values in SharedPreferences: strings are kept as they are, other objects as
 * Gson JSON. A missing key reads as "".
 */
public class FishStock {
    private static HashMap<String, FishStock> instances = new HashMap<String, FishStock>();
    private Context appContext;
    private SharedPreferences sp;

    private FishStock(Context context, String name) {
        appContext = context.getApplicationContext();
        sp = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized FishStock getInstance(Context context, String name) {
        FishStock stock = instances.get(name);
        if (stock == null || stock.appContext != context.getApplicationContext()) {
            stock = new FishStock(context, name);
            instances.put(name, stock);
        }
        return stock;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void set(String key, Object value) {
        String str = value instanceof String ? (String) value : new Gson().toJson(value);
        sp.edit().putString(key, str).apply();
    }

    /**
     * Closes this store; a later getInstance opens it again.
     */
    public void destroy() {
        synchronized (FishStock.class) {
            instances.values().remove(this);
        }
    }
}
