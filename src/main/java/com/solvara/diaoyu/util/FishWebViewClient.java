package com.solvara.diaoyu.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of the app's thread, video and product pages. Web links load in the same
 * view; other links (tel:, app schemes) go to the system. After each page it hooks the page's
 * pictures to the "imagelistner" bridge, where the screen has added one, so a tap previews them.
 */
public class FishWebViewClient extends WebViewClient {

    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            view.loadUrl(url);
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // init may get the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i("FishView", "no activity for url " + url);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        addImageClickListener(view);
    }

    private void addImageClickListener(WebView view) {
        // Each navigation replaces the page, so the hooks are added after every load.
        view.loadUrl("javascript:(function(){"
                + "if(!window.imagelistner){return;}"
                + "var objs = document.getElementsByClassName(\"upload-img\");"
                + "for(var i=0;i<objs.length;i++){"
                + "window.imagelistner.insertImage(objs[i].dataset.original);"
                + "objs[i].onclick=function(){window.imagelistner.openImage(this.dataset.original);};"
                + "}})()");
    }
}
