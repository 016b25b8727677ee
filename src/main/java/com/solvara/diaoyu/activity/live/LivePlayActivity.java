/*
 * Plays one live room. The room comes from saved state or the intent; the screen asks the server
 * for the room's stream and host, starts the player, and then polls the server on a one-second
 * clock for new watchers, chat lines and gift records. The first room answer triggers a full tick
 * request that seeds three id cursors. Later polls send those cursors so that only newer entries
 * come back and get appended. The clock loop shares the isStart flag with the poll answers, which
 * clear it when the server reports the room over, while isClosed makes late answers return early
 * after destroy. Player errors either schedule a reconnect through a delayed main-looper message
 * or finish the screen. Chat, follow, share, gift and exit actions go through the click handler.
 */
package com.solvara.diaoyu.activity.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.ChatCollectItem;
import com.solvara.diaoyu.collect.live.GiftRecordCollectItem;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.live.LiveWatchCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Defaultcontent;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.qiniu.MediaController;
import com.solvara.diaoyu.util.qiniu.Utils;
import com.solvara.diaoyu.view.adapter.live.LiveChatListAdapter;
import com.solvara.diaoyu.view.adapter.live.LiveWatchUserListAdapter;
import com.solvara.diaoyu.view.dialog.UserInfoDialog;
import com.solvara.diaoyu.view.item.live.LiveGiftRecordView;
import com.solvara.diaoyu.view.item.live.LiveWatchUserViewItem;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button registered in addEventListeners reports here through onClick, which dispatches on
 * the view id.
 */
