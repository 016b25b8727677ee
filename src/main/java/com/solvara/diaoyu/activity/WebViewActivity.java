/*
 * Hosts an Html5Webview that loads the address from getUrl and keeps every link inside itself.
 * Subclasses such as GoldStoreActivity override getUrl and getPageTitle to fix the page and its
 * first title. A loading indicator shows from the start, hideLoading runs at each page finish, and
 * Back walks the web history before it closes the screen.
 */
package com.solvara.diaoyu.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.util.Html5Webview;

/**
 * 在应用内WebView中打开extra "url" 指定的网页
 */
public class WebViewActivity extends BaseActivity {

    private Html5Webview webview;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        webview = new Html5Webview(this);
        // The web view's own layout, not an XML layout, becomes the content.
        setContentView(webview.getLayout());
        setTitle(getPageTitle());

        initView(getUrl());
        showLoading();
    }

    protected String getUrl() {
        // Gives null when the extra is missing; subclasses override this instead of passing the
        // extra.
        return getIntent().getStringExtra("url");
    }

    protected String getPageTitle() {
        return "详情";
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed and released only when isInit is true.
        if (isInit) {
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void initView(String url) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setLoadsImagesAutomatically(true);

        webview.setHorizontalScrollBarEnabled(true);
        webview.setVerticalScrollBarEnabled(false);
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl(url);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Loading the link in this view and returning true keeps every navigation in the app
            // instead of handing it to a browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
            // The page's own title replaces the placeholder once it is known.
            if (view.getTitle() != null && !view.getTitle().equals("")) {
                setTitle(view.getTitle());
            }
        }
    }
}
