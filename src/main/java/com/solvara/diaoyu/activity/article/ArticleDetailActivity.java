/*
 * Shows one article as a web page in an Html5Webview, with a share button and orientation handling
 * for video pages. The article item is read from the intent extra "article", and its id is turned
 * into the page URL by UrlUtil.articleUrl. A loading indicator stays up until the WebViewClient
 * reports that the page has finished. At that point, items with cateId 295 unlock the orientation
 * and set isVideo. onConfigurationChanged then switches the page, the header and full screen
 * between landscape and portrait. In video landscape, Back first returns to portrait instead of
 * closing the screen.
 */
package com.solvara.diaoyu.activity.article;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.article.ArticleCollectItem;
import com.solvara.diaoyu.config.Defaultcontent;
import com.solvara.diaoyu.util.Html5Webview;
import com.solvara.diaoyu.util.StatusBarManager;
import com.solvara.diaoyu.util.UrlUtil;

public class ArticleDetailActivity extends BaseActivity {

    private ArticleCollectItem articleCollectItem;

    private Html5Webview webview;

    private Context context;

    /**
     * Changed only in onConfigurationChanged; onKeyDown reads it.
     */
    private boolean isLandscape = false;

    /**
     * Set once the page has finished loading for an item with cateId 295, and never cleared.
     */
    private boolean isVideo = false;

    private TextView btnShare;
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Compares the enum constant's name: WEIXIN_FAVORITE gets the favorite message, and
            // every other platform gets the share success message.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(ArticleDetailActivity.this,platform + " 收藏成功啦",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(ArticleDetailActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ArticleDetailActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ArticleDetailActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();

        }
    };
    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        Intent intent = getIntent();
        // The caller must pass an ArticleCollectItem under the key "article"; its id builds the
        // URL, and its cateId is checked after the page loads.
        articleCollectItem  = (ArticleCollectItem)intent.getExtras().get("article");

        webview = new Html5Webview(this);
        // The content view is the webview's own layout, so header_share below is looked up inside
        // it.
        setContentView(webview.getLayout());

        setTitle("详情");

        String url = UrlUtil.articleUrl(articleCollectItem.id);
        initView(url);
        // The indicator is hidden in MyWebViewClient.onPageFinished.
        showLoading();

        btnShare = (TextView)findViewById(R.id.header_share);
        btnShare.setVisibility(View.VISIBLE);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared title, text, image and link come from Defaultcontent, not from this
                // article.
                new ShareAction(ArticleDetailActivity.this).setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE )
                        .withTitle(Defaultcontent.title)
                        .withText(Defaultcontent.text)
                        .withMedia(new UMImage(ArticleDetailActivity.this,Defaultcontent.imageurl))
                        .withTargetUrl(Defaultcontent.url)
                        .setCallback(umShareListener)
                        .open();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Passes activity results on to the share SDK so that it can finish the share flows it
        // started and report them to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back is consumed only for a video page shown in landscape. The screen is forced to
        // portrait, and 2000 ms later the orientation is unlocked again so the sensor can rotate
        // it. Any other case falls through to the default Back handling.
        if(isVideo && (keyCode == KeyEvent.KEYCODE_BACK) && isLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            },2000);
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onDestroy() {
        // isInit comes from BaseActivity; the webview is destroyed and released only when it is
        // set.
        if(isInit){
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    private void initView(String url){
        context = this;
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.setVerticalScrollBarEnabled(false);
        webview.loadUrl(url);
        webview.setWebViewClient(new MyWebViewClient());
        Log.i("FishView", "curr load url " + url);

    }

    private class MyWebViewClient extends WebViewClient{

        /**
         * Every link is loaded in this same webview, and returning true stops the default
         * handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
            // Runs on each page finish, so the cateId check repeats on every navigation.
            showFullScreen();
        }
    }

    private void showFullScreen(){
        if(articleCollectItem.cateId == 295){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            isVideo = true;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig){
        Log.i("testwebview","=====<<<  onConfigurationChanged  >>>=====");
        super.onConfigurationChanged(newConfig);
        // Landscape calls the page's horizon() through a javascript: URL, hides the header and
        // enters full screen. Portrait calls vertical() and reverses both. Any other orientation
        // value changes nothing.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            isLandscape = true;
            Log.i("webview","   现在是横屏1");
            webview.loadUrl("javascript:horizon();");
            webview.hideHeader();
            StatusBarManager.fullScreen(this,true);
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            isLandscape = false;
            Log.i("webview","   现在是竖屏1");
            webview.loadUrl("javascript:vertical();");
            webview.showHeader();
            StatusBarManager.fullScreen(this,false);
        }
    }

}
