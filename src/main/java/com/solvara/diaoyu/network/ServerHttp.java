/*
 * Sends the app's Volley requests through one shared queue held by a lazily built singleton. Each
 * GET and POST first has its host swapped for a configured server address, then gets signing query
 * parameters appended; uploads get only the host swap. Responses are parsed with JSONTokener and
 * routed to the ServerInterface callback, while any Volley error goes to callback.error and also
 * raises a toast. All requests carry one tag, so cancel drops every pending one at once, and
 * destroy stops the queue so the next getInstance builds a fresh one.
 */
package com.solvara.diaoyu.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.config.Project;
import com.solvara.diaoyu.cusinterface.ServerInterface;
import com.solvara.diaoyu.util.DeviceHelper;
import com.solvara.diaoyu.util.JsonHelper;
import com.solvara.diaoyu.util.MD5Helper;
import com.solvara.diaoyu.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServerHttp {

    /**
     * Created by whichever getInstance overload runs first; later calls ignore their argument and
     * return the same object until destroy clears it.
     */
    private static ServerHttp instance;
    private static String TAG = "ServerHttp";
    private static String REQUEST_TAG = "FishServerHttp";
    private RequestQueue requestQueue;
    /**
     * Always an application context, taken in both getInstance overloads; used for toasts and the
     * device id.
     */
    private Context context;

    private ServerHttp() {
    }

    private ServerHttp(Context ctx) {
        this.context = ctx;
        this.requestQueue = Volley.newRequestQueue(ctx);
        Log.i("FishViewInstance", "is init");
    }

    public static ServerHttp getInstance() {
        if (instance == null) {
            // Needs Global.curr to be set when this overload is the first to run.
            instance = new ServerHttp(Global.curr.getApplicationContext());
        }
        return instance;
    }

    public static ServerHttp getInstance(Context ctx) {
        if (instance == null) {
            instance = new ServerHttp(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stops the queue and drops the singleton, so the next getInstance builds a new object with a
     * new queue; an old reference still points at the stopped queue.
     */
    public static void destroy() {
        if (instance != null) {
            instance.requestQueue.stop();
        }
        instance = null;
    }

    /**
     * Cancels every request added by the three send methods, since all are tagged REQUEST_TAG;
     * cancelled requests deliver neither success nor error.
     */
    public void cancel() {
        if (instance != null) {
            Log.i("FishViewInstance", "is cancel");
            requestQueue.cancelAll(REQUEST_TAG);
        }
    }

    public void sendGet(String url, final ServerInterface callback) {
        url = replaceHostToIp(url);
        // Order matters: host rewrite first, then the signing parameters, then Util.urlToEncode
        // over the whole URL below.
        url = encryptUrl(url);
        Log.i(TAG, "server get url " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Util.urlToEncode(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, s);
                // A ServerCallback gets the raw text first, even when it turns out not to be JSON.
                if (callback instanceof ServerCallback) {
                    ((ServerCallback) callback).callBack(s);
                }
                try {
                    JSONTokener jsonTokener = new JSONTokener(s);
                    Object jsonObject = jsonTokener.nextValue();
                    // Only objects and arrays reach the callback; a bare JSON string or number, or
                    // unparsable text, ends with no callback at all, since the JSONException is
                    // only printed.
                    if (jsonObject instanceof JSONObject) {
                        callback.success(((JSONObject) jsonObject));
                    } else if (jsonObject instanceof JSONArray) {
                        callback.success(((JSONArray) jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // The callback runs first, and the toast shows whatever the callback does.
                callback.error(volleyError);
                Toast.makeText(context, VolleyErrorHelper.getMessage(volleyError, context), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("charset", "UTF-8");
                return headers;
            }
        };
        stringRequest.setTag(REQUEST_TAG);
        //最大尝试2次
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        requestQueue.add(stringRequest);
    }

    public void sendPost(String url, final Map para, final ServerInterface callback) {
        url = replaceHostToIp(url);
        url = encryptUrl(url);
        Log.i(TAG, "server post url " + url + ", para " + JsonHelper.simpleMapToJsonStr(para));
        // Unlike sendGet, the URL is not passed through Util.urlToEncode and no raw-text callBack
        // is made.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, s);
                try {
                    JSONTokener jsonTokener = new JSONTokener(s);
                    Object jsonObject = jsonTokener.nextValue();
                    if (jsonObject instanceof JSONObject) {
                        callback.success((JSONObject) jsonObject);
                    } else {
                        callback.error(new VolleyError(s));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.error(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                callback.error(volleyError);
                Toast.makeText(context, VolleyErrorHelper.getMessage(volleyError, context), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map becomes the form-encoded body, so its keys and values must be
                // Strings even though the parameter is a raw Map.
                return para;
            }
        };
        // 20-second timeout per attempt, four times the GET timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        stringRequest.setTag(REQUEST_TAG);
        requestQueue.add(stringRequest);
    }

    /**
     * Skips encryptUrl, so uploads carry no signing parameters, and sets no retry policy, leaving
     * Volley's default; the return value is always null.
     */
    public String uploadImage(String url, final MultipartRequestParams params, final ServerInterface callback) {
        url = replaceHostToIp(url);
        Log.i(TAG, url);
        Response.Listener<String> resListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, s);
                try {
                    JSONTokener jsonTokener = new JSONTokener(s);
                    Object jsonObject = jsonTokener.nextValue();
                    if (jsonObject instanceof JSONObject) {
                        callback.success((JSONObject) jsonObject);
                    } else {
                        callback.error(new VolleyError(s));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.error(new VolleyError(e));
                }
            }
        };
        Response.ErrorListener errorLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                callback.error(volleyError);
                Toast.makeText(context, VolleyErrorHelper.getMessage(volleyError, context), Toast.LENGTH_SHORT).show();
            }
        };
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, params, url, resListener, errorLis);
        multipartRequest.setTag(REQUEST_TAG);
        requestQueue.add(multipartRequest);
        return null;
    }

    public String encryptUrl(String url) {
        // Stays 0 when no user is logged in, and that 0 is signed like any other uid.
        int uid = 0;
        if (Global.curr.getLoggedInUser() != null) {
            uid = Global.curr.getLoggedInUser().uid;
        }
        if (url.indexOf("?") > 0) {
            return url + "&" + getEncryptKey(uid);
        } else {
            return url + "?" + getEncryptKey(uid);
        }
    }

    private String getEncryptKey(int uid) {
        // Seconds since the epoch, read on each call, so each request carries its own signature.
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String deviceId = DeviceHelper.getDeviceId(context);
        // The hashed string is uid, timestamp, a fixed salt and device id joined with no
        // separators; e.g. uid 12 with timestamp t hashes "12" + t + salt + device id.
        String sign = MD5Helper.getMD5(uid + timeStamp + "YOUR_SIGN_SALT" + deviceId);
        // md5uid and md5id both carry the same uid.
        String back = "md5uid=" + uid + "&md5id=" + uid + "&timestamp=" + timeStamp + "&sign=" + sign + "&device_id=" + deviceId + "&app_from=android&app_version=" + Global.versionCodeName;
        back += "&mall_from=" + Global.data.mallFrom;
        return back;
    }

    private String replaceHostToIp(String url) {
        if (!Project.SERVER_IP.equals("")) {
            url = url.replaceFirst("^https://[^/]+(?=/api/)", Project.SERVER_IP);
        }
        return url;
    }
}