public class LivePlayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Watchers currently drawn in the strip. The full tick sets it, each poll appends to it, and
     * it is trimmed to the newest 15 in loopCheckLive. It stays null until the full tick succeeds,
     * and loopCheckLive checks for that.
     */
    private ArrayList<LiveWatchCollectItem> watchUsers;
    private ListView chatListView;
    private LiveChatListAdapter chatAdapter;
    private ImageView imgUserAvatar;
    private TextView txtNickname, txtFans, txtCoin;
    private TextView btnChat;
    private ImageView btnGift;
    private ImageView btnShare;
    private ImageView btnClose;
    /**
     * The room being watched. It starts as the intent or saved-state copy and is replaced
     * wholesale by the parsed room from the first server answer. Later polls only copy clickNum
     * into it.
     */
    private LiveCollectItem liveCollectItem;
    private ImageView livePreview;
    private LinearLayout loadingView;
    private PLVideoTextureView mVideoView;
    private MediaController mMediaController;
    private EditText etChatMessage, etChatMsg;
    private RelativeLayout chatShowContainer, chatInputCotainer;
    private View btnSendMsg;

    /**
     * user is the viewer whose uid goes into every request. friend is the host, taken from the
     * room answer and replaced on every poll. friend stays null until the room answer arrives,
     * which showUserInfoDialog checks.
     */
    private User user, friend;

    private LinearLayout btnLiveTip;
    private TextView btnFollow;
    private LinearLayout watchUserListView;
    private HorizontalScrollView watchScroll;
    private LiveGiftRecordView liveGiftView;
    private LinearLayout liveGiftViewContainer;
    /**
     * Queue of gift records waiting for the banner. Polls append to its tail and showGiftDetail
     * takes one from the front per call.
     */
    private ArrayList<GiftRecordCollectItem> tmpGiftCollectList;
    private Animation inTransAnimation, toTransAnimation;

    /**
     * Main-thread handler that runs the clock tick. Its message 200 re-renders the follow button,
     * and it is also handed to UserInfoDialog.
     */
    private Handler handler;
    private Runnable clockTick;

    /**
     * Scrolls the watcher strip to its right end, where the newest watchers are, after views are
     * added. Sending a message defers the scroll to a later main-thread message instead of running
     * it in the same call as the view additions.
     */
    private Handler giftHandler;
    private LiveWatchUserListAdapter watchUserAdapter;
    /**
     * Used only as the what of giftHandler messages; giftHandler does not inspect it.
     */
    private int RESULT_CODE_WATCH_USER = 10000;


    /**
     * Gates the clock: while false, a tick that is already pending runs once more without
     * reposting itself. onResume and the full tick set it; onDestroy and a tick answer with
     * retisok 0 clear it.
     */
    private boolean isStart = false;
    // Set at onDestroy: a room or tick answer that arrives later is dropped, as the views and Glide need a live activity.
    private boolean isClosed = false;
    private boolean showGiftDoing = false;

    /**
     * The three fields are cursors holding the ids of the last chat, watch and gift entries
     * already seen. Each poll sends them and moves each one to the id of the last element of its
     * list when that list is non-empty. They stay zero until the full tick seeds them.
     */
    private int lastChatId = 0;
    private int lastWathId = 0;
    private int lastGiftRewardId = 0;

    private int mRotation = 1;

    /**
     * Per-second countdowns for the clock, each refiring every third tick: poll the server, show
     * the next queued gift, hide the gift banner. Starting from 3, 3, 3, the third tick polls, and
     * with a gift queued it shows it, which resets limitShowTime to 3 and then decrements it to 2.
     * So the banner only hides on a tick after which no new gift has been shown for a while.
     */
    private int limitTime = 3;
    private int limitGiftTime = 3;
    private int limitShowTime = 3;

    /**
     * Last tip toast. showToastTips cancels it before showing the next one, and onPause drops the
     * reference.
     */
    private Toast mToast = null;
    private static final int MESSAGE_ID_RECONNECTING = 0x01;
    /**
     * Passed to the player as its live-streaming option; while it is 1, setOptions also turns on
     * delay optimization.
     */
    private int mIsLiveStreaming = 1;
    /**
     * True from pause until resume. A reconnect message handled while it is true finishes the
     * screen instead of retrying.
     */
    private boolean mIsActivityPaused = true;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 200: {
                        refreshFollowStatus();
                        break;
                    }
                }
            }
        };

        tmpGiftCollectList = new ArrayList<GiftRecordCollectItem>();

        giftHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<LiveWatchCollectItem> watchList = (ArrayList<LiveWatchCollectItem>) msg.obj;
                if (watchList.size() > 0) {
                    watchScroll.fullScroll(View.FOCUS_RIGHT);
                }
            }
        };

        // After recreation, both the viewer and the room come back from onSaveInstanceState. On
        // first start the viewer comes from Global and the room from the intent extras, which must
        // carry a live entry.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.get("user");
            liveCollectItem = (LiveCollectItem) savedInstanceState.get("live");
        } else {
            user = Global.curr.getUser(true);
            Intent intent = getIntent();
            liveCollectItem = (LiveCollectItem) intent.getExtras().get("live");
        }

        // screenType 1 marks a landscape room. It locks landscape here, makes showGiftDialog open
        // the landscape gift screen, and makes showLiveVideo set mRotation to 90.
        if (liveCollectItem.screenType == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_live_play);

        initView();
        initGiftAnimation();
        addEventListeners();
        // The request is asynchronous. Playback, the host info and polling all start in its
        // callback, not here.
        loadPlayLive();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Builds two 500 ms slides of the gift banner along x: one in from 500 px to the left of its
     * place, and one back out. fillAfter keeps the end position between runs. The out-slide sets
     * the container to GONE at its end, and that is the state refreshSendGiftDetail checks before
     * sliding the banner in again.
     */
    private void initGiftAnimation() {
        inTransAnimation = new TranslateAnimation(-500, 0, 0, 0);
        inTransAnimation.setDuration(500);
        inTransAnimation.setRepeatCount(0);
        inTransAnimation.setFillAfter(true);
        inTransAnimation.setInterpolator(new AccelerateInterpolator(2));
        inTransAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShow = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        toTransAnimation = new TranslateAnimation(0, -500, 0, 0);
        toTransAnimation.setDuration(500);
        toTransAnimation.setRepeatCount(0);
        toTransAnimation.setFillAfter(true);
        toTransAnimation.setInterpolator(new AccelerateInterpolator(2));
        toTransAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShow = false;
                liveGiftViewContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that initializationView reads back after recreation.
        outState.putSerializable("user", user);
        outState.putSerializable("live", liveCollectItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume runs before the room answer arrives, so the clock starts early. Its
        // polls return at once until the full tick has created watchUsers and chatAdapter.
        mIsActivityPaused = false;
        isStart = true;
        if (mVideoView != null) {
            mVideoView.start();
            // Each call replaces the pending tick runnable; a runnable stops reposting itself once
            // isStart is false.
            startClockLoop();
        }

    }

    @Override
    protected void onPause() {
        // Only records the pause state and drops the toast reference; the clock keeps ticking
        // until isStart is cleared.
        super.onPause();
        mIsActivityPaused = true;
        mToast = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("webview", "   现在是横屏1");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("webview", "   现在是竖屏1");
        }
    }

    /**
     * Finds the views of activity_live_play. etChatMsg and etChatMessage resolve to the same
     * EditText. The gift banner view is created in code and placed in a container that starts
     * hidden, so the first gift slides it in.
     */
    private void initView() {
        livePreview = (ImageView) findViewById(R.id.live_preview);
        mVideoView = (PLVideoTextureView) findViewById(R.id.PLVideoView);
        mVideoView.setDisplayAspectRatio(1);
        imgUserAvatar = (ImageView) findViewById(R.id.avatar);
        txtNickname = (TextView) findViewById(R.id.nickname);
        txtFans = (TextView) findViewById(R.id.user_fans_num);
        txtCoin = (TextView) findViewById(R.id.coin);
        btnChat = (TextView) findViewById(R.id.btn_chat);
        btnShare = (ImageView) findViewById(R.id.btn_share);
        btnGift = (ImageView) findViewById(R.id.btn_gift);
        btnClose = (ImageView) findViewById(R.id.btn_close);
        etChatMsg = (EditText) findViewById(R.id.et_sendmessage);
        chatShowContainer = (RelativeLayout) findViewById(R.id.chat_show_container);
        chatInputCotainer = (RelativeLayout) findViewById(R.id.chat_input_container);
        btnSendMsg = findViewById(R.id.btn_send);
        etChatMessage = (EditText) findViewById(R.id.et_sendmessage);
        btnLiveTip = (LinearLayout) findViewById(R.id.live_tip);
        loadingView = (LinearLayout) findViewById(R.id.video_loading);
        btnFollow = (TextView) findViewById(R.id.follow_btn);
        watchUserListView = (LinearLayout) findViewById(R.id.watch_user_list);
        chatListView = (ListView) findViewById(R.id.chat_list);
        watchScroll = (HorizontalScrollView) findViewById(R.id.watch_scroll);

        liveGiftViewContainer = (LinearLayout) findViewById(R.id.live_gift_cointer);
        liveGiftView = new LiveGiftRecordView(getApplicationContext());
        liveGiftViewContainer.addView(liveGiftView);
        liveGiftViewContainer.setVisibility(View.GONE);
    }


    /**
     * All listeners point at this activity; onClick tells them apart by view id.
     */
    private void addEventListeners() {
        btnChat.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnGift.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        imgUserAvatar.setOnClickListener(this);
        btnLiveTip.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chatShowContainer.getVisibility() == View.GONE) {
                showChatPannel();
                return true;
            } else {
                confirmClose();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Both flags are set before playback stops. The tick stops reposting after its next run,
        // and server answers that arrive later return without touching views.
        isStart = false;
        isClosed = true;
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Fetches the running room for this viewer. retisok 403 closes the screen. Any other code is
     * taken as success: the room is replaced, playback starts, the host is shown and the full tick
     * is sent. A missing key only prints the trace, leaving the preview and loading views shown.
     */
    private void loadPlayLive() {
        String url = "";
        url = "https://www.fishlive.example/api/index/getDoingLive.html" + "?uid=" + user.uid + "&id=" + liveCollectItem.liveId;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                if (isClosed) {
                    return;
                }
                try {
                    int code = result.getInt("retisok");
                    if (code == 403) {
                        finish();
                    } else {
                        // The whole room is replaced, including playUrl and user, so everything
                        // after this reads the server's values.
                        liveCollectItem = Parse.parseLiveItem(result.getJSONObject("result"));
                        livePreview.setVisibility(View.GONE);
                        showLiveVideo();
                        friend = liveCollectItem.user;
                        showLiveUserInfo();

                        // Seeds the poll cursors and the chat adapter; loopCheckLive does nothing
                        // until this has succeeded.
                        initLoopCheckLive();

                        refreshFollowStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refreshFollowStatus() {
        // followType above 0 means followed and shows gray; 0 or below shows blue. Both follow
        // requests and handler message 200 call this.
        if (liveCollectItem.user.followType > 0) {
            btnFollow.setBackgroundResource(R.drawable.bg_round_gray);
        } else {
            btnFollow.setBackgroundResource(R.drawable.bg_round_blue);
        }
    }

    /**
     * Needs friend to be set. It runs after the room answer and after every poll. The fans field
     * shows the room's clickNum, not a number taken from friend.
     */
    private void showLiveUserInfo() {
        Glide.with(this)
                .load(friend.getSmallAvatar())
                .transform(new GlideCircleTransform(this))
                .into(imgUserAvatar);
        txtNickname.setText(friend.nickname);
        txtFans.setText("" + liveCollectItem.clickNum);
        txtCoin.setText("" + friend.incomeCoinTotal);
    }

    /**
     * Points the player at the room's playUrl, attaches the error and completion listeners, and
     * starts playback. The loading view is hidden right after start, not on a prepared event.
     */
    private void showLiveVideo() {
        Log.i("FishView", "url " + liveCollectItem.playUrl);
        if (liveCollectItem.screenType == 1) {
            this.mRotation = 90;
        }

        mVideoView.setVideoPath(liveCollectItem.playUrl);
        Log.i("FishViewPlay", liveCollectItem.playUrl);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);

        mVideoView.setDebugLoggingEnabled(false);
        mVideoView.start();

        loadingView.setVisibility(View.GONE);
    }


    /**
     * Maps player error codes to tips, then either schedules a reconnect or finishes the screen.
     * The timeout, disconnect, IO and -2003 cases retry. Every other code finishes, including -1,
     * which shows no tip.
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case -2:
                    showToastTips("Invalid URL !");
                    break;
                case -875574520:
                    showToastTips("404 resource not found !");
                    break;
                case -111:
                    showToastTips("Connection refused !");
                    break;
                case -110:
                    showToastTips("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showToastTips("Empty playlist !");
                    break;
                case -11:
                    showToastTips("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case -5:
                    showToastTips("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
                    showToastTips("Unauthorized Error !");
                    break;
                case -2001:
                    showToastTips("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    showToastTips("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case -1:
                    break;
                case -2003:
                    // fall back to software decoding and retry
                    setOptions(0);
                    isNeedReconnect = true;
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                sendReconnectMessage();
            } else {
                finish();
            }
            return true;
        }
    };

    /**
     * Handles delayed reconnects on the main looper. It gives up and finishes when the screen is
     * paused or Utils reports live streaming unavailable. With no network it reschedules itself,
     * every 500 ms, until the network returns. Otherwise it reloads the same playUrl and starts
     * playback.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_RECONNECTING) {
                if (mIsActivityPaused || !Utils.isLiveStreamingAvailable()) {
                    finish();
                    return;
                }

                if (!Utils.isNetworkAvailable(LivePlayActivity.this)) {
                    sendReconnectMessage();
                    return;
                }

                mVideoView.setVideoPath(liveCollectItem.playUrl);
                mVideoView.start();
            }
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            // A finished stream is treated as the end of the room: the tip is shown and the screen
            // closes.
            showToastTips("Play Completed !");
            finish();
        }
    };


    /**
     * Cancels the pending tick, then posts a fresh runnable that reposts itself every second while
     * isStart is true. Removing first means onResume and the full tick can both call this without
     * doubling the tick rate.
     */
    private void startClockLoop() {
        handler.removeCallbacks(clockTick);
        clockTick = new Runnable() {
            @Override
            public void run() {
                if (isStart) {
                    // Reposting comes before the countdown work, so the next tick is queued
                    // whichever countdowns fire.
                    handler.postDelayed(this, 1000);
                    limitTime--;
                    if (limitTime <= 0) {
                        limitTime = 3;
                        loopCheckLive();
                    }

                    limitGiftTime--;
                    if (limitGiftTime <= 0) {
                        limitGiftTime = 3;
                        showGiftDetail();
                    }

                    limitShowTime--;
                    if (limitShowTime <= 0) {
                        limitShowTime = 3;
                        hideGiftContainer();
                    }

                }
            }
        };
        handler.postDelayed(clockTick, 1000);
    }

    /**
     * Full tick without cursors. It replaces the watcher strip and the chat adapter and seeds each
     * cursor from the last element of its list. Gifts in this answer are not queued; only their
     * last id is kept, so later polls start after them. retisok 0 means the room is over: the
     * clock stops and the server's message is shown.
     */
    private void initLoopCheckLive() {
        String url = "";
        url = "https://www.fishlive.example/api/index/liveTick.html" + "?uid=" + user.uid + "&id=" + liveCollectItem.liveId;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                if (isClosed) {
                    return;
                }
                try {
                    int code = result.getInt("retisok");
                    if (code == 0) {
                        String msg = result.getString("message");
                        isStart = false;
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList<LiveWatchCollectItem> watchList = Parse.parseWatchList(result.getJSONObject("result"), "watch_users");
                        ArrayList<ChatCollectItem> chatList = Parse.parseChatList(result.getJSONObject("result"), "chat_list");
                        ArrayList<GiftRecordCollectItem> giftCollectList = Parse.parseGiftRecordList(result.getJSONObject("result"), "send_gift");
                        //cache
                        if (watchList.size() > 0) {
                            lastWathId = watchList.get(watchList.size() - 1).watchId;
                        }
                        watchUsers = watchList;
                        initWatchUser(watchList);

                        if (chatList.size() > 0) {
                            lastChatId = chatList.get(chatList.size() - 1).id;
                        }
                        chatAdapter = new LiveChatListAdapter(getApplicationContext(), chatList);
                        chatListView.setAdapter(chatAdapter);
                        // Scrolls the chat list to its newest line.
                        chatListView.setSelection(chatList.size() - 1);

                        if (giftCollectList.size() > 0) {
                            lastGiftRewardId = giftCollectList.get(giftCollectList.size() - 1).id;
                        }

                        // Starts the tick now that the cursors are seeded.
                        isStart = true;
                        startClockLoop();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 直播轮询
     */

    private void loopCheckLive() {
        String url = "";
        // Incremental poll: the cursors ask only for entries newer than those already shown.
        // Does nothing until initLoopCheckLive has succeeded, since watchUsers and chatAdapter are
        // created there. sendChatMessage and onActivityResult also call it directly.
        if (watchUsers == null || chatAdapter == null) {
            return;
        }
        url = "https://www.fishlive.example/api/index/liveTick.html" + "?uid=" + user.uid + "&id=" + liveCollectItem.liveId + "&last_chat=" + lastChatId + "&last_watch=" + lastWathId + "&last_gift=" + lastGiftRewardId;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                if (isClosed) {
                    return;
                }
                try {
                    int code = result.getInt("retisok");
                    if (code == 0) {
                        isStart = false;
                        String msg = result.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList<LiveWatchCollectItem> watchList = Parse.parseWatchList(result.getJSONObject("result"), "watch_users");
                        ArrayList<ChatCollectItem> chatList = Parse.parseChatList(result.getJSONObject("result"), "chat_list");
                        ArrayList<GiftRecordCollectItem> giftCollectList = Parse.parseGiftRecordList(result.getJSONObject("result"), "send_gift");
                        //cache
                        if (watchList.size() > 0) {
                            lastWathId = watchList.get(watchList.size() - 1).watchId;
                        }

                        // New watchers are appended to the held list. Once it passes 15 entries,
                        // the oldest are dropped and the strip is rebuilt from the remaining 15;
                        // otherwise only views for the new watchers are added. For example, 13
                        // held plus 4 new makes 17: the first 2 are removed and 15 are redrawn.
                        for (int i = 0; i < watchList.size(); i++) {
                            watchUsers.add(watchList.get(i));
                        }

                        if (watchUsers.size() > 15) {
                            int start = watchUsers.size() - 15;
                            watchUsers.subList(0, start).clear();
                            initWatchUser(watchUsers);
                        } else {
                            appendWatchUser(watchList);
                        }

                        // Chat lines are appended one at a time, and the adapter is notified once,
                        // only when at least one line arrived.
                        for (int i = 0; i < chatList.size(); i++) {
                            chatAdapter.addChat(chatList.get(i));
                        }
                        if (chatList.size() > 0) {
                            lastChatId = chatList.get(chatList.size() - 1).id;
                            chatAdapter.notifyDataSetChanged();
                        }

                        if (giftCollectList.size() > 0) {
                            lastGiftRewardId = giftCollectList.get(giftCollectList.size() - 1).id;
                        }

                        // Each poll queues its gifts and shows the queue head at once, so a poll
                        // that brings gifts shows one before the clock's next gift tick.
                        addSendGiftList(giftCollectList);

                        // Only clickNum is copied from the refreshed room. The host replaces
                        // friend, while liveCollectItem.user, which holds the follow state, is
                        // left as it is.
                        LiveCollectItem tmpLiveCollectItem = Parse.parseLiveItem(result.getJSONObject("result").getJSONObject("live_room"));
                        liveCollectItem.clickNum = tmpLiveCollectItem.clickNum;

                        friend = tmpLiveCollectItem.user;
                        showLiveUserInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 发送退出直播间
     */
    private void sendExitLiveRoom() {
        // Tells the server the viewer left, and finishes once an answer carrying a retisok key
        // arrives; the value itself is ignored. An answer without that key throws, and the screen
        // stays open.
        String url = "";
        url = "https://www.fishlive.example/api/index/exitLiveRoom.html" + "?uid=" + user.uid + "&id=" + liveCollectItem.liveId;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    result.getInt("retisok");
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加礼物到列表
     *
     * @param giftRecordCollectItems
     */
    private void addSendGiftList(ArrayList<GiftRecordCollectItem> giftRecordCollectItems) {
        // Appends to the queue tail; showGiftDetail then shows at most one record per call.
        tmpGiftCollectList.addAll(giftRecordCollectItems);
        showGiftDetail();
    }

    /**
     * Shows and removes the queue head, and resets limitShowTime so the banner stays up for the
     * next few ticks. On an empty queue nothing changes and the hide countdown keeps running.
     */
    private void showGiftDetail() {
        if (tmpGiftCollectList.size() > 0) {
            limitShowTime = 3;
            refreshSendGiftDetail(tmpGiftCollectList.get(0));
            tmpGiftCollectList.remove(0);
        }
    }

    private boolean isShow = false;

    /**
     * Slides out only while the banner is visible; it becomes GONE at the end of toTransAnimation.
     */
    private void hideGiftContainer() {
        if (liveGiftViewContainer.getVisibility() == View.VISIBLE) {
            liveGiftViewContainer.startAnimation(toTransAnimation);
        }
    }

    /**
     * Slides the banner in only when it is hidden; while it is shown, only the displayed record is
     * swapped.
     */
    private void refreshSendGiftDetail(GiftRecordCollectItem giftRecordCollectItem) {
        if (liveGiftViewContainer.getVisibility() == View.GONE) {
            liveGiftViewContainer.setVisibility(View.VISIBLE);
            liveGiftViewContainer.startAnimation(inTransAnimation);
        }
        liveGiftView.setRecordItem(giftRecordCollectItem);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendChatMessage();
                break;
            case R.id.avatar:
                showUserInfoDialog();
                break;
            case R.id.follow_btn:
                // Follow toggles on the current followType: above 0 unfollows, otherwise follows.
                if (liveCollectItem.user.followType > 0) {
                    sendDelFollow();
                } else {
                    sendFollowUser();
                }
                break;
            case R.id.btn_close:
                // Close does not finish directly; sendExitLiveRoom finishes once the server
                // answers.
                sendExitLiveRoom();
                break;
            case R.id.live_tip:
                startActivity(new Intent(LivePlayActivity.this, LiveRankActivity.class));
                break;
            case R.id.btn_chat:
                showChatInput();
                break;
            case R.id.btn_share:
                showShareDialog();
                break;
            case R.id.btn_gift:
                showGiftDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 发送聊天文本
     */
    private void sendChatMessage() {
        // Only the empty string is refused; whitespace-only text is still sent. On reply, the
        // input is cleared, the chat list is shown again, and a poll runs at once so the line
        // appears. limitTime is reset so the clock's next poll comes three ticks later.
        String message = etChatMessage.getText().toString();
        if (message.equals("")) {
            return;
        }
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("uid", "" + user.uid);
        para.put("id", "" + liveCollectItem.liveId);
        para.put("msg", message);

        ServerHttp.getInstance().sendPost("https://www.fishlive.example/api/index/sendLiveChat.html", para, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                etChatMessage.setText("");
                showChatPannel();
                loopCheckLive();
                limitTime = 3;
            }
        });
    }

    /**
     * 关注主播
     */
    private void sendFollowUser() {
        // Following yourself is refused by comparing uids, and an already-followed host is
        // skipped. Only retisok 1 flips the local followType and the button.
        if (user.uid == liveCollectItem.uid) {
            Toast.makeText(getApplicationContext(), R.string.deny_follow_self, Toast.LENGTH_SHORT).show();
        } else if (liveCollectItem.user.followType <= 0) {
            String url = "";
            url = "https://www.fishlive.example/api/follow/add.html" + "?uid=" + user.uid + "&fuid=" + liveCollectItem.uid + "&lid=" + liveCollectItem.liveId;
            ServerHttp.getInstance().sendGet(url, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    try {
                        int code = result.getInt("retisok");
                        if (code == 1) {
                            Toast.makeText(getApplicationContext(), R.string.follow_add_success, Toast.LENGTH_SHORT).show();
                            liveCollectItem.user.followType = 1;
                            refreshFollowStatus();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends the unfollow without the self or state checks that sendFollowUser makes. Only retisok
     * 1 clears followType and repaints the button.
     */
    public void sendDelFollow() {
        String url = "";
        url = "https://www.fishlive.example/api/follow/del.html" + "?uid=" + user.uid + "&fuid=" + liveCollectItem.uid;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    int code = result.getInt("retisok");
                    if (code == 1) {
                        Toast.makeText(getApplicationContext(), R.string.follow_del_success, Toast.LENGTH_SHORT).show();
                        liveCollectItem.user.followType = 0;
                        refreshFollowStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {
        // Copies the room's share fields into the static Defaultcontent, which the board callback
        // reads when a platform is picked. A board entry whose mShowWord is share_report is
        // ignored.
        Defaultcontent.title = liveCollectItem.shareTitle;
        Defaultcontent.text = liveCollectItem.shareText;
        Defaultcontent.imageurl = liveCollectItem.sharePic;
        Defaultcontent.url = liveCollectItem.shareUrl;
        new ShareAction(LivePlayActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                        if (snsPlatform.mShowWord.equals("share_report")) {
                            return;
                        }
                        new ShareAction(LivePlayActivity.this).withTitle(Defaultcontent.title)
                                .withText(Defaultcontent.text)
                                .withMedia(new UMImage(LivePlayActivity.this, Defaultcontent.imageurl))
                                .withTargetUrl(Defaultcontent.url)
                                .setCallback(umShareListener)
                                .setPlatform(share_media)
                                .share();
                    }
                }).open();
    }

    /**
     * Every outcome is shown as a toast; the WEIXIN_FAVORITE platform gets its own success
     * wording, and errors also log the throwable's message.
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

    /**
     * 显示聊天输入框
     */
    private void showChatInput() {
        // Swaps the chat list for the input, focuses it, and toggles the soft keyboard. Back or a
        // successful send reverses this through showChatPannel.
        chatShowContainer.setVisibility(View.GONE);
        chatInputCotainer.setVisibility(View.VISIBLE);
        etChatMessage.requestFocus();
        InputMethodManager imm = (InputMethodManager) etChatMessage.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示聊天文本框
     */
    private void showChatPannel() {
        // Hides the keyboard using the decor view's window token, then restores the chat list.
        // onKeyDown reads the list's visibility to tell which of the two states is open.
        View v = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) etChatMessage.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
        chatShowContainer.setVisibility(View.VISIBLE);
        chatInputCotainer.setVisibility(View.GONE);
    }

    /**
     * 显示礼物详情对话框
     */
    private void showGiftDialog() {
        // Opens the portrait or the landscape gift screen depending on screenType, passing the
        // room under the key live and request code 3001 in both cases.
        if (liveCollectItem.screenType == 1) {
            Intent intent = new Intent(LivePlayActivity.this, LiveGiftLandscapeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("live", liveCollectItem);
            intent.putExtras(bundle);
            startActivityForResult(intent, 3001);
        } else {
            Intent intent = new Intent(LivePlayActivity.this, LiveGiftActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("live", liveCollectItem);
            intent.putExtras(bundle);
            startActivityForResult(intent, 3001);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancelled triggers an immediate poll, whatever the request code,
        // so new entries such as a just-sent gift show before the next clock poll.
        if (resultCode != RESULT_CANCELED) {
            loopCheckLive();
        }
    }

    /**
     * 显示用户信息对话框
     */
    private void showUserInfoDialog() {
        // Opens only once the host is known. It passes handler, whose message 200 repaints the
        // follow button.
        if (friend != null) {
            UserInfoDialog dialog = new UserInfoDialog(LivePlayActivity.this);
            dialog.setData(friend, liveCollectItem, handler);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Clears the strip and rebuilds one view per watcher, then asks giftHandler to scroll to the
     * right end when the list is non-empty.
     */
    private void initWatchUser(ArrayList<LiveWatchCollectItem> watchList) {
        watchUserListView.removeAllViews();
        for (int i = 0; i < watchList.size(); i++) {
            LiveWatchUserViewItem watchUserViewItem = new LiveWatchUserViewItem(LivePlayActivity.this);
            watchUserViewItem.setData(watchList.get(i).user);
            watchUserListView.addView(watchUserViewItem);
        }
        giftHandler.sendMessage(giftHandler.obtainMessage(RESULT_CODE_WATCH_USER, watchList));
    }

    /**
     * Adds views only for the new watchers. The scroll message carries just those new watchers, so
     * a poll without watchers does not scroll.
     */
    private void appendWatchUser(ArrayList<LiveWatchCollectItem> watchList) {
        for (int i = 0; i < watchList.size(); i++) {
            LiveWatchUserViewItem watchUserViewItem = new LiveWatchUserViewItem(LivePlayActivity.this);
            watchUserViewItem.setData(watchList.get(i).user);
            watchUserListView.addView(watchUserViewItem);
        }

        giftHandler.sendMessage(giftHandler.obtainMessage(RESULT_CODE_WATCH_USER, watchList));
    }

    /**
     * Runs on the UI thread so it can be called from anywhere. Cancelling the previous tip makes
     * rapid errors replace one another instead of queueing.
     */
    private void showToastTips(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(LivePlayActivity.this, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Builds player options: 10 s connect and frame timeouts, a 128 KiB probe, the live flags,
     * codecType as the mediacodec setting, and no automatic start on prepare. The error listener's
     * -2003 case passes 0.
     */
    private void setOptions(int codecType) {
        AVOptions options = new AVOptions();

        options.setInteger("timeout", 10 * 1000);
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        options.setInteger("probesize", 128 * 1024);
        options.setInteger("live-streaming", mIsLiveStreaming);
        if (mIsLiveStreaming == 1) {
            options.setInteger("delay-optimization", 1);
        }

        options.setInteger("mediacodec", codecType);

        options.setInteger("start-on-prepared", 0);

        mVideoView.setAVOptions(options);
    }

    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        // Clearing every pending mHandler message first means repeated errors and the no-network
        // retries leave only one reconnect pending.
        mHandler.removeCallbacksAndMessages(null);
        // reconnect after 500 ms
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }

    /**
     * 提示退出直播
     */
    private void confirmClose() {
        // The dialog cannot be dismissed by back or outside touch. Confirm sends the exit request,
        // which finishes the screen on reply; cancel only closes the dialog.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("")
                .setMessage("确认退出当前直播？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendExitLiveRoom();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
