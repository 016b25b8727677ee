/*
 * Runs the broadcaster's side of a live room. It prepares a camera and microphone stream to the
 * room's publish URL and starts pushing once the streaming manager reports READY. The room and
 * user come from the launching intent or from saved state. The first tick request fills the viewer
 * row and chat list and records the last chat, viewer and gift IDs, which later ticks send back. A
 * one-second handler loop, started only after that first answer, repeats the tick every three
 * seconds, shows one queued gift in a slide-in banner every three seconds, and slides the banner
 * out when no new gift has reset its timer. Closing pauses the stream, tells the server, and
 * finishes the activity only on a success flag.
 */
package com.solvara.diaoyu.activity.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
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
import com.solvara.diaoyu.util.ImageUtil;
import com.solvara.diaoyu.util.qiniu.CameraPreviewFrameView;
import com.solvara.diaoyu.view.adapter.live.LiveChatListAdapter;
import com.solvara.diaoyu.view.adapter.live.LiveWatchUserListAdapter;
import com.solvara.diaoyu.view.item.live.LiveGiftRecordView;
import com.solvara.diaoyu.view.item.live.LiveWatchUserViewItem;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for stream state, stream session events, preview-frame gestures
 * and every button click, so all of these callbacks land on the methods below.
 */
public class LivePushStreamActivity extends BaseActivity implements StreamingStateChangedListener, StreamingSessionListener, CameraPreviewFrameView.Listener, View.OnClickListener {
    private MediaStreamingManager mMediaStreamingManager;
    private StreamingProfile mProfile;
    private CameraPreviewFrameView cameraPreviewFrameView;
    private AspectFrameLayout afl;
    private TextView btnChat;
    private ImageView btnCloseLive;
    private ImageView btnShare;
    private ImageView btnGift;
    private LinearLayout btnLiveTip;
    private View btnSendMsg;
    private ImageView btnCameraSwitch;
    private ImageView imgUserAvatar;
    private TextView txtNickname;
    private TextView txtFansNum;
    private TextView txtLiveCoin;
    private EditText etChatMessage;
    private MicrophoneStreamingSetting mMicrophoneStreamingSetting;
    private CameraStreamingSetting setting;
    private RelativeLayout chatShowContainer;
    private RelativeLayout chatInputCotainer;
    private JSONObject mJSONObject;
    private User user;
    private LiveCollectItem liveCollectItem;
    private ListView chatListView;
    private LiveChatListAdapter chatAdapter;
    private HorizontalScrollView watchScroll;
    private LinearLayout watchUserListView;
    private LiveWatchUserListAdapter watchUserAdapter;
    /**
     * Despite its name, this handler only receives viewer lists from initWatchUser and
     * appendWatchUser, and it scrolls the viewer row to its right end.
     */
    private Handler giftHandler;
    /**
     * Used only as the message "what" when a viewer list is posted; handleMessage never reads it.
     */
    private int RESULT_CODE_WATCH_USER = 10000;
    /**
     * Gates the one-second clock loop. It is set true only after the first tick answer and false
     * in onDestroy, which ends the self-reposting runnable.
     */
    private boolean isStart = false;
    // Set at onDestroy: a tick answer that arrives later is dropped, as the views and Glide need a live activity.
    private boolean isClosed = false;
    private Handler handler;
    /**
     * The three last-seen IDs are taken from the final item of each list in a tick answer and sent
     * back as query parameters on every later tick.
     */
    private int lastChatId = 0;
    private int lastWathId = 0;
    private int lastGiftRewardId = 0;
    /**
     * The same list object shown in the viewer row. Later ticks append to it and trim it to the
     * newest fifteen.
     */
    private ArrayList<LiveWatchCollectItem> watchUsers;
    private LiveGiftRecordView liveGiftView;
    private LinearLayout liveGiftViewContainer;
    /**
     * FIFO queue of gift records waiting for the banner. Ticks append to the tail and
     * showGiftDetail removes from the head one at a time.
     */
    private ArrayList<GiftRecordCollectItem> tmpGiftCollectList;
    private Animation toTransAnimation;
    private Animation inTransAnimation;
    /**
     * Starts true to match chooseCameraFacingId, which always opens the back camera. If the two
     * disagree, the first switch would pick the camera already in use.
     */
    private boolean isBackCamera = true;
    private MediaStreamingManager streamingManager;
    private StreamingProfile streamingProfile;
    private ImageView carmeaPreview;
    /**
     * Holds the result of togglePictureStreaming from the last onPause, once READY has set it
     * true.
     */
    private boolean mIsReady;
    /**
     * Three second-counters, each starting at 3 and decremented once per clock tick: poll the
     * server, pop the next gift, and hide the gift banner.
     */
    private int limitTime = 3;
    private int limitGiftTime = 3;
    private int limitShowTime=3;
    /**
     * File path of the still picture that picture streaming sends while the activity is paused.
     */
    private String livePreview = "";
    private boolean isShow = false;
    private CameraPreviewFrameView glSurfaceView;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        // Runs full screen and keeps the screen on, so the device does not sleep during a
        // broadcast.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new Handler();
        tmpGiftCollectList = new ArrayList<GiftRecordCollectItem>();
        // Created here, so the handler delivers on the thread that runs initializationView. The
        // scroll happens in a later message, after the views have been added.
        giftHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every sender puts an ArrayList of viewer items in obj, so the cast holds. An
                // empty list leaves the scroll position alone.
                ArrayList<LiveWatchCollectItem> watchList = (ArrayList<LiveWatchCollectItem>) msg.obj;
                if (watchList.size() > 0) {
                    watchScroll.fullScroll(View.FOCUS_RIGHT);
                }
            }
        };
        // On recreation the user and room are read back under the same "user" and "live" keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            // 重建
            user = (User) savedInstanceState.get("user");
            liveCollectItem = (LiveCollectItem) savedInstanceState.get("live");

        } else {
            // 正常进入
            user = Global.curr.getUser(true);
            Intent intent = getIntent();
            // A fresh start needs the room item in the intent extras under "live". Without it the
            // code below has no stream URL.
            liveCollectItem = (LiveCollectItem) intent.getExtras().get("live");
        }
        // Only screenType 1 forces landscape. Every other value keeps the default orientation.
        if (liveCollectItem.screenType == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Must run before initView, which looks up every view in this layout. initView also builds
        // the stream and sends the first tick.
        setContentView(R.layout.activity_live_push_stream);
        initView(liveCollectItem.streamUrl);
        initGiftAnimation();
        addEventListeners();
        // Fills the header from user and liveCollectItem. Ticks call it again to refresh the
        // counts.
        showDetail();
    }

    private void initGiftAnimation() {
        // Slides the gift banner in from 500 px to the left over 500 ms. fillAfter keeps it at its
        // resting place when the slide ends.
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
        // The reverse slide, 0 to -500 px. Its end sets the container GONE, which is the state
        // refreshSendGiftDetail checks before sliding the next gift in.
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
    protected void onDestroy() {
        // Clearing isStart and removing all handler callbacks both stop the clock loop. isClosed
        // makes any tick answer still in flight return before it touches views.
        isStart = false;
        isClosed = true;
        handler.removeCallbacksAndMessages(null);
        // Releases the camera, encoder and connection held by the streaming manager.
        streamingManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the user and room so a recreated activity can rebuild the stream without the
        // original intent.
        super.onSaveInstanceState(outState);
        // save state
        outState.putSerializable("user", user);
        outState.putSerializable("live", liveCollectItem);
    }

    /**
     * mIsReady is set on READY. onPause keeps it only when it switched the stream to the still
     * picture, so resume switches back to the camera; otherwise resume() is called.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after creation, READY has not arrived yet and mIsReady is still
        // false, so plain resume() is called.
        if (mIsReady) {
            streamingManager.togglePictureStreaming();
        } else {
            streamingManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsReady = streamingManager.togglePictureStreaming();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 这里处理横竖屏切换时的逻辑
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("webview", "   现在是横屏1");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("webview", "   现在是竖屏1");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the chat input is open (chat list GONE) closes the input and keyboard.
        // Otherwise it asks to end the broadcast. In both cases the key is consumed, so Back never
        // finishes the activity directly.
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

    // 初始化控件
    private void initView(String streamUrl) {
        btnCloseLive = (ImageView) findViewById(R.id.btn_close);
        carmeaPreview = (ImageView) findViewById(R.id.live_preview);
        imgUserAvatar = (ImageView) findViewById(R.id.avatar);
        txtNickname = (TextView) findViewById(R.id.nickname);
        txtFansNum = (TextView) findViewById(R.id.user_fans_num);
        txtLiveCoin = (TextView) findViewById(R.id.coin);
        btnChat = (TextView) findViewById(R.id.btn_chat);
        btnShare = (ImageView) findViewById(R.id.btn_share);
        btnGift = (ImageView) findViewById(R.id.btn_gift);
        btnCameraSwitch = (ImageView) findViewById(R.id.btn_switch);
        chatShowContainer = (RelativeLayout) findViewById(R.id.chat_show_container);
        chatInputCotainer = (RelativeLayout) findViewById(R.id.chat_input_container);
        btnSendMsg = findViewById(R.id.btn_send);
        etChatMessage = (EditText) findViewById(R.id.et_sendmessage);
        btnLiveTip = (LinearLayout) findViewById(R.id.live_tip);
        watchUserListView = (LinearLayout) findViewById(R.id.watch_user_list);
        chatListView = (ListView) findViewById(R.id.chat_list);
        watchScroll = (HorizontalScrollView) findViewById(R.id.watch_scroll);
        liveGiftViewContainer = (LinearLayout) findViewById(R.id.live_gift_cointer);
        // One banner view is created and reused. Each gift only replaces its record through
        // setRecordItem.
        liveGiftView = new LiveGiftRecordView(getApplicationContext());
        liveGiftViewContainer.addView(liveGiftView);
        liveGiftViewContainer.setVisibility(View.GONE);
        AspectFrameLayout afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.REAL);
        CameraPreviewFrameView cameraPreviewFrameView = (CameraPreviewFrameView) findViewById(R.id.cameraPreview_surfaceView);
        // Tap and zoom gestures on the preview surface come back to onSingleTapUp and
        // onZoomValueChanged.
        cameraPreviewFrameView.setListener(this);
        // Hides the still preview image and shows the live camera surface in its place.
        carmeaPreview.setVisibility(View.GONE);
        cameraPreviewFrameView.setVisibility(View.VISIBLE);
        // Quality levels, status interval and sending buffer values are passed to the profile as
        // they stand. setPublishUrl can throw URISyntaxException, which the catch at the end of
        // this block handles.
        streamingProfile = new StreamingProfile();
        try {
            streamingProfile.setVideoQuality(11)
                    .setAudioQuality(11)
                    .setEncodingSizeLevel(1)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
                    .setDnsManager(getMyDnsManager())
                    .setAdaptiveBitrateEnable(true)
                    .setFpsControllerEnable(true)
                    .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                    .setPublishUrl(streamUrl).setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));
            // Reuses a saved "live_delay" image file if ImageUtil finds one. Otherwise the bundled
            // live_delay.png asset is decoded and saved, and the saved path is used.
            livePreview = ImageUtil.isExistFile("live_delay");
            if (livePreview == "") {
                AssetManager assets = getResources().getAssets();
                try {
                    InputStream is = assets.open("live_delay.png");
                    Bitmap image = BitmapFactory.decodeStream(is);
                    is.close();
                    livePreview = ImageUtil.saveFile(getApplicationContext(), image, "live_delay");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.i("FishViewStr", "" + livePreview);
            // Tells the profile which still image to send while onPause has switched the stream to
            // picture mode.
            streamingProfile.setPictureStreamingFilePath(livePreview);
            // Always the back camera, which matches the initial isBackCamera value.
            CameraStreamingSetting.CAMERA_FACING_ID cameraFacingId = chooseCameraFacingId();
            CameraStreamingSetting setting = new CameraStreamingSetting();
            setting.setCameraId(0)
                    .setContinuousFocusModeEnabled(true)
                    .setCameraFacingId(cameraFacingId)
                    .setResetTouchFocusDelayInMs(3000)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                    .setBuiltInFaceBeautyEnabled(true) // Using sdk built in face beauty algorithm.
                    .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(1.0f, 1.0f, 0.8f))
                    .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
            // Software codecs for both video and audio, built over the aspect layout and the
            // preview surface found above.
            streamingManager = new MediaStreamingManager(this, afl, cameraPreviewFrameView,
                    AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
            mMicrophoneStreamingSetting = new MicrophoneStreamingSetting();
            // Bluetooth SCO is switched off, so audio is captured from the device microphone
            // setting rather than a Bluetooth headset link.
            mMicrophoneStreamingSetting.setBluetoothSCOEnabled(false);
            // The camera, microphone and profile settings are handed over here. The manager later
            // reports READY through onStateChanged, which starts the push.
            streamingManager.prepare(setting, mMicrophoneStreamingSetting, null, streamingProfile);
            streamingManager.setStreamingStateListener(this);
            streamingManager.setStreamingSessionListener(this);
            streamingManager.setNativeLoggingEnabled(false);
            // Reached only if nothing above threw, so the server ticks start only after the stream
            // is prepared.
            initLoopCheckLive();
        } catch (URISyntaxException e) {
            Log.i("FishView", "live is error");
            e.printStackTrace();
        }
    }

    private void showDetail() {
        // 载入图片
        Glide.with(this).load(user.getSmallAvatar()).transform(new GlideCircleTransform(this.getApplicationContext())).into(imgUserAvatar);
        // 文字
        txtNickname.setText(user.nickname);
        // The fans label shows the room's clickNum, and the coin label shows the user's
        // incomeCoinTotal. Both are refreshed from each tick's live_room data.
        txtFansNum.setText(liveCollectItem.clickNum + "");
        txtLiveCoin.setText(user.incomeCoinTotal + "");
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        // Only READY is acted on. Every other streaming state falls to default and is ignored.
        switch (streamingState) {
            case READY:
                mIsReady = true;
                // 开始连接直播地址，连接过程是异步的
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (streamingManager != null) {
                            streamingManager.startStreaming();
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    // 自定义的本地 DNS，构造时传入，使用砖家 DNS 服务
    private static DnsManager getMyDnsManager() {
        // Three resolvers are given to the DnsManager in array order: the DnspodFree HTTP
        // resolver, the Android system default, and a plain resolver on a fixed server address.
        IResolver r0 = new DnspodFree();
        IResolver r1 = AndroidDnsServer.defaultResolver();
        IResolver r2 = null;
        try {
            r2 = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return new DnsManager(NetworkInfo.normal, new IResolver[]{r0, r1, r2});
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps on the preview are not handled; false is returned for each one.
        return false;
    }

    @Override
    public boolean onZoomValueChanged(float factor) {
        // Zoom gestures are not acted on; false is returned for every factor.
        return false;
    }

    private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        // Fixed to the back camera. switchCamera changes it later, at run time.
        return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    private void addEventListeners() {
        // Every button reports to this activity, and onClick picks the action by view ID.
        btnCloseLive.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnGift.setOnClickListener(this);
        btnCameraSwitch.setOnClickListener(this);
        imgUserAvatar.setOnClickListener(this);
        btnLiveTip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendChatMessage();
                break;
            case R.id.btn_close:
                confirmClose();
                break;
            // The tip area opens the ranking screen without passing any room data.
            case R.id.live_tip:
                startActivity(new Intent(this, LiveRankActivity.class));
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
            case R.id.btn_switch:
                switchCamera();
                break;
        }
    }

    private void sendChatMessage() {
        String message = etChatMessage.getText().toString();
        // Only an exactly empty message is skipped. Text made only of spaces is still posted.
        if (!message.equals("")) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("uid", user.uid + "");
            para.put("id", liveCollectItem.liveId + "");
            para.put("msg", message);
            // Posts the sender's uid, the room ID and the message text. Nothing on screen changes
            // until the server answers.
            ServerHttp.getInstance().sendPost("https://www.live-service.example/api/index/sendLiveChat.html", para, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    etChatMessage.setText("");
                    // After a successful send the input is cleared, the keyboard closed and a tick
                    // sent at once, so the new line can show without waiting. limitTime is then
                    // reset to 3, so the clock's next poll comes a full three seconds later.
                    showChatPannel();
                    loopCheckLive();
                    limitTime = 3;
                }
            });
        }
    }

    // 分享
    private void showShareDialog() {
        // Copies the room's share title, text, picture and URL into shared static fields, which
        // the board's click handler reads back.
        Defaultcontent.title = liveCollectItem.shareTitle;
        Defaultcontent.text = liveCollectItem.shareText;
        Defaultcontent.imageurl = liveCollectItem.sharePic;
        Defaultcontent.url = liveCollectItem.shareUrl;
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Board entries whose mShowWord is "share_report" do nothing. Any other entry
                // shares the title, text, image and target URL to the chosen platform.
                if (!snsPlatform.mShowWord.equals("share_report")) {
                    new ShareAction(LivePushStreamActivity.this).withTitle(Defaultcontent.title).withText(Defaultcontent.text).withMedia(new UMImage(LivePushStreamActivity.this, Defaultcontent.imageurl)).withTargetUrl(Defaultcontent.url)
                            .setCallback(umShareListener).setPlatform(share_media).share();
                }
            }
        }).open();
    }

    /**
     * Reports each share outcome with a toast. WEIXIN_FAVORITE gets its own "saved" wording, and
     * errors also log the throwable's message when there is one.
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

    // 关闭确认提示
    private void confirmClose() {
        // The dialog cannot be dismissed by Back or by touching outside it. Only "确定" ends the
        // broadcast, and "取消" just closes the dialog.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("").setMessage("确认退出当前直播？").setCancelable(false)
                .setPositiveButton("确定", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeLive();
                            }
                        }).setNegativeButton("取消", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    // 结束直播
    private void closeLive() {
        // 发送指令给服务器
        streamingManager.pause();
        // The stream was paused first, so no more video goes out while the server processes the
        // close request.
        showProgressDialog();
        ServerHttp.getInstance().sendGet("https://www.live-service.example/api/index/closeLive.html?uid=" + user.uid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                hideProgressDialog();
                try {
                    // finish() runs only when retisok is 1. Any other value, or a missing key,
                    // leaves the activity open with the stream paused and the progress dialog
                    // already hidden.
                    if (result.getInt("retisok") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // 显示聊天输入框
    private void showChatInput() {
        // Swaps the chat list for the input row and opens the keyboard on the message field.
        chatShowContainer.setVisibility(View.GONE);
        chatInputCotainer.setVisibility(View.VISIBLE);
        etChatMessage.requestFocus();
        InputMethodManager manager = ((InputMethodManager) etChatMessage.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE));
        // toggleSoftInput shows the keyboard here because showChatPannel always hides it before
        // the input row can be opened again.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 显示聊天面板
    private void showChatPannel() {
        // The decor view supplies the window token that hideSoftInputFromWindow needs.
        View v = this.getWindow().peekDecorView();   //获取window中的view,用于获取当前窗口的token
        InputMethodManager imm = (InputMethodManager) etChatMessage.getContext().getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Showing the chat list again is the state onKeyDown checks to decide whether Back closes
        // the input or asks to end the broadcast.
        chatShowContainer.setVisibility(View.VISIBLE);
        chatInputCotainer.setVisibility(View.GONE);
    }

    // 显示礼物对话框
    private void showGiftDialog() {
        // 赠送礼物-显示道具列表
        Intent intent = new Intent(this, LiveGiftActivity.class);
        // The gift screen gets the same room item under the "live" key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("live", liveCollectItem);
        intent.putExtras(bundle);
        // Started with request code 3001, so the gift screen returns to this activity when it
        // finishes.
        startActivityForResult(intent, 3001);
    }

    // 计时器
    private void startClockLoop() {
        // The first run comes one second after startClockLoop is called. Each run posts the next
        // one before doing its work, so the chain continues every second while isStart stays true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStart) {
                    handler.postDelayed(this, 1000);
                    // With limitTime at 3, the runs at 1 s, 2 s and 3 s count it down to 2, 1 and
                    // 0. The poll fires on the third run and the count resets, so there is one
                    // poll every three seconds.
                    limitTime--;
                    if (limitTime <= 0) {
                        loopCheckLive();
                        limitTime = 3;
                    }
                    // Every third run pops the next queued gift, if any. showGiftDetail then
                    // resets limitShowTime to 3, so the hide check just below drops it only to 2
                    // and the banner stays up.
                    limitGiftTime--;
                    if (limitGiftTime <= 0) {
                        limitGiftTime = 3;
                        showGiftDetail();
                    }
                    // Reaches 0 only when no gift has been shown for three runs in a row. The
                    // banner then slides out, if it is visible.
                    limitShowTime--;
                    if (limitShowTime<=0) {
                        limitShowTime = 3;
                        hideGiftContainer();
                    }
                }
            }
        }, 1000);
    }

    // 首次进场初始化
    private void initLoopCheckLive() {
        // The first tick sends no last-seen IDs. Its answer seeds them and builds the viewer row
        // and chat list from scratch.
        ServerHttp.getInstance().sendGet("https://www.live-service.example/api/index/liveTick.html?uid=" + user.uid + "&id=" + liveCollectItem.liveId, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                // The answer can arrive after onDestroy. Stopping here keeps it from touching
                // views or starting the clock.
                if (isClosed) {
                    return;
                }
                try {

                    // All three lists come from the same "result" object. A missing key throws
                    // JSONException, which skips everything below, including starting the clock.
                    ArrayList<LiveWatchCollectItem> watchList = Parse.parseWatchList(result.getJSONObject("result"), "watch_users");
                    ArrayList<ChatCollectItem> chatList = Parse.parseChatList(result.getJSONObject("result"), "chat_list");
                    ArrayList<GiftRecordCollectItem> giftCollectList = Parse.parseGiftRecordList(result.getJSONObject("result"), "send_gift");
                    // 记录最后一位观看用户ID
                    if (watchList.size() > 0) {
                        // The ID of the last item in each list becomes the last-seen value for the
                        // next tick. An empty list leaves the old value in place.
                        lastWathId = watchList.get(watchList.size() - 1).watchId;
                    }
                    // This answer's list becomes the list that later ticks grow and trim.
                    watchUsers = watchList;
                    initWatchUser(watchList);
                    // 记录最后一位聊天用户ID
                    if (chatList.size() > 0) {
                        lastChatId = chatList.get(chatList.size() - 1).id;
                    }
                    // The adapter is created once here. loopCheckLive only adds to it, so a tick
                    // before this answer arrives would find no adapter.
                    chatAdapter = new LiveChatListAdapter(getApplicationContext(), chatList);
                    chatListView.setAdapter(chatAdapter);
                    chatListView.setSelection(chatList.size() - 1);
                    // 记录最后一个礼物记录ID
                    if (giftCollectList.size() > 0) {
                        lastGiftRewardId = giftCollectList.get(giftCollectList.size() - 1).id;
                    }
                    // The clock starts only after this first answer has set up the viewer list,
                    // the chat adapter and the last-seen IDs.
                    isStart = true;
                    startClockLoop();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 计时器服务端数据处理
    private void loopCheckLive() {
        // Each tick sends the three last-seen IDs along with the user and room, so the answer can
        // be limited to newer rows.
        String url = "https://www.live-service.example/api/index/liveTick.html?uid=" + user.uid + "&id=" + liveCollectItem.liveId + "&last_chat=" + lastChatId + "&last_watch=" + lastWathId + "&last_gift=" + lastGiftRewardId;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                if (isClosed) {
                    return;
                }
                try {
                    final ArrayList<LiveWatchCollectItem> watchList = Parse.parseWatchList(result.getJSONObject("result"), "watch_users");
                    ArrayList<ChatCollectItem> chatList = Parse.parseChatList(result.getJSONObject("result"), "chat_list");
                    ArrayList<GiftRecordCollectItem> giftCollectList = Parse.parseGiftRecordList(result.getJSONObject("result"), "send_gift");
                    // 记录最后一位观看用户ID
                    if (watchList.size() > 0) {
                        lastWathId = watchList.get(watchList.size() - 1).watchId;
                    }
                    // New viewers are appended to the shared list before the size check below.
                    for (int i = 0; i < watchList.size(); i++) {
                        watchUsers.add(watchList.get(i));
                    }
                    // The row keeps the newest fifteen. With 13 shown and 4 new, the size is 17,
                    // so start is 2: the two oldest entries are removed and the row is rebuilt
                    // from the 15 that remain. At 15 or fewer, only the new views are appended.
                    if (watchUsers.size() > 15) {
                        int start = watchUsers.size() - 15;
                        watchUsers.subList(0, start).clear();
                        initWatchUser(watchUsers);
                    } else {
                        appendWatchUser(watchList);
                    }
                    // 记录最后一位聊天用户ID
                    if (chatList.size() > 0) {
                        lastChatId = chatList.get(chatList.size() - 1).id;
                    }
                    // 显示聊天内容
                    for (int i = 0; i < chatList.size(); i++) {
                        // Chat lines are added in answer order, and the adapter is notified after
                        // each one.
                        chatAdapter.addChat(chatList.get(i));
                        chatAdapter.notifyDataSetChanged();
                    }
                    // 记录最后一个礼物记录ID
                    if (giftCollectList.size() > 0) {
                        lastGiftRewardId = giftCollectList.get(giftCollectList.size() - 1).id;
                    }
                    // New gift records join the queue, and one is shown at once if the queue is
                    // not empty.
                    addSendGiftList(giftCollectList);
                    // The live_room object carries the current click count and the owner's coin
                    // total. Only these two values are copied over.
                    LiveCollectItem tmpLiveCollectItem = Parse.parseLiveItem(result.getJSONObject("result").getJSONObject("live_room"));
                    liveCollectItem.clickNum = tmpLiveCollectItem.clickNum;
                    user.incomeCoinTotal = tmpLiveCollectItem.user.incomeCoinTotal;
                    showDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addSendGiftList(ArrayList<GiftRecordCollectItem> giftRecordCollectItems) {
        // Adds the whole batch, then shows only the head. The rest wait for the clock's gift
        // countdown.
        tmpGiftCollectList.addAll(giftRecordCollectItems);
        showGiftDetail();
    }

    private void showGiftDetail() {
        if (tmpGiftCollectList.size() > 0) {
            // Resetting the hide countdown keeps the banner up for three more seconds after each
            // gift is shown.
            limitShowTime = 3;
            refreshSendGiftDetail(tmpGiftCollectList.get(0));
            tmpGiftCollectList.remove(0);
        }
    }
    private void hideGiftContainer() {
        // Only a visible banner is animated out. toTransAnimation sets it GONE when the slide
        // ends.
        if (liveGiftViewContainer.getVisibility() == View.VISIBLE) {
            liveGiftViewContainer.startAnimation(toTransAnimation);
        }
    }

    private void refreshSendGiftDetail(GiftRecordCollectItem giftRecordCollectItem) {
        // The slide-in runs only when the banner is hidden. A gift arriving while it is visible
        // just replaces the record in place.
        if (liveGiftViewContainer.getVisibility() == View.GONE) {
            liveGiftViewContainer.setVisibility(View.VISIBLE);
            liveGiftViewContainer.startAnimation(inTransAnimation);
        }
        liveGiftView.setRecordItem(giftRecordCollectItem);
    }

    /**
     * Clears the row and adds one avatar view per viewer, then posts the list so the row scrolls
     * to its newest end.
     */
    private void initWatchUser(ArrayList<LiveWatchCollectItem> watchList) {
        watchUserListView.removeAllViews();
        for (int i = 0; i < watchList.size(); i++) {
            LiveWatchUserViewItem watchUserViewItem = new LiveWatchUserViewItem(this);
            watchUserViewItem.setData(watchList.get(i).user);
            watchUserListView.addView(watchUserViewItem);
        }
        giftHandler.sendMessage(giftHandler.obtainMessage(RESULT_CODE_WATCH_USER, watchList));
    }

    /**
     * Adds views for the new viewers only, leaving the ones already shown in place, then posts the
     * new list for the same scroll.
     */
    private void appendWatchUser(ArrayList<LiveWatchCollectItem> watchList) {
        for (int i = 0; i < watchList.size(); i++) {
            LiveWatchUserViewItem watchUserViewItem = new LiveWatchUserViewItem(this);
            watchUserViewItem.setData(watchList.get(i).user);
            watchUserListView.addView(watchUserViewItem);
        }
        giftHandler.sendMessage(giftHandler.obtainMessage(RESULT_CODE_WATCH_USER, watchList));
    }

    private void switchCamera() {
        // Flips the flag first, then the icon and the camera follow it: back shows the default
        // icon, front shows the pressed one.
        isBackCamera = !isBackCamera;
        if (isBackCamera) {
            btnCameraSwitch.setImageResource(R.drawable.live_btn_switch_default);
            streamingManager.switchCamera(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
        } else {
            btnCameraSwitch.setImageResource(R.drawable.live_btn_switch_pressed);
            streamingManager.switchCamera(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
        }
    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        // When audio capture fails, the encoder is switched to video-only software encoding and
        // streaming is started again. Returning true reports that the failure was handled here.
        streamingManager.updateEncodingType(AVCodecType.SW_VIDEO_CODEC);
        streamingManager.startStreaming();
        return true;
    }

    @Override
    public boolean onRestartStreamingHandled(int i) {
        // A restart request is answered with a fresh startStreaming, and its result is returned.
        return streamingManager.startStreaming();
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        // Picks the first size, in list order, whose height is at least 480. For heights [240,
        // 360, 480, 720] the 480 entry is chosen. If the list is null or has no such size, null is
        // returned.
        Camera.Size size = null;
        if (list != null) {
            for (Camera.Size s : list) {
                if (s.height >= 480) {
                    size = s;
                    break;
                }
            }
        }
        return size;
    }
}
