/*
 * Result callback with two success overloads, for a JSONObject or a JSONArray body, and an error
 * method receiving a VolleyError.
 */
package com.solvara.diaoyu.cusinterface;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 暴露接口，便于结果回调
 */
public interface ServerInterface {
    public void success(JSONObject data);
    public void success(JSONArray data);
    public void error(VolleyError error);
}
