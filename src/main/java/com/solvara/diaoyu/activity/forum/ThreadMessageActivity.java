/*
 * Shows a thread's detail page in a web view and connects clicks on that page to native code.
 * Initialization reads a reply item from the intent, builds the page URL from its fid and postId,
 * registers three JavaScript interfaces and loads the page. After every finished page load,
 * MyWebViewClient injects scripts that attach click handlers, found by class name or id, which
 * call those interfaces. Links to the page's own host over http or https stay in the web view, and
 * every other link is offered to the system. A non-cancelled result for request code 2000 is added
 * to the page as a new reply through jsForumOperate.
 */
package com.solvara.diaoyu.activity.forum;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.Html5Webview;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.js.JSForumMessage;
import com.solvara.diaoyu.util.js.JSImagePreview;
import com.solvara.diaoyu.util.js.JSForumOperate;

import java.util.HashMap;

/**
 * 帖子详情
 */
public class ThreadMessageActivity extends BaseActivity {
    /**
     * Kept as a field because refreshReplyNew and onDestroy use it after setup.
     */
    private JSForumOperate jsForumOperate;
    private Context context;
    private Html5Webview webview;
    private ScrollView webScroll;

    //用于回复列表区分不同贴子
    private int tid;

    //详情页所在的主机
    private String pageHost;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        //获取传值
        Intent intent = getIntent();
        // The intent must carry a ReplyCollectItem under "reply"; its fid and postId select the
        // page.
        ReplyCollectItem replyCollectItem = (ReplyCollectItem)intent.getExtras().get("reply");
        tid = replyCollectItem.fid;

        // 加载视图
        webview = new Html5Webview(this);
        setContentView(webview.getLayout());
        setTitle("贴子详情");

        jsForumOperate = new JSForumOperate(this, webview);

