/*
 * Shows one forum thread inside a WebView and adds native controls for replying, liking, sharing
 * and moderating it. It takes the thread URL from the intent or the saved state, pulls the thread
 * id out of that URL, and loads the page. About 1.2 seconds later it asks the server for the
 * thread's details. The parsed `forumCollectItem` then gates the footer buttons, the share board
 * and the moderation dialogs. A broadcast receiver lets the page's JavaScript bridge open the
 * reward dialog or the share board. Orientation changes hide or show the native bars and call
 * `horizon()` or `vertical()` in the page.
 */
package com.solvara.diaoyu.activity.forum;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Defaultcontent;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.FishWebViewClient;
import com.solvara.diaoyu.util.StatusBarManager;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.util.js.JSForumOperate;
import com.solvara.diaoyu.util.js.JSImagePreview;
import com.solvara.diaoyu.view.dialog.ForumDelDialog;
import com.solvara.diaoyu.view.dialog.ForumEliteDialog;
import com.solvara.diaoyu.view.dialog.ForumMoveDialog;
import com.solvara.diaoyu.view.dialog.ForumRewardDialog;
import com.solvara.diaoyu.view.item.forum.ForumRewardView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the thread WebView, its two JavaScript bridges and the reward broadcast
 * receiver. It is also the click listener for the footer reply and like buttons and the header
 * share button.
 */
public class ThreadDetailActivity extends BaseActivity implements View.OnClickListener{

    private WebView webView;
    /**
     * Kept as a field so `refreshReplyNew` can push a reply into the page and `onDestroy` can
     * release it before the WebView.
     */
    private JSForumOperate jsForumOperate;
    private View conReply,conLike;
    private TextView btnShare,txtReply,txtLike;
    /**
     * Set once when the page passes 50% loading progress; nothing shown here reads it.
     */
    private boolean isShow = false;
    /**
     * Stays "0" unless `setTid` finds a fourth dash-separated segment in the URL. It is sent to
     * the like, reply and detail requests.
     */
    private String tid = "0";
    /**
     * Always "0" here, so a like sent from this screen targets the thread itself rather than a
     * reply.
     */
    private String replyId = "0";
    /**
     * Tracks the current orientation from `onConfigurationChanged`, so the back key can first
     * return a landscape video to portrait.
     */
    private boolean isLandscape = false;
    /**
     * True once the loaded details show a video thread. Only then does the back key handle
     * landscape specially.
     */
    private boolean isVideo = false;
    private String url;
    /**
     * Title bar and footer, hidden in landscape so the page fills the screen.
     */
    private View headerView,foooterView;
    /**
     * Null until the detail request parses. While it is null, footer taps and the share board do
     * nothing.
     */
    private ForumCollectItem forumCollectItem;
    /**
     * Set only after the details parse and display. Replying waits for it, while liking does not.
     */
    private boolean isComplete = false;

    private ForumRewardView forumRewardView;
    private PopupWindow popForumRewardView;
    private ForumRewardReceiver forumRewardReceiver;

