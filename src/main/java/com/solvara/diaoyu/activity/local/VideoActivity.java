/*
 * Plays a video page in an HTML5 web view, with the URL built from the intent's type extra, and
 * keeps the screen orientation and the page in step. Once a page finishes loading, the loading
 * view is hidden, rotation is freed and isVideo is set. Turning to landscape then calls a
 * JavaScript function in the page, hides the view's header and makes the status bar full screen;
 * turning to portrait reverses each step. Pressing back in landscape during video returns to
 * portrait instead of closing.
 */
package com.solvara.diaoyu.activity.local;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.util.Html5Webview;
import com.solvara.diaoyu.util.StatusBarManager;
import com.solvara.diaoyu.util.UrlUtil;

public class VideoActivity extends BaseActivity{
	private Context context;
	private Html5Webview webview;
	private boolean isLandscape = false;//当前是否是横屏
	/**
	 * Becomes true only in showFullScreen after a page load, so before then back always gets the
	 * default handling.
	 */
	private boolean isVideo = false ;
	private String type = "kuaile";
	
	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		webview = new Html5Webview(this);
		setContentView(webview.getLayout());
		
		setTitle("视频");
		// Replaces the field's default; getStringExtra returns null when the intent carries no
		// such extra.
		type = this.getIntent().getStringExtra("type");
		String url = UrlUtil.videoUrl(type);
		
		initView(url);
		// Paired with hideLoading in onPageFinished.
		showLoading();
	}
	
	//横屏播放视频时按返回键先切回竖屏
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(isVideo && keyCode == KeyEvent.KEYCODE_BACK && isLandscape){
        	// Forcing portrait and then, two seconds later, setting the orientation back to
        	// unspecified lets the device rotate freely again afterwards.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       	 	new Handler().postDelayed(new Runnable() {
   				@Override
   				public void run() {
   					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
   				}
   			}, 2000);
        }else{
        	return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back press, so the activity stays open after rotating to
        // portrait.
        return true;
     }

	
	 @Override  
	    protected void onDestroy() {  
	        // The web view is destroyed only when isInit holds, and the reference is then cleared.
	        if (isInit)
	        {  
	            webview.destroy();  
	            webview = null;  
	        }  
	        super.onDestroy();  
	    }  
	
	private void initView(String url) {
		this.context = this;
		webview.getSettings().setLoadsImagesAutomatically(true);// 自动加载图片

		webview.setHorizontalScrollBarEnabled(true);
		webview.setVerticalScrollBarEnabled(false);
		
		webview.loadUrl(url);
		webview.setWebViewClient(new MyWebViewClient());
		Log.i("FishView","curr load url " + url);
	}
	
    private class MyWebViewClient extends WebViewClient {
        /**
         * Loads every navigated link in this same web view and returns true, so links open inside
         * the activity.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        /**
         * Runs after each page load, so a followed link also hides the loading view again and
         * frees rotation.
         */
        public void onPageFinished(WebView view, String url)
        {
        	hideLoading();
        	showFullScreen();
        }
    }
    
	private void showFullScreen(){
		// Setting the orientation to unspecified lets the sensor rotate the screen, which leads to
		// onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		isVideo = true;
	} 
	     
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {  
        Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");  
        super.onConfigurationChanged(newConfig);  
        // The JavaScript calls run functions named horizon and vertical in the loaded page. Header
        // and status-bar changes go with them so that landscape uses the whole screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  
            isLandscape = true;
            Log.i("webview", "   现在是横屏1");  
            webview.loadUrl("javascript:horizon();");  
            webview.hideHeader();
            StatusBarManager.fullScreen(this,true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	isLandscape = false;
            Log.i("webview", "   现在是竖屏1");  
            webview.loadUrl("javascript:vertical();");
            webview.showHeader();
            StatusBarManager.fullScreen(this,false);
        }

    }
}
