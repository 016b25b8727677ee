/*
 * Turns a Volley error into a user-facing string from the app's resources, or from the server's
 * JSON body for some HTTP statuses. Timeouts are checked first, then server errors, then
 * connection problems.
 */
package com.solvara.diaoyu.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvara.diaoyu.R;

import java.util.Map;

public class VolleyErrorHelper {
    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     * <p/>
     * 服务器请求返回异常处理
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            //服务器超时
            return context.getResources()
                    .getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            //服务器异常
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            //网络连接问题
            return context.getResources().getString(R.string.no_internet);
        }
        // Reached by any other error type, such as a parse failure, and by null, since instanceof
        // is false for null.
        return context.getResources().getString(R.string.generic_error);
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        // The cast holds because isServerProblem only accepts ServerError and AuthFailureError,
        // both VolleyError subclasses.
        VolleyError error = (VolleyError) err;

        // Null when the failure produced no HTTP response, which yields the generic error text.
        NetworkResponse response = error.networkResponse;

        String message;

        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        Gson gson = new Gson();
                        // Decodes the body with the platform default charset and expects a flat
                        // JSON object; e.g. {"error":"bad token"} yields bad token. Bodies that
                        // are not such an object throw and are caught below.
                        Map<String, String> result = gson.fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>() {
                                }.getType());
                        if (result != null && result.containsKey("error")) {
                            message = result.get("error");
                            // Leaves the switch with the server's message, skipping the fallback
                            // below.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without an error field, Volley's own message is used, then the generic text
                    // if that is null.
                    message = error.getMessage();
                    if (message == null) {
                        message = context.getResources().getString(R.string.generic_error);
                    }
                    break;

                default:
                    // Any other status, e.g. 500, is shown as the server-down text.
                    message = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            message = context.getResources().getString(R.string.generic_error);
        }
        return message;
    }
}
