/*
 * Shows a single web page in a WebView that the activity builds in code and uses as its whole
 * content; the page address comes from a URL helper. A loading indicator is shown while the page
 * loads and hidden when a page finishes, and the WebView is destroyed along with the activity.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.util.Html5Webview;
import com.solvara.diaoyu.util.UrlUtil;

public class SignActivity extends BaseActivity{

    private Context context;
    private Html5Webview webview;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        webview = new Html5Webview(this);
        setContentView(webview.getLayout());
        setTitle("详情");

        String url = UrlUtil.signUrl();
        initView(url);
        showLoading();
    }

    @Override
    protected void onDestroy() {
        // Teardown is guarded by the base class's isInit flag. Clearing the reference afterwards
        // drops the activity's hold on the destroyed view.
        if(isInit) {
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    private void initView(String url){
        context=this;
        WebSettings webSettings = webview.getSettings();

        webSettings.setLoadsImagesAutomatically(true);         //支持自动加载图片

        webview.setHorizontalScrollBarEnabled(true);//水平显示滚动条
        webview.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
        webview.loadUrl(url);
        webview.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Loading the link in this same view and returning true keeps every navigation inside
            // the page instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
        }
    }

}
