/*
 * WebView that sets itself up for JavaScript pages and builds its own screen layout in the
 * constructor, so getLayout can be used right after construction. Full-screen video goes through
 * FullScreenChromeClient: a view the page asks to show is placed in the webview_video frame while
 * webview_content is hidden, and onHideCustomView reverses this. The two callbacks share
 * customView and customViewCallback, which are always set together and cleared together.
 */
package com.solvara.diaoyu.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solvara.diaoyu.R;

/**
 * A WebView for the app's HTML5 pages, with its own screen: getLayout returns the header
 * (btn_back, header_title, header_share), the loading views and this view, ready for
 * setContentView. A page's video can go full screen over the whole layout.
 */
public class Html5Webview extends WebView {

    private Context mContext;
    private View layoutView;
    private View headerView;
    private View contentView;
    private FrameLayout videoLayout;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public Html5Webview(Context context) {
        super(context);
        mContext = context;
        initSettings();
        initLayout();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets page video start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The chrome client is what receives onShowCustomView and onHideCustomView for full-screen
        // video.
        setWebChromeClient(new FullScreenChromeClient());
    }

    private void initLayout() {
        // The layout is inflated with no parent; the caller attaches it, for example with
        // setContentView.
        layoutView = LayoutInflater.from(mContext).inflate(R.layout.view_html5_webview, null);
        headerView = layoutView.findViewById(R.id.webview_header);
        contentView = layoutView.findViewById(R.id.webview_content);
        videoLayout = (FrameLayout) layoutView.findViewById(R.id.webview_video);
        // Added first, so the loading views stay above the page.
        FrameLayout container = (FrameLayout) layoutView.findViewById(R.id.webview_container);
        container.addView(this, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layoutView.findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity can be finished, so with any other context the back button does
                // nothing.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    public View getLayout() {
        return layoutView;
    }

    public void hideHeader() {
        headerView.setVisibility(View.GONE);
    }

    public void showHeader() {
        headerView.setVisibility(View.VISIBLE);
    }

    private class FullScreenChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a view is already showing is refused by telling the page at
            // once that its new view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            videoLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            videoLayout.setVisibility(View.VISIBLE);
            // With webview_content gone, the video frame is the only visible content.
            contentView.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // A hide with no show before it is ignored, which also keeps customViewCallback from
            // being null below.
            if (customView == null) {
                return;
            }
            videoLayout.removeView(customView);
            videoLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            customView = null;
            // Tells the WebView the custom view has been removed; the field is cleared only after
            // this call uses it.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
