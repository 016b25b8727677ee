package com.solvara.diaoyu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Util {
    /** characters a URL may hold as they are; all else is percent-encoded */
    private static final String URL_SAFE = "-._~:/?#[]@!$&'()*+,;=%";
    private static final String DEFAULT_AVATAR = "http://avatar.app.example/noavatar.jpg-110";
    private static int lastTid = 0;

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionCodeName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new temporary id for a draft, from the clock in seconds, never the same twice in a run.
     */
    public static synchronized int createTid() {
        lastTid = Math.max((int) (System.currentTimeMillis() / 1000), lastTid + 1);
        return lastTid;
    }

    /**
     * The file path of a file or content Uri, null when it has none.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Text typed with line breaks, as the inside of one HTML paragraph: each break starts a new one.
     */
    public static String replaceEnterTxt(String text) {
        return text.trim().replace("\r\n", "\n").replace("\n", "</p><p>");
    }

    /**
     * Sets a cookie for the url's WebView pages at once, before the page loads.
     */
    public static void setCookie(Context context, String url, String name, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, name + "=" + value);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String userAvatar(String avatar) {
        return avatar == null || avatar.equals("") ? DEFAULT_AVATAR : avatar;
    }

    /**
     * A value made safe for a query string (UTF-8 form encoding).
     */
    public static String toURLEncoded(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Percent-encodes (UTF-8) what a URL may not hold, such as spaces and Chinese text; keeps the
     * URL's own delimiters and what is already encoded.
     */
    public static String urlToEncode(String url) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes;
        try {
            bytes = url.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
        for (byte b : bytes) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || (c < 0x80 && URL_SAFE.indexOf(c) >= 0)) {
                sb.append((char) c);
            } else {
                sb.append(String.format(Locale.US, "%%%02X", c));
            }
        }
        return sb.toString();
    }

    /**
     * The base name of a path or URL, without folder and extension.
     */
    public static String getFileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Parses "a=1&b=2" into a map that the caller may change.
     */
    public static HashMap<String, String> parseUrlParams(String params) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (params == null) {
            return map;
        }
        for (String pair : params.split("&")) {
            if (pair.equals("")) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    /**
     * Seconds as a countdown text, HH:mm:ss.
     */
    public static String secToTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
