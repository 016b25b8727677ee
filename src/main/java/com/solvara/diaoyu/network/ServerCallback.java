/*
 * Gives every ServerInterface callback, plus callBack and fail, an empty body, so callers override
 * only what they need; sendGet passes callBack the raw response text before parsing.
 */
package com.solvara.diaoyu.network;

import com.android.volley.VolleyError;
import com.solvara.diaoyu.cusinterface.ServerInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器请求回调
 */
public class ServerCallback implements ServerInterface {

    @Override
    public void success(JSONObject jsonObject) {

    }

    @Override
    public void success(JSONArray jsonArray) {

    }

    @Override
    public void error(VolleyError volleyError) {

    }

    public void callBack(String jsonStr) {

    }

    public void fail(String message) {

    }
}
