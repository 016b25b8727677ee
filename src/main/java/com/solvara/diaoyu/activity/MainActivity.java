/*
 * Runs the app's home screen. A bottom radio group chooses which fragment FragmentController shows
 * in the content frame, while a separate mall label and a mall broadcast both show fragment 2.
 * onCreate restores shared collections in Global.data, builds the views, starts location and
 * message polling, then registers five receivers that link other screens' broadcasts to the badge,
 * weather, publish popup and mall. A location result triggers a weather request and, for a
 * logged-in user, a position upload. Message counts are fetched when a user logs in and every ten
 * minutes on a background thread that flags cleared in onStop and onDestroy bring to an end.
 */
package com.solvara.diaoyu.activity;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.FishApplication;
import com.solvara.diaoyu.FragmentController;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.ForumCateCollect;
import com.solvara.diaoyu.collect.ad.AdCollect;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.user.Notice;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.LocationInterface;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.pressenter.CheckUpdatePrsener;
import com.solvara.diaoyu.util.BaiduLocation;
import com.solvara.diaoyu.util.DensityUtil;
import com.solvara.diaoyu.util.FishStock;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.item.forum.ForumWriteView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private TextView iconMall;
    private BadgeView iconNoticeView;
    private RadioButton tabPublish;
    private Fragment mainFragment;
    private RadioGroup rg;
    private FragmentController controller;
    private NoticeChangeReceiver noticeChangeReceiver;
    private UserReceiver userReceiver;
    private CitySelectReceiver citySelectReceiver;
    private WriteClickReceiver writeClickReceiver;
    private MallAgentClickReceiver mallAgentClickReceiver;
    private BaiduLocation baiduLocation;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    /**
     * Cleared when the activity stops while the app is no longer in the foreground, and in
     * onDestroy; ThreadTask's loop ends once it is false.
     */
    private boolean isActivie = true;
    /**
     * Set by startCheckMessage and cleared in onDestroy; the polling loop also needs it to be true
     * to keep running.
     */
    private boolean isCheckNotice = false;
    /**
     * Background thread running messageTask; onDestroy interrupts it to cut its ten-minute sleep
     * short.
     */
    private Thread clockThread;
    private ThreadTask messageTask;
    private CheckUpdatePrsener checkUpdatePrsener;
    /**
     * Set once onCreate runs, so onDestroy only unregisters receivers and releases helpers that
     * onCreate set up.
     */
    private boolean mainActivityIsInit = false;
    public FishStock fishStock;
    /**
     * Fragment last returned by the controller for the selected tab or the mall.
     */
    private BaseFragment currFragment;
    private ForumWriteView writePopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the collections that onSaveInstanceState stored under the same four keys, so
        // they are in Global.data again before init shows the first fragment.
        if (savedInstanceState != null) {
            Global.data.adCollect = (AdCollect) savedInstanceState.getSerializable("ad");
            Global.data.forumCateCollect = (ForumCateCollect) savedInstanceState.getSerializable("cate");
            Global.data.forumCollect = (ForumCollect) savedInstanceState.getSerializable("index");
            Global.data.notifyForumCollect = (ForumCollect) savedInstanceState.getSerializable("notify");
        }
        isCheckExit = false;
        mainActivityIsInit = true;


        setContentView(R.layout.activity_main);


        init();


        //广播监听
        noticeChangeReceiver = new NoticeChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("com.diaoyu365.com.notice.change");
        registerAppReceiver(noticeChangeReceiver, intentFilter);

        userReceiver = new UserReceiver();
        IntentFilter intentFilterUser = new IntentFilter("com.diaoyu365.user.login");
        registerAppReceiver(userReceiver, intentFilterUser);

        citySelectReceiver = new CitySelectReceiver();
        IntentFilter intentFilterCity = new IntentFilter("com.diaoyu365.com.change.city");
        registerAppReceiver(citySelectReceiver, intentFilterCity);

        writeClickReceiver = new WriteClickReceiver();
        IntentFilter intentFilterWrite = new IntentFilter("com.diaoyu365.com.select.thread.add");
        registerAppReceiver(writeClickReceiver, intentFilterWrite);

        mallAgentClickReceiver = new MallAgentClickReceiver();
        IntentFilter intentFilterMallAgent = new IntentFilter("com.diaoyu365.com.mall.agent.click");
        registerAppReceiver(mallAgentClickReceiver, intentFilterMallAgent);

        //检查版本更新
        if (savedInstanceState == null) {
            checkUpdateVersion();
        }

        // After two seconds, a pending notification payload opens its screen once and is then
        // cleared so it is not handled again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Global.data.notifyExtra != null){
                    Util.startByNotification(getApplicationContext(), Global.data.notifyExtra);
                    Global.data.notifyExtra = null;
                }
            }
        }, 2000);
    }

    /**
     * From API 33 the receiver is registered as not exported, so it only gets broadcasts from this
     * app; older versions use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putSerializable("ad", Global.data.adCollect);
        outState.putSerializable("cate", Global.data.forumCateCollect);
        outState.putSerializable("index", Global.data.forumCollect);
        outState.putSerializable("notify", Global.data.notifyForumCollect);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Saved state is already applied in onCreate, before the views and fragments are built.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 初始化控件
     */
    private void init() {
        rg = (RadioGroup) findViewById(R.id.bottomRg);//新的首页底部菜单
        rg.setOnCheckedChangeListener(this);

        findViewById(R.id.btn_publis_forum).setOnClickListener(this);


        //商城主入口
        iconMall = (TextView) findViewById(R.id.icon_mall);
        iconMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.data.mallFrom = 0;
                // Checking rbPublish fires onCheckedChanged with an id it has no case for, so only
                // the tab highlight moves; the mall fragment at index 2 and the label colour are
                // set here instead.
                rg.check(R.id.rbPublish);
                iconMall.setTextColor(getResources().getColor(R.color.tab_select_color));
                currFragment = controller.showFragment(2);
            }
        });

        //中央碎片
        mainFragment = getFragmentManager().findFragmentById(R.id.fl_content);
        controller = FragmentController.getInstance(this, R.id.fl_content);
        // Shows the home fragment (index 0) at start; the controller must exist before any tab or
        // mall click calls showFragment.
        currFragment = (BaseFragment) controller.showFragment(0);

        rg.setOnClickListener(this);


        findViewById(R.id.bottomRg).setOnClickListener(this);

        writePopWindow = new ForumWriteView();
        writePopWindow.init(this);

        //右边消息提示
        View posView = findViewById(R.id.notice_icon_pos);
        // The badge is attached to the notice position view and sized to 8 dp square;
        // refreshNoticeStatus only shows or hides it.
        iconNoticeView = new BadgeView(this, posView);
        iconNoticeView.setWidth(DensityUtil.dip2px(getApplicationContext(), 8));
        iconNoticeView.setHeight(DensityUtil.dip2px(getApplicationContext(), 8));
        iconNoticeView.setGravity(Gravity.RIGHT);
        iconNoticeView.setBadgeMargin(DensityUtil.dip2px(getApplicationContext(), 15), DensityUtil.dip2px(getApplicationContext(), 5));

        // onKeyDown takes its toast context from this global reference.
        Global.curr.mainActivity = this;

        fishStock = FishStock.getInstance(getApplicationContext(), "user_info");

        baiduLocation = new BaiduLocation(this, locationListener);
        baiduLocation.start();


        // A stored login is announced first, then startCheckMessage sends the first message-count
        // request and starts the ten-minute poller.
        checkAppInit();

        startCheckMessage();

    }

    /**
     * 检查更新
     */
    private void checkUpdateVersion() {
        // A version check is started only when the application-wide flag is 0.
        if (FishApplication.flag == 0) {
            checkUpdatePrsener = new CheckUpdatePrsener(this);
            checkUpdatePrsener.startCheckVersion();
        }
    }

    @Override
    public boolean isLogin() {
        // Returns false and opens the login screen when no user is logged in, so callers can stop
        // their action.
        if (Global.curr.getLoggedInUser() == null) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void protectApp() {
        //重构主页面
        startActivity(new Intent(this, SplashActivity.class
        ));
        finish();
        // Called right after finish so the fade applies to this screen switch.
        overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_in);
    }

    //当前activity是否在可见状态
    @Override
    protected void onStop() {
        super.onStop();
        // Only a stop while the app is not in the foreground clears isActivie, so moving between
        // this app's own screens keeps the message poller running.
        if (!isAppOnForeground()) {
            isActivie = false;
            Log.i("FishView", "main activity stop");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the flag is restored here; startCheckMessage is not called again.
        if (!isActivie) {
            isActivie = true;
            Log.i("FishView", "main activity resume");
        }
    }

    @Override
    protected void onDestroy() {
        // Each unregister pairs with a register in onCreate. Clearing isCheckNotice and isActivie
        // and interrupting the clock thread lets ThreadTask leave its loop without waiting out its sleep.
        if (mainActivityIsInit) {
            unregisterReceiver(noticeChangeReceiver);
            unregisterReceiver(userReceiver);
            unregisterReceiver(citySelectReceiver);
            unregisterReceiver(writeClickReceiver);
            unregisterReceiver(mallAgentClickReceiver);
            isCheckNotice = false;
            controller.destroy();
            fishStock.destroy();
            baiduLocation.stop();
            isActivie = false;
            clockThread.interrupt();
            Log.i("FishView", "main activity destroy");
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab ids map to controller indices: home 0, local 1, discover 3, profile 4. Index 2 is
        // the mall, shown from iconMall and MallAgentClickReceiver. Every case resets the mall
        // label colour.
        switch (checkedId) {
            case R.id.rbHome:
                iconMall.setTextColor(getResources().getColor(R.color.tab_normal_color));
                currFragment = (BaseFragment) controller.showFragment(0);
                break;
            case R.id.rbLocal:
                iconMall.setTextColor(getResources().getColor(R.color.tab_normal_color));
                currFragment = (BaseFragment) controller.showFragment(1);
                break;
            case R.id.rbDiscover:
                iconMall.setTextColor(getResources().getColor(R.color.tab_normal_color));
                currFragment = (BaseFragment) controller.showFragment(3);
                break;
            case R.id.rbProfile:
                iconMall.setTextColor(getResources().getColor(R.color.tab_normal_color));
                currFragment = (BaseFragment) controller.showFragment(4);

                //初始化用户数据
                Intent intent = new Intent();
                intent.setAction("com.diaoyu365.user.login");
                intent.putExtra("action", "com.diaoyu365.user.profile");

                sendBroadcast(intent);

                break;
        }
    }

    /**
     * 双击退出函数
     * @param keyCode 按下了哪个键，
     * @param event   KeyEvent对象，包含了触发事件的详细信息
     * @return 是否已处理该按键
     */
    @Override
    //监听返回逻辑
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //两次返回键退出
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Presses more than 2000 ms apart only show the toast and restart the window. For
            // example, presses at 10000 and 11500 ms differ by 1500, so the second press finishes
            // and exits the process.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(Global.curr.mainActivity.getApplicationContext(), R.string.exist_confirm, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Back is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Log.i("FishView", "this is view is run");
        // Only the publish button id is acted on; the radio group also uses this listener but
        // falls through the switch.
        switch (v.getId()) {
            case R.id.btn_publis_forum:
                showPublisView();
                break;
        }
    }

    private void showPublisView() {
        // The popup is anchored to the rbPublish view.
        writePopWindow.show(findViewById(R.id.rbPublish));
    }

    /**
     * 检查是否登录，进行用户相关的设置
     */
    private void checkAppInit() {
        //自动登陆，发送广播
        if (Global.curr.getUser(true).uid > 0) {
            loginInit();
        }
    }

    /**
     * 发出用户登陆的广播
     */
    private void loginInit() {
        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.login.success");
        sendBroadcast(intent);
        Log.i("FishView", "loginInit user ");
    }

    /**
     * 上报用户位置信息
     */
    private void updateUserPostion() {
        // Reads user.uid, so it is only called once a logged-in user has been checked; the
        // position fields come from the latest location result.
        User user = Global.curr.getLoggedInUser();
        // The callback overrides nothing, so the response is ignored.
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/stats/Positions.html?uid=" + user.uid + "&longt=" + Global.data.position.lont + "&lat=" + Global.data.position.lat + "&city=" + Global.data.position.city + "&district=" + Global.data.position.district, new ServerCallback() {
        });

    }

    /**
     * 10分钟请求一次接口查看是否有消息
     */
    private void startCheckMessage() {
        isCheckNotice = true;
        // The null check keeps one poller per activity. The first request goes out at once, then
        // the thread waits 600000 ms (10 min) between requests.
        if (messageTask == null) {
            sendGetMessage();
            messageTask = new ThreadTask();
            clockThread = new Thread(messageTask);
            clockThread.start();
        }
    }

    /**
     * Runnable for the message poller; it reads the outer activity's flags, so it stops only after
     * they are cleared.
     */
    class ThreadTask implements Runnable {
        @Override
        public void run() {
            // Both flags are checked after each sleep and fetch. onDestroy clears them and
            // interrupts the sleep; the interrupt is logged and the loop ends without another
            // request.
            while (isActivie && isCheckNotice) {
                try {
                    Thread.sleep(1000 * 60 * 10);
                    sendGetMessage();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        boolean isTrue = false;

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isTrue = true;
                break;
            }
        }
        return isTrue;
    }

    /**
     * Receives location text as one "key : value" pair per line and rewrites it into a JSON object
     * string before parsing.
     */
    private LocationInterface locationListener = new LocationInterface() {
        @Override
        public void onReceiver(String result) {
            // For example, "city : X\naddr : Y" becomes {city : X,addr : Y}, then
            // {city":"X,addr":"Y}, then {city":"X","addr":"Y}, and finally
            // {"city":"X","addr":"Y"}. Leading or trailing newlines are dropped by the "{," and
            // ",}" steps. A value holding a comma, brace or " : " gives invalid JSON and ends in
            // the catch.
            String s = ("{" + result.replace("\n", ",") + "}")
                    .replace("{,", "{")
                    .replace(",}", "}")
                    .replace(" : ", "\":\"")
                    .replace(",", "\",\"")
                    .replace("{", "{\"")
                    .replace("}", "\"}");
            Log.i("FishView", s);

            try {
                JSONObject locationJson = new JSONObject(s);
                // If any of these five keys is missing, an exception skips the weather request,
                // broadcast and upload; fields set before the missing key keep their new values.
                Global.data.position.lat = locationJson.getString("latitude");
                Global.data.position.lont = locationJson.getString("lontitude");
                // Every 市 character is removed from the city before it is stored and used in the
                // weather query.
                Global.data.position.city = locationJson.getString("city").replace("市", "");
                Global.data.position.address = locationJson.getString("addr");
                Global.data.position.district = locationJson.getString("District");
                Log.i("FishView", "city " + Global.data.position.city);

                //get weather
                Log.i("FishViewLoal", "send local EVENT_POSITION_GET");
                // Weather is fetched for the new city, then a broadcast announces that a position
                // is available.
                sendGetWeatcher();
                sendBroadcast(new Intent("com.diaoyu365.com.position.get"));

                //send position to server
                if (Global.curr.getLoggedInUser() != null) {
                    updateUserPostion();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    class NoticeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // sendGetMessage sends this action after storing new counts.
            refreshNoticeStatus();
        }
    }

    /**
     * 账户响应接收器
     */
    public class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("FishView", "reveive login success main");
            // The action extra chooses the response; other values are ignored.
            String action = intent.getStringExtra("action");

            switch (action) {
                case "com.diaoyu365.user.login.success":
                    sendGetMessage();
                    break;
                case "com.diaoyu365.user.loginout":
                    // Refreshes the badge from whatever Global.data.notice now holds.
                    refreshNoticeStatus();

                    break;
            }
        }
    }


    /*-------整理请求事件------*/
    private void refreshNoticeStatus() {
        // The badge shows only when a notice exists with a total above 0; both null and 0 hide it.
        Notice notice = Global.data.notice;
        if (notice == null) {
            iconNoticeView.hide();
        } else if (notice.getTotalCoun() > 0) {
            iconNoticeView.show();
        } else {
            iconNoticeView.hide();
        }
    }

    /**
     * 获取消息数量
     */
    private void sendGetMessage() {
        // With no logged-in user, nothing is requested.
        if (Global.curr.getLoggedInUser() == null) {
            Log.i("FishView", "user is null");
        } else {
            ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/user/getMessageNum.html?uid=" + Global.curr.getLoggedInUser().uid, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    User user = Parse.parseUserInitData(result);
                    // The notice is stored even when no user parses from the response, but the
                    // user update and change broadcast happen only when one does.
                    Global.data.notice = Parse.parseNoticeOnly(result);
                    if (user != null) {
                        Global.curr.setUser(user);
                        sendBroadcast(new Intent("com.diaoyu365.com.notice.change"));
                    }
                }
            });
        }
    }

    private void sendGetWeatcher() {
        if (Global.data.position == null) {
            Log.i("FishView", "city is null, can't find weather");
        } else {
            // The uid is read with getUser(true) rather than getLoggedInUser.
            ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/weather/index.html?uid=" + Global.curr.getUser(true).uid + "&city=" + Global.data.position.city, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    try {
                        // Reads the first entry of the weather array: now.cond gives the code and
                        // text, and now.tmp the temperature. A missing key throws before the
                        // broadcast, possibly after code or desc were already updated.
                        JSONArray wJsonArr = result.getJSONArray("weather");
                        JSONObject weaObj = wJsonArr.getJSONObject(0).getJSONObject("now").getJSONObject("cond");
                        Global.data.weather.code = weaObj.getString("code");
                        Global.data.weather.desc = weaObj.getString("txt");

                        Global.data.weather.temperature = wJsonArr.getJSONObject(0).getJSONObject("now").getString("tmp");

                        // Sent only after all three weather fields are set.
                        Intent intent = new Intent("com.diaoyu365.com.weather.init");
                        sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    class CitySelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cached weather collection is dropped before fetching weather for the newly
            // selected city.
            Global.data.weacherCollect = null;
            sendGetWeatcher();
        }
    }

    /**
     * 响应首页按钮的点击事件
     */
    class WriteClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets another screen open the same publish popup as the bottom button.
            showPublisView();
        }
    }

    /**
     * 响应市场按钮点击事件
     */
    class MallAgentClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same as iconMall's click, but sets mallFrom to 1 instead of 0 and leaves the label
            // colour unchanged.
            rg.check(R.id.rbPublish);
            Global.data.mallFrom = 1;
            currFragment = (BaseFragment) controller.showFragment(2);
        }
    }
}
