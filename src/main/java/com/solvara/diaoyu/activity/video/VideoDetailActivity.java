/*
 * Shows one video's detail page in a WebView, using the VideoCollectItem passed as the "video"
 * extra. A native header carries share, and a footer carries reply and like. The page's horizon
 * and vertical script functions are called when orientation changes. Once loading reaches 80
 * percent, the native counts are filled and the content is revealed. Reply opens ReplyActivity
 * with request code 2000, and its result is pushed into the page through
 * jsForumOperate.addReplyMessage. Like posts straight to the addLike endpoint, and share opens a
 * share panel filled from Defaultcontent.
 */
package com.solvara.diaoyu.activity.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.video.VideoCollectItem;
import com.solvara.diaoyu.config.Defaultcontent;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.FishWebViewClient;
import com.solvara.diaoyu.util.StatusBarManager;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.util.js.JSForumOperate;
import com.solvara.diaoyu.util.js.JSImagePreview;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only in onConfigurationChanged. onKeyDown reads it so Back leaves landscape instead of
     * closing the screen.
     */
    private boolean isLandscape = false; //是否是横屏
    private View headerView, foooterView, conReply, conLike;
    private Context mContext;
    /**
     * Sent as "replyid" with every like. Nothing in this class assigns it another value.
     */
    private String replyId = "0";
    private VideoCollectItem videoCollectItem;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private WebView webView;
    private JSForumOperate jsForumOperate;

    private TextView btnShare, txtReply, txtLike;

    /**
     * onProgressChanged fires many times, and this flag makes showForumContent run once.
     */
    private boolean isShow = false;

    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_thread);

        Intent intent = getIntent();   //获取原内容
        // The intent must carry a VideoCollectItem under "video". Its id builds the URL and is
        // reused by like, reply and share results.
        videoCollectItem = (VideoCollectItem) intent.getExtras().get("video");

        initView();
        setTitle("视频详情");
        addEventListener();

        String url = UrlUtil.videoDetailUrl(videoCollectItem.id);
        openUrl(url);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        // In landscape, Back forces portrait. After 2000 ms the lock is released so rotation works
        // again. Returning true consumes the key, so the activity stays open.
        if (keyCode == event.KEYCODE_BACK && isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }, 2000);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @SuppressLint("JavascriptInterface")
    protected void onDestroy() {
        // The JS bridge and WebView are torn down only when BaseActivity's isInit is true.
        if (isInit) {
            jsForumOperate.destroy();
            webView.destroy();
        }
        super.onDestroy();
    }


    private void initView() {
        headerView = findViewById(R.id.rl_titlebar);
        foooterView = findViewById(R.id.thread_footer);

        conReply = findViewById(R.id.btn_reply_con);
        conLike = findViewById(R.id.btn_like_con);

        btnShare = (TextView) findViewById(R.id.header_share);

        txtReply = (TextView) findViewById(R.id.btn_reply);
        txtLike = (TextView) findViewById(R.id.btn_like);

        btnShare.setVisibility(View.VISIBLE);
    }

    private void addEventListener() {
        conReply.setOnClickListener(this);
        conLike.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reply_con:
                threadReply();

                break;
            case R.id.btn_like_con:
                threadLike();

                break;
            case R.id.header_share:
                showSharedDialog();

                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("FishView", "on activity result");

        // Cancelled results are ignored. Only request code 2000, the reply screen started in
        // threadReply, is handled.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 2000:
                    Log.i("FishView", "refresh reply new");
                    refreshReplyNew(data);
                    break;
            }
        }
    }

    private void showFullScreen() {
        // Clears any forced orientation, letting device rotation decide; onKeyDown's temporary
        // portrait lock is undone the same way.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the native header and footer, calls the page's horizon(400) and makes
        // the status bar full screen. Portrait reverses each of these steps.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("FishView", "横屏");
            isLandscape = true;
            headerView.setVisibility(View.GONE);
            foooterView.setVisibility(View.GONE);
            webView.loadUrl("javascript:horizon(400);");

            StatusBarManager.fullScreen(this, true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("FishView", "竖屏");
            isLandscape = false;
            headerView.setVisibility(View.VISIBLE);
            foooterView.setVisibility(View.VISIBLE);
            webView.loadUrl("javascript:vertical();");

            StatusBarManager.fullScreen(this, false);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void openUrl(String url) {
        webView = ((WebView) findViewById(R.id.activity_thread));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The content is revealed at 80 percent progress rather than waiting for 100.
                if (!isShow && newProgress >= 80) {
                    isShow = true;
                    showForumContent();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String url) {
                super.onReceivedTitle(view, url);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url,
                                               boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            // Page alerts appear as a native dialog. result.cancel() runs at once, so the script
            // does not wait for the dialog. Returning true stops the WebView showing its own
            // alert.
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoDetailActivity.this);
                builder.setMessage(message).setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }).show();
                result.cancel();
                return true;
            }
        });

        // Images load automatically only from KitKat on; older versions start with automatic
        // loading off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        // From Lollipop, mixed content uses compatibility mode and third-party cookies are allowed
        // for this WebView. Earlier versions only turn on global cookie acceptance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setVerticalScrollBarEnabled(true);

        final FishWebViewClient webViewClient = new FishWebViewClient();
        webViewClient.init(getApplicationContext());

        // "imagelistner" and "forumListener" are the names the page's script must use to reach
        // these objects.
        webView.addJavascriptInterface(new JSImagePreview(this), "imagelistner");

        // Kept in a field because onDestroy destroys it and refreshReplyNew sends new replies
        // through it.
        jsForumOperate = new JSForumOperate(this, webView);
        webView.addJavascriptInterface(jsForumOperate, "forumListener");

        webView.setWebViewClient(webViewClient);

        // The cookie is set before loadUrl so the first request carries it. This only happens when
        // getLoggedInUser returns a user.
        if (Global.curr.getLoggedInUser() != null) {
            Util.setCookie(getApplicationContext(), url, "lediao_Pauth", Global.curr.getLoggedInUser().encryptCode);
        }

        webView.loadUrl(url);
        Log.i("FishView", "curr load url " + url);
    }

    private void showForumContent() {
        // Releases orientation, fills the counts, shows the content container, and then hides the
        // loading view 250 ms later.
        showFullScreen();

        showVideoDetail();

        findViewById(R.id.forum_content).setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                hideLoading();
            }
        }, 250);
    }

    private void showVideoDetail() {
        // Counts come from the intent's item, not from the page. Nothing here updates them after a
        // like or a reply.
        txtReply.setText("" + videoCollectItem.replyNum);
        txtLike.setText("" + videoCollectItem.goodNum);
    }

    private void threadReply() {
        // Nothing happens unless isLogin() returns true.
        if (this.isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putString("tid", "" + videoCollectItem.id);
            bundle.putString("replyId", "0");
            // All values travel as strings, and tid is this video's id. refreshReplyNew later
            // reads "tid" back from the returned extras.
            bundle.putString("type", "8");

            Intent intent = new Intent(getApplicationContext(), ReplyActivity.class);
            intent.putExtras(bundle);

            // Request code 2000 must match the case handled in onActivityResult.
            startActivityForResult(intent, 2000);
        }
    }

    private void threadLike() {
        if (this.isLogin()) {
            User user = Global.curr.getLoggedInUser();

            HashMap<String, String> para = new HashMap<String, String>();
            para.put("uid", "" + user.uid);

            para.put("type", "1");
            para.put("id", "" + videoCollectItem.id);
            para.put("replyid", replyId);

            ServerCallback callback = new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    try {
                        // retisok 0 shows the server's retmessage, and any other value shows the
                        // like-success string. A missing key throws JSONException, which is only
                        // printed, so no toast appears.
                        int code = result.getInt("retisok");
                        if (code == 0) {
                            String message = result.getString("retmessage");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.like_success_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/feed/addLike.html", para, callback);
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            // Favourites to the WEIXIN_FAVORITE target get their own toast; every other platform
            // gets the generic success text.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(getApplicationContext(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    public void showSharedDialog() {
        // The panel offers five platforms. Title, text, image and link come from Defaultcontent,
        // not from this video.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .withTitle(Defaultcontent.title)
                .withText(Defaultcontent.text)
                .withMedia(new UMImage(this, Defaultcontent.imageurl))
                .withTargetUrl(Defaultcontent.url)
                .setCallback(umShareListener).open();
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Every link the page opens is loaded in this same WebView instead of an outside browser.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        public void onPageFinished(WebView view, String url) {
            hideLoading();
            showFullScreen();
        }
    }

    private void refreshReplyNew(Intent result) {
        Log.i("FishView", "call back reply");

        // The map merges the logged-in user's fields with the extras ReplyActivity returned
        // (p_uid, p_nickname, p_content, msg, tid). It adds fixed values: an empty floor, time
        // "刚刚" and goodusernum "0". user and the extras must both be non-null.
        User user = Global.curr.getLoggedInUser();

        Bundle bundle = result.getExtras();
        HashMap<String, String> htReply = new HashMap<String, String>();
        htReply.put("uid", "" + user.uid);
        htReply.put("nickname", user.nickname);
        htReply.put("level", "" + user.level);
        htReply.put("avatar", user.getSmallAvatar());
        htReply.put("floor", "");
        htReply.put("p_uid", bundle.getString("p_uid"));
        htReply.put("p_nickname", bundle.getString("p_nickname"));
        htReply.put("p_content", bundle.getString("p_content"));
        htReply.put("replymsg", bundle.getString("msg"));
        htReply.put("time", "刚刚");
        htReply.put("city", Global.data.position.city);
        htReply.put("tid", "" + videoCollectItem.id);
        // "id" takes the returned "tid" extra, while "tid" above holds this video's id.
        htReply.put("id", bundle.getString("tid"));
        htReply.put("goodusernum", "0");
        jsForumOperate.addReplyMessage(htReply);
    }
}