        String url = UrlUtil.messageReplyUrl(replyCollectItem.fid, replyCollectItem.postId);
        // These names must match window.forumListener, window.forumMessage and window.imagelistner in the injected
        // scripts. They are added before initView loads the page, because an interface is visible
        // only to pages loaded after it is added.
        webview.addJavascriptInterface(jsForumOperate, "forumListener");
        webview.addJavascriptInterface(new JSForumMessage(webview), "forumMessage");
        webview.addJavascriptInterface(new JSImagePreview(this), "imagelistner");
        initView(url);
        Log.i("FishView", "open url " + url);
    }

    @Override
    protected void onDestroy() {
        if(isInit) {
            jsForumOperate.destroy();
            webview.destroy();
        }
        super.onDestroy();
    }

    private void initView(String url) {
        context = this;
        // Recorded from the first URL, so later links are judged against the host of the page that
        // was opened.
        pageHost = Uri.parse(url).getHost();
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.setVerticalScrollBarEnabled(false);
        webview.loadUrl(url);
        webview.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("FishView", "on activity result");
        // Cancelled results are ignored, and request codes other than 2000 fall through the switch
        // without any action.
        if(resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // 新回复返回
                case 2000:
                    Log.i("FishView", "refresh reply new");
                    refreshReplyNew(data);
                    break;
            }
        }

    }

    /**
     * 添加回复消息
     * @param result
     */
    private void refreshReplyNew(Intent result) {
        Log.i("FishView", "call back reply");
        // The new reply's author fields come from the logged-in user, and the city comes from the
        // global position data.
        User user = Global.curr.getLoggedInUser();
        Bundle bundle = result.getExtras();

        // All values are strings, with numbers turned into text by concatenating them with "". The
        // floor is left empty and the time is a fixed label. The "id" value comes from the
        // result's "tid" extra, while "tid" comes from this activity's field.
        HashMap<String, String> htReply = new HashMap<String, String>();
        htReply.put("uid", "" + user.uid);
        htReply.put("nickname", user.nickname);
        htReply.put("level", "" + user.level);
        htReply.put("avatar", user.avatar);
        htReply.put("floor", "");
        htReply.put("p_uid", bundle.getString("p_uid"));
        htReply.put("p_nickname", bundle.getString("p_nickname"));
        htReply.put("p_content", bundle.getString("p_content"));
        htReply.put("replymsg", bundle.getString("msg"));
        htReply.put("time", "刚刚");
        htReply.put("city", Global.data.position.city);
        htReply.put("tid", "" + tid);
        htReply.put("id", bundle.getString("tid"));
        htReply.put("goodusernum", "0");

        jsForumOperate.addReplyMessage(htReply);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both branches return true, so the web view never navigates by itself. Same-host
            // links go through loadUrl, which makes onPageFinished inject the scripts again.
            Uri uri = Uri.parse(url);
            if (isPageUrl(uri)) {
                view.loadUrl(url);
                return true;
            }
            try {
                // If no app can open the link, the failure is logged and the click has no effect.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.i("FishView", "no activity for url " + url);
            }
            return true;
        }

        private boolean isPageUrl(Uri uri) {
            // A link counts as this page only with an http or https scheme and the same host in
            // any letter case. A tel: link, or an https link to another host, goes to the system
            // instead.
            String scheme = uri.getScheme();
            if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return false;
            }
            return pageHost != null && pageHost.equalsIgnoreCase(uri.getHost());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The scripts look up elements in the loaded document, so they have to be injected
            // again after every finished load.
            addImageClickListner(view);
            addReplyClickListener(view);
            addLikeClickListener(view);
            addUserClickListener(view);
            binkForumClick(view);
            hideLoading();
        }

        private void addImageClickListner(WebView mwebView) {
            // Each element of class upload-img first registers its data-original value through
            // insertImage, and a click on it opens that image.
            mwebView.loadUrl("javascript:(function(){"
                    +
                    "var objs = document.getElementsByClassName(\"upload-img\"); "
                    +
                    "for(var i=0;i<objs.length;i++)  "
                    +
                    "{ "
                    + "window.imagelistner.insertImage(objs[i].dataset.original);"
                    + "    objs[i].onclick=function()  "
                    + "    {  "
                    + "        window.imagelistner.openImage(this.dataset.original);"
                    + "      }  "
                    + "}" + "})()");
        }

        /**
         * 添加回复信息事件
         * @param mwebView
         */
        private void addReplyClickListener(WebView mwebView) {
            // Each element of class btn-reply passes its data-tid, data-replyid and data-nickname
            // values to reply on click.
            mwebView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByClassName(\"btn-reply\"); " +
                    "for (var i = 0; " +
                    "i < objs.length;" +
                    " i++) {" +
                    "   objs[i].onclick = function() " +
                    "{" +
                    "   window.forumListener.reply(this.dataset.tid, this.dataset.replyid, this.dataset.nickname);" +
                    " }" +
                    "}" +
            "})()");
        }

        /**
         * 点赞js方法
         * @param mwebView
         */
        private void addLikeClickListener(WebView mwebView) {
            // Each element of class btn-support passes its data-tid and data-replyid values to
            // like on click.
            mwebView.loadUrl("javascript:(function(){var objs = document.getElementsByClassName('btn-support'); for (var i = 0; i < objs.length; i++) {   objs[i].onclick = function(){   window.forumListener.like(this.dataset.tid, this.dataset.replyid);}}})()");
        }

        /**
         * userhome
         * @param mwebView
         */
        private void addUserClickListener(WebView mwebView) {
            // Each element of class js_uid passes its data-uid value to showUserHome on click.
            mwebView.loadUrl("javascript:(function(){var objs = document.getElementsByClassName('js_uid'); for (var i = 0; i < objs.length; i++) {   objs[i].onclick = function(){   window.forumListener.showUserHome(this.dataset.uid);}}})()");
        }

        /**
         * 查看全部
         * @param mwebView
         */
        public void binkForumClick(WebView mwebView) {
            // Binds the single element with id js_show_all, passing its data-tid value to
            // openForumDetail on click.
            mwebView.loadUrl("javascript:(function(){var obj = document.getElementById('js_show_all');obj.onclick=function(){window.forumMessage.openForumDetail(obj.dataset.tid);}})()");
        }
    }
}
