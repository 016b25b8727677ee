/*
 * Sets up process-wide state at app start. attachBaseContext installs MultiDex, then onCreate runs
 * initData, checkAppInit and initConfig in that order. initData publishes this instance as
 * Global.curr and builds Global.data. checkAppInit restores the stored user, so the base
 * activities' isLogin sees it. initConfig then sets up image loading, maps and location, the
 * gallery picker, share and push, streaming and crash reporting. One field holds the current user,
 * and setUser writes it through to storage.
 */
package com.solvara.diaoyu;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.Log;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.collect.Data;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.service.LocationService;
import com.solvara.diaoyu.util.FishStock;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.util.gallery.GlideImageLoader;
import com.solvara.diaoyu.util.gallery.GlidePauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;

public class FishApplication extends Application{

    /**
     * Created in initBaiduSDK and public so other components can reach it through the application
     * object.
     */
    public LocationService locationService;
    public Vibrator mVibrator;
    /**
     * Read by the push click handler. At -1, notification extras are kept in Global.data, and any
     * other value opens the target screen at once. This class never changes it.
     */
    public static int flag = -1;

    public MainActivity mainActivity;

    /**
     * Null means nobody is logged in. It is filled from storage at startup or by setUser.
     */
    private User user;
    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, the earliest app callback, before any class from a secondary
        // dex is loaded.
        super.attachBaseContext(base);
        //初始化multidex支持
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();

    }

    private void init(){
        // initData must come first, since later steps and the push handler use Global.data.
        // checkAppInit runs before initBugly, so a restored user's uid is what gets reported.
        initData();
        checkAppInit();
        initConfig();

    }

    private void initData(){
        // Set first so code reaching the application through Global.curr works during the rest of
        // startup.
        Global.curr = this;
        Global.data = new Data();//关联数据器
        Global.data.createMock();//构造虚拟数据
        Global.versionCode = Util.getVersionCode(getApplicationContext());
        Global.versionCodeName = Util.getVersionCodeName(getApplicationContext());

        // Seeds the shared position with fixed coordinates, stored as strings.
        Global.data.position.lat = "24.485821";
        Global.data.position.lont = "118.095915";
    }

    private void checkAppInit(){
        // When a stored value exists, it is read again, parsed by Gson into a User and passed to
        // setUser, which also writes it back to storage.
        if(FishStock.getInstance(getApplicationContext(),"user_info").getString("user")!=""){
            String str = FishStock.getInstance(getApplicationContext(),"user_info").getString("user");

            User user = new Gson().fromJson(str,User.class);
            setUser(user);
        }
    }

    public void setUser(User user){
        // The user is persisted under key user in the user_info store, which checkAppInit reads on
        // the next start.
        this.user = user;
        FishStock.getInstance(getApplicationContext(),"user_info").set("user",user);
    }

    public User getUser(boolean isDefault){
        User result = null;
        // With isDefault true and no user, a fresh User with uid 0 and an empty sex is returned
        // and not stored. Otherwise the field is returned, which is null when false is passed and
        // nobody is logged in.
        if(this.user == null && isDefault){
            result = new User();
            result.uid = 0;
            result.sex = "";
        }else{
            result =this.user;
        }
        return result;
    }

    public User getLoggedInUser(){
        return this.user;
    }
    /**
     * 初始化各模块配置
     */
    private void initConfig(){
        initResource();
        initImageLoader();
        initBaiduSDK();
        initGalleryFinal();
        initUmeng();
        initQiniu();
        initBugly();
    }

    private void initResource(){
        // Applies a configuration reset to defaults with the current display metrics, so a changed
        // font scale goes back to the default scale.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"imageloader/Cache");
        // The memory cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes, with images held in
        // memory at up to 400x600. The disk cache under imageloader/Cache has no size limit and
        // names files by MD5.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(400, 600)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(10 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .enableLogging()
                .build();
        // ImageLoader must be initialised like this before any component asks it to display an
        // image.
        ImageLoader.getInstance().init(config);
    }

    private void initBaiduSDK(){
        locationService = new LocationService(getApplicationContext());
        mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The Baidu SDK is initialised with the application context here, at startup, before any
        // screen can create a map view.
        SDKInitializer.initialize(getApplicationContext());
    }

    private void initGalleryFinal(){
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(getResources().getColor(R.color.actionbar_bg))//设置标题背景颜色
                .setCheckSelectedColor(getResources().getColor(R.color.select_color))
                .setFabNornalColor(getResources().getColor(R.color.select_color))
                .setFabPressedColor(getResources().getColor(R.color.select_color))
                .setIconBack(R.drawable.icon_back_gray)
                .setTitleBarTextColor(getResources().getColor(R.color.actionbar_text_color))
                .setIconFolderArrow(R.drawable.down_arrow)
                .build();

        // The picker lists only files with these three extensions.
        ArrayList<String> filter = new ArrayList<String>();
        filter.add(".jpg");
        filter.add(".jpeg");
        filter.add(".png");

        // Camera, editing, cropping and rotation are all off, so picking offers selection with
        // preview only.
        FunctionConfig functionConfig = new FunctionConfig.Builder().setEnableCamera(false)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setCropSquare(true)
                .setEnablePreview(true)
                .setFilter(filter)
                .setEnablePreview(true)
                .build();

        CoreConfig coreConfig = new CoreConfig.Builder(this, new GlideImageLoader(), theme)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(new GlidePauseOnScrollListener(false,true))
                .setNoAnimcation(true)
                .build();
        GalleryFinal.init(coreConfig);
    }

    /**
     * 初始化友盟配置
     */
    private void initUmeng(){
        Config.DEBUG = false;
        Config.REDIRECT_URL = "https://sns.whalecloud.com/sina2/callback";
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        // Push setup runs after the share platforms are configured.
        initUmengPush();
    }

    /**
     * 初始化友盟推送
     */
    private void initUmengPush(){
         PushAgent mPushAgent = PushAgent.getInstance(this);
         //设置点击打开系统消息栏触发
         UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
             @Override
             public void dealWithCustomAction(Context context, UMessage msg) {

             }

             @Override
             public void launchApp(Context context, UMessage msg) {
                 super.launchApp(context, msg);
                 // launchApp from super has already run. At -1 the extras wait in
                 // Global.data.notifyExtra, otherwise Util.startByNotification handles them right
                 // away.
                 if(flag == -1){
                     Global.data.notifyExtra = msg.extra;
                 }else{
                     Util.startByNotification(context,msg.extra);
                 }

             }
         };
         mPushAgent.setNotificationClickHandler(notificationClickHandler);
         // Registration reports back through this callback, and the device token is only logged,
         // not stored.
         mPushAgent.register(new IUmengRegisterCallback() {
             @Override
             public void onSuccess(String deviceToken) {
                 Log.i("deviceToken","st "+deviceToken);
             }
             @Override
             public void onFailure(String s, String s1) {
                 Log.i("deviceToken","fail token "+s+", "+s1);
             }
         });
    }

    private void initQiniu(){
        StreamingEnv.init(getApplicationContext());
    }

    private void initBugly(){
         // getUser(true) never returns null, so a logged-out session reports uid 0, sent as the
         // string 0.
         CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //指定当前用户
        CrashReport.setUserId(getUser(true).uid+"");
    }

}
