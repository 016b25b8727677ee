package com.solvara.diaoyu.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON conversions that report bad input in the log instead of throwing.
 */
public class JsonHelper {
    /**
     * The JSON object in str; an empty object when str is not one.
     */
    public static JSONObject strToJson(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static String simpleMapToJsonStr(Map map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