    /**
     * Restores the URL from saved state first so a recreated activity reopens the same thread.
     * Order matters: the tid must be parsed before any request uses it, and the WebView is set up
     * and loading before the views are looked up and wired. When the URL is null or empty, no
     * layout is set, yet the reward popup and receiver below are still created and registered.
     */
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        }else{
            url = getIntent().getStringExtra("url");
        }
        if (url != null && !url.isEmpty()) {
            setContentView(R.layout.activity_thread);
            setTid(url);
            openUrl(url);
            initView();
            addEventListener();
            setTitle("帖子详情");
            headerView = findViewById(R.id.rl_titlebar);
            foooterView = findViewById(R.id.thread_footer);
            // Reveals the content after 1000 ms; `showForumContent` then waits 200 ms more before
            // the detail request.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    showForumContent();
                }
            },1000);
        }

        // Built with the application context and set focusable (last argument true); nothing shown
        // here opens this popup.
        forumRewardView = new ForumRewardView(getApplicationContext());
        popForumRewardView = new PopupWindow(forumRewardView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        forumRewardReceiver = new ForumRewardReceiver();
        // The action must match what the page bridge broadcasts. The receiver then tells events
        // apart by the "action" extra.
        IntentFilter intentFilter = new IntentFilter("com.diaoyu365.com.forum.reward");
        // Only the page's own bridge (JSForumOperate) sends this; from API 33 other apps are kept out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(forumRewardReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(forumRewardReceiver,intentFilter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("url",url);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url",url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExecute = true;
        if(isVideo && keyCode == KeyEvent.KEYCODE_BACK && isLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }, 2000);
        }else{
            isExecute = super.onKeyDown(keyCode,event);
        }
        return isExecute;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(isInit){
            unregisterReceiver(forumRewardReceiver);
        }
        if(webView != null && jsForumOperate != null){
            jsForumOperate.destroy();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Takes the fourth dash-separated piece of the URL and keeps what precedes its first dot. For
     * example, "a-b-c-123.html" splits into four pieces and gives tid "123". With three or fewer
     * pieces the tid stays "0". The fourth piece must contain a dot, or `substring(0, -1)` throws.
     */
    private void setTid(String url){
        String[] arr = url.split("-");
        if(arr.length > 3){
            String str = arr[3];
            tid = str.substring(0,str.indexOf("."));
        }
    }

    /**
     * Click handler for the title bar back button, presumably bound from the layout since nothing
     * here registers it.
     */
    public void backClick(View view){
        switch (view.getId()){
            case R.id.btn_back:
                this.finish();
                break;
        }
    }

    /**
     * Makes the content container visible, then defers the detail request by 200 ms.
     */
    private void showForumContent(){
        findViewById(R.id.forum_content).setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                loadThreadDetail();
            }
        },200);
    }

    /**
     * Opens the reward dialog for the given thread, author and post, using the values carried by
     * the reward broadcast.
     */
    private void showForumReward(String tid,String nickname,String avatar,String pid){
        ForumRewardDialog dialog = new ForumRewardDialog(ThreadDetailActivity.this);
        dialog.setData(tid,nickname,avatar,pid);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Configures the WebView and starts loading the page. The chrome client, settings, JavaScript
     * bridges and login cookie are all in place before `loadUrl`, so the first request already
     * carries the cookie and the page can call the bridges as soon as it runs.
     */
    private void openUrl(String url) {
        webView = (WebView) findViewById(R.id.activity_thread);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Flips the flag once; later progress events leave it unchanged.
                if (newProgress >= 50 && !isShow) {
                    isShow = true;
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(ThreadDetailActivity.this);
                b.setMessage(message).setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }).show();
                // Make sure to call these
                result.cancel();
                return true;
            }
        });
        // 4.4 以上系统自动加载图片
        if(Build.VERSION.SDK_INT >= 19){
            webView.getSettings().setLoadsImagesAutomatically(true);
        }else{
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        // Android5.0以上可由webview发起跨域请求
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an HTTPS page load some HTTP resources. Third-party cookies
            // are enabled only on this path because that setter exists only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.setVerticalScrollBarEnabled(true);
        FishWebViewClient webViewClient = new FishWebViewClient();
        webViewClient.init(getApplicationContext());
        // The page reaches these objects by the names "imagelistner" and "forumListener", so the
        // names must stay in step with the page script.
        webView.addJavascriptInterface(new JSImagePreview(this), "imagelistner");
        jsForumOperate = new JSForumOperate(this,webView);
        webView.addJavascriptInterface(jsForumOperate, "forumListener");
        webView.setWebViewClient(webViewClient);
        // Writes the logged-in user's `encryptCode` as the "lediao_Pauth" cookie for this URL, so
        // the page is served for that user. Guests load without it.
        if(Global.curr.getLoggedInUser() != null){
            Util.setCookie(getApplicationContext(),url,"lediao_Pauth",Global.curr.getLoggedInUser().encryptCode);
        }
        webView.loadUrl(url);
        Log.i("FishView","curr load url " + url);
    }

    @Override
    public void onClick(View v) {
        if(forumCollectItem != null){
            switch (v.getId()){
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
    }

    /**
     * Looks up the footer counters and the share button and makes the share button visible. It
     * must run after `setContentView`.
     */
    private void initView(){
        conReply = findViewById(R.id.btn_reply_con);
        conLike = findViewById(R.id.btn_like_con);

        btnShare = (TextView) findViewById(R.id.header_share);

        txtReply = (TextView) findViewById(R.id.btn_reply);
        txtLike = (TextView) findViewById(R.id.btn_like);

        btnShare.setVisibility(View.VISIBLE);
    }

    private void addEventListener(){
        conReply.setOnClickListener(this);
        conLike.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    /**
     * Handles the result of the share SDK. A favorite on the "WEIXIN_FAVORITE" platform gets its
     * own toast; every other success shows the generic one.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // request code used by threadReply()
                case 2000:
                    Log.i("FishView","refresh reply new");
                    refreshReplyNew(data);
                    break;
            }
        }
    }


    /**
     * Requests the thread details for the current uid and tid. On success it hides the loading
     * view, parses the item, refreshes the footer and only then sets `isComplete`. A JSON error
     * leaves `forumCollectItem` null, so every footer action stays inert.
     */
    private void loadThreadDetail(){
        int uid = Global.curr.getUser(true).uid;
        ServerHttp.getInstance().sendGet("https://www.angler.example/api/feed/detail.html?uid="+uid+"&id="+ tid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                hideLoading();
                try {
                    forumCollectItem = Parse.parseForumItem(result);
                    showThreadDetail();
                    isComplete = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the reply count, like count and liked state into the footer; the like handler also
     * calls it after a like. Category 21 or a non-empty `videoUrl` marks the thread as video and
     * frees the orientation. `videoUrl` must not be null here.
     */
    private void showThreadDetail(){
        txtReply.setText(""+forumCollectItem.postNum);
        txtLike.setText(""+forumCollectItem.likeNum);
        Log.i("FishViewList",""+forumCollectItem.isLike);
        txtLike.setSelected(forumCollectItem.isLike);

        if(forumCollectItem.cateId == 21 || !forumCollectItem.videoUrl.equals("")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            isVideo = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("testwebview","=====<<<  onConfigurationChanged  >>>=====");
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)  //横屏
        {
            isLandscape = true;
            Log.i("webview","   现在是横屏1");
            headerView.setVisibility(View.GONE);
            foooterView.setVisibility(View.GONE);
            webView.loadUrl("javascript:horizon();");
            StatusBarManager.fullScreen(ThreadDetailActivity.this, true);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)  //竖屏
        {
            isLandscape = false;
            Log.i("webview","   现在是竖屏1");
            headerView.setVisibility(View.VISIBLE);
            foooterView.setVisibility(View.VISIBLE);
            webView.loadUrl("javascript:vertical();");
            StatusBarManager.fullScreen(ThreadDetailActivity.this, false);

        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Log.i("webview","on retain non configuration instance");
        return super.onRetainNonConfigurationInstance();
    }



    /**
     * Opens the reply editor for the whole thread: reply id "0", type "1" and the thread's
     * category. It uses request code 2000, which `onActivityResult` watches. It needs login and
     * fully loaded details.
     */
    private void threadReply(){
        if(isLogin() && isComplete){
            Bundle info = new Bundle();
            info.putString("tid",tid);
            info.putString("replyId","0");
            info.putString("type","1");
            info.putInt("cateid",forumCollectItem.cateId);
            Intent intent =new Intent(getApplicationContext(), ReplyActivity.class);
            intent.putExtras(info);
            startActivityForResult(intent, 2000);
        }

    }

    /**
     * Posts a like for the thread (type "1", reply id "0"). "retisok" 0 means refused, and the
     * server's "retmessage" is shown. Any other value bumps the local count, marks the thread
     * liked, redraws the footer and broadcasts a thread change so other screens can refresh. The
     * count is changed locally and not reloaded from the server.
     */
    private void threadLike(){

        if(isLogin()){
            User user = Global.curr.getLoggedInUser();
            HashMap<String,String> para = new HashMap<>();
            para.put("uid",""+user.uid);
            para.put("type",""+"1");
            para.put("id",tid);
            para.put("replyid",replyId);

            ServerHttp.getInstance().sendPost("https://www.angler.example/api/feed/addLike.html", para, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    try {
                        int code = result.getInt("retisok");
                        if(code == 0){
                            String message = result.getString("retmessage");
                            Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
                        }else{
                            forumCollectItem.likeNum++;
                            forumCollectItem.isLike = true;
                            Toast.makeText(getApplicationContext(),R.string.like_success_message, Toast.LENGTH_SHORT).show();
                            showThreadDetail();

                            Intent intent =new Intent("com.diaoyu365.com.thread.change");
                            sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Receives broadcasts from the page bridge. The "action" extra selects the reward dialog or
     * the share board; a missing or unknown action is ignored.
     */
    class ForumRewardReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action == null) {
                return;
            }
            switch (action){
                case "com.diaoyu365.forum.reward.click":
                    // This local tid comes from the broadcast and hides the activity's field; it
                    // is passed straight to the reward dialog.
                    String tid = intent.getStringExtra("tid");
                    String nickname = intent.getStringExtra("nickname");
                    String avatar = intent.getStringExtra("avatar");
                    String pid = intent.getStringExtra("pid");
                    showForumReward(tid,nickname,avatar,pid);
                    break;
                case "com.diaoyu365.forum.share.click":
                    showSharedDialog();
                    break;
            }
        }
    }

    /**
     * Opens the share board with four social platforms plus custom buttons. When `isBanZhu` is 1
     * the board also gets the elite and delete buttons. A tapped custom button is recognised by
     * its `mShowWord` key. Any other tap is a platform and shares the fixed `Defaultcontent`
     * title, text, image and link, not this thread's own data, reporting back through
     * `umShareListener`.
     */
    public void showSharedDialog(){
        if(forumCollectItem != null) {
            if(forumCollectItem.isBanZhu == 1){
                new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE)
                        .addButton("share_report","share_report_txt","icon_report","icon_report")
                        .addButton("share_favorite","share_favorite_txt","icon_card_collect","icon_card_collect")
                        .addButton("share_elit","share_elit_txt","icon_elit","icon_elit")
                        .addButton("share_del","share_del_txt","icon_del","icon_del")
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                if(snsPlatform.mShowWord.equals("share_report")){
                                    sendThreadReport();
                                }else if(snsPlatform.mShowWord.equals("share_favorite")){
                                    sendFavoriteThread();
                                }else if(snsPlatform.mShowWord.equals("share_elit")){
                                    sendEliteThread();
                                }else if(snsPlatform.mShowWord.equals("share_del")){
                                    sendMoveThread();
                                }else{
                                    Log.i("FishView","is share log");
                                    new ShareAction(ThreadDetailActivity.this).withTitle(Defaultcontent.title)
                                            .withText(Defaultcontent.text)
                                            .withMedia(new UMImage(ThreadDetailActivity.this,Defaultcontent.imageurl))
                                            .withTargetUrl(Defaultcontent.url)
                                            .setCallback(umShareListener)
                                            .setPlatform(share_media)
                                            .share();
                                }
                            }
                        })
                        .open();
            }else{
                new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE)
                        .addButton("share_report","share_report_txt","icon_report","icon_report")
                        .addButton("share_favorite","share_favorite_txt","icon_card_collect","icon_card_collect")
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                if(snsPlatform.mShowWord.equals("share_report")){
                                    sendThreadReport();
                                }else if(snsPlatform.mShowWord.equals("share_favorite")){
                                    sendFavoriteThread();
                                }else if(snsPlatform.mShowWord.equals("share_elit")){
                                    sendEliteThread();
                                }else if(snsPlatform.mShowWord.equals("share_del")){
                                    sendDelThread();
                                }else{
                                    Log.i("FishView","is share log");
                                    new ShareAction(ThreadDetailActivity.this).withTitle(Defaultcontent.title)
                                            .withText(Defaultcontent.text)
                                            .withMedia(new UMImage(ThreadDetailActivity.this,Defaultcontent.imageurl))
                                            .withTargetUrl(Defaultcontent.url)
                                            .setCallback(umShareListener)
                                            .setPlatform(share_media)
                                            .share();
                                }
                            }
                        })
                        .open();
            }
        }
    }

    /**
     * Builds a reply entry for the page from the logged-in user and the extras returned by the
     * reply editor, then hands it to the bridge to insert. "time" is set to a fixed "just now"
     * label and "floor" is left empty, so the entry shows without a reload. The map's "tid" is
     * this thread, while "id" is the editor's returned "tid" extra.
     */
    private void refreshReplyNew(Intent result){
        Log.i("FishView","call back reply");
        User user = Global.curr.getLoggedInUser();
        Bundle bundle = result.getExtras();
        HashMap<String, String> htReply = new HashMap<>();
        htReply.put("uid",""+user.uid);
        htReply.put("nickname",user.nickname);
        htReply.put("level",""+user.level);
        htReply.put("avatar",user.getSmallAvatar());
        htReply.put("floor","");
        htReply.put("p_uid",bundle.getString("p_uid"));
        htReply.put("p_nickname",bundle.getString("p_nickname"));
        htReply.put("p_content",bundle.getString("p_content"));
        htReply.put("replymsg",bundle.getString("msg"));
        htReply.put("time","刚刚");
        htReply.put("city", Global.data.position.city);
        htReply.put("tid", tid);
        htReply.put("id", bundle.getString("tid"));
        htReply.put("goodusernum", "0");
        jsForumOperate.addReplyMessage(htReply);
    }

    /**
     * Reports the thread by its parsed tid with type 1. The server's "msg" is shown only when
     * "code" is 1; other codes give no feedback.
     */
    private void sendThreadReport(){
        if(isLogin()){
            User user = Global.curr.getUser(true);
            ServerHttp.getInstance().sendGet("https://www.angler.example/api/index/report.html?uid="+user.uid+"&id="+forumCollectItem.tid+"&type=1", new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    try {
                        int code = result.getInt("code");
                        if(code == 1){
                            String msg = result.getString("msg");
                            Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Adds the thread to favourites. "retisok" 0 shows the server's "message"; any other value
     * shows a fixed success toast.
     */
    private void sendFavoriteThread(){
        if(isLogin()){
            User user = Global.curr.getUser(true);
            ServerHttp.getInstance().sendGet("https://www.angler.example/api/fav/add.html?uid="+user.uid+"&type=1&id="+forumCollectItem.tid, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    try {
                        int code = result.getInt("retisok");
                        if(code == 0){
                            String message = result.getString("message");
                            Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(),"收藏成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens the elite dialog at 85% of the display in each direction, e.g. 918 by 1632 on a 1080
     * by 1920 screen. Confirming sends the chosen level and the URL-encoded reason. On success the
     * local `eliteLevel` is updated from the dialog's string and the dialog closes; on refusal it
     * stays open with the server message.
     */
    private void sendEliteThread(){
        if(isLogin()){
            ForumEliteDialog dialog = new ForumEliteDialog(ThreadDetailActivity.this, R.style.FishDialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setForumItem(forumCollectItem);
            Window dialogWindow = dialog.getWindow();
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = (int) (d.getWidth() * 0.85f);
            p.height = (int) (d.getHeight() * 0.85f);
            dialogWindow.setAttributes(p);
            dialog.setCallback(new OnCallBackListener() {
                @Override
                public void callBack() {
                    User user = Global.curr.getUser(true);
                    // The reason is passed through `Uri.encode` because it is free text placed in
                    // a query string. The level is appended as returned by the dialog.
                    ServerHttp.getInstance().sendGet("https://www.angler.example/api/feed/setScream.html?uid="+user.uid+"&tid="+forumCollectItem.tid+"&elite_level="+dialog.getEliteLevel()+"&reason="+Uri.encode(dialog.getReason()), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            try {
                                int code = result.getInt("retisok");
                                String message = result.getString("msg");
                                if(code == 0){

                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                }else{
                                    forumCollectItem.eliteLevel = Integer.parseInt(dialog.getEliteLevel());
                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Same sizing and confirm flow as the elite dialog, but it sends only the URL-encoded reason
     * to the delete endpoint. The dialog closes on success and stays open with the message on
     * refusal. No local state changes afterwards.
     */
    private void sendDelThread(){
        if(isLogin()){
            ForumDelDialog dialog = new ForumDelDialog(ThreadDetailActivity.this, R.style.FishDialog);
            dialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = dialog.getWindow();
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = (int) (d.getWidth() * 0.85f);
            p.height = (int) (d.getHeight() * 0.85f);
            dialogWindow.setAttributes(p);
            dialog.setCallback(new OnCallBackListener() {
                @Override
                public void callBack() {
                    User user = Global.curr.getUser(true);
                    ServerHttp.getInstance().sendGet("https://www.angler.example/api/feed/setDelete.html?uid="+user.uid+"&tid="+forumCollectItem.tid+"&reason="+Uri.encode(dialog.getReason()), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            try {
                                int code = result.getInt("retisok");
                                String message = result.getString("msg");
                                if(code == 0){
                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Move dialog with the same sizing; it also receives the thread item before showing.
     * Confirming sends the target category and the URL-encoded reason. Both outcomes toast the
     * server's "msg", and only success closes the dialog.
     */
    private void sendMoveThread(){
        if(isLogin()){
            ForumMoveDialog dialog = new ForumMoveDialog(ThreadDetailActivity.this, R.style.FishDialog);
            dialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = dialog.getWindow();
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = (int) (d.getWidth() * 0.85f);
            p.height = (int) (d.getHeight() * 0.85f);
            dialogWindow.setAttributes(p);
            dialog.setForumItem(forumCollectItem);
            dialog.setCallback(new OnCallBackListener() {
                @Override
                public void callBack() {
                    User user = Global.curr.getUser(true);
                    ServerHttp.getInstance().sendGet("https://www.angler.example/api/feed/moveCate.html?uid="+user.uid+"&tid="+forumCollectItem.tid+"&cate="+dialog.getMoveCate()+"&reason="+Uri.encode(dialog.getReason()), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            try {
                                int code = result.getInt("retisok");
                                String message = result.getString("msg");
                                if(code == 0){
                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            dialog.show();
        }



    }

}
