/*
 * Runs the coin task screen. It shows the current user's avatar, name and coin totals, then starts
 * three independent GET requests: the task lists, the sign-in status and the coin ranking. Each
 * callback fills its own container, so the requests may finish in any order. Task item views
 * receive mHandler and report rewards back through it. Both that path and the sign-in button add
 * coins to the in-memory user and call refreshSignStatus to redraw the totals and the sign-in
 * text. signStatus, signDayNum and currSignCoinNum are the state shared between the status
 * request, the sign request and the redraw.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.GoldStoreActivity;
import com.solvara.diaoyu.collect.user.TaskCollectItem;
import com.solvara.diaoyu.collect.user.TaskRewardCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserRankCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.item.user.CoinTopItemView;
import com.solvara.diaoyu.view.item.user.TaskItemView;
import com.solvara.diaoyu.view.item.user.TaskNItemView;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseActivity implements View.OnClickListener {

    private Handler mHandler;
    private User user;
    private int signDayNum = 0;      // 连续签到天数
    private int currSignCoinNum = 0; // 本次签到获取金币数
    private boolean signStatus = false;

    private ArrayList<TaskCollectItem> taskDayList;
    private ArrayList<TaskCollectItem> taskList;
    private ArrayList<TaskItemView> taskViewList;

    private ImageView userAvatar;
    private TextView tvNickname;
    private TextView tvCoin;
    private TextView tvDayCoin;

    private TextView tvExchange;

    private LinearLayout taskContainer;
    private LinearLayout taskNormalContainer;
    private LinearLayout taskNormal1;
    private LinearLayout taskNormal2;
    private LinearLayout taskNormal3;
    private LinearLayout coinTopContainer;

    private View btnCoinRule;
    private View btnCoinStore;
    private ImageView btnSign;
    private TextView tvSignDesc;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_task);

        taskViewList = new ArrayList<>();
        user = Global.curr.getUser(true);

        // Messages posted by the task item views arrive here and are passed to handlerMessage on
        // the thread that created this Handler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handlerMessage(msg);
            }
        };

        // initView must come first, because the request callbacks and showUserDetail write into
        // the views it looks up.
        initView();
        loadData();
        showUserDetail();

        setTitle("金币任务");
        addEventListeners();
    }

    private void initView(){
        taskContainer=(LinearLayout)findViewById(R.id.task_list);
        taskNormalContainer=(LinearLayout)findViewById(R.id.task_normal_container);
        taskNormal1=(LinearLayout)findViewById(R.id.task_normal_1);
        taskNormal2=(LinearLayout)findViewById(R.id.task_normal_2);
        taskNormal3=(LinearLayout)findViewById(R.id.task_normal_3);
        coinTopContainer=(LinearLayout)findViewById(R.id.coin_top_container);

        btnCoinRule=findViewById(R.id.coin_rule);
        btnCoinStore=findViewById(R.id.coin_store);
        btnSign = (ImageView) findViewById(R.id.sign);
        userAvatar = (ImageView) findViewById(R.id.avatar);
        tvNickname = (TextView) findViewById(R.id.nickname);
        tvCoin = (TextView) findViewById(R.id.coin);
        tvExchange = (TextView) findViewById(R.id.btn_exchange);
        tvDayCoin = (TextView) findViewById(R.id.day_coin);
        tvSignDesc = (TextView) findViewById(R.id.user_sign_desc);
    }

    private void showUserDetail(){
        // These values come from the in-memory user, not from the requests. coin and dayCoin are
        // strings and go into the labels as they are.
        Glide.with(this).load(Util.userAvatar(user.avatar)).transform(new GlideCircleTransform(getApplicationContext())).into(userAvatar);
        tvNickname.setText(user.nickname);
        tvCoin.setText(user.coin);
        tvDayCoin.setText(user.dayCoin);
    }

    private void addEventListeners(){
        btnCoinRule.setOnClickListener(this);
        btnCoinStore.setOnClickListener(this);
        tvExchange.setOnClickListener(this);
        btnSign.setOnClickListener(this);
    }

    private void loadData(){
        loadTask();
        loadUserSign();
        loadUserRank();
    }

    private void loadTask(){
        String url = "https://www.fishing-app.example/api/user/taskList.html?uid=" + user.uid;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                // Both lists are parsed from one response under separate keys, then each is laid
                // out in its own area.
                taskDayList = Parse.parseTaskList(result, "day_list");
                taskList = Parse.parseTaskList(result, "normal_list");

                showTaskList();
                showNormalTaskList();
            }
        });
    }

    private void loadUserSign(){
        String url = "https://www.fishing-app.example/api/qiandao/getStatus.html?uid=" + user.uid;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);

                try {
                    // If a key is missing, fields read before it keep their new values and later
                    // ones keep their old values, and refreshSignStatus below still runs.
                    signDayNum = result.getInt("num");
                    // Any status above 0 counts as signed in, which stops userSign from sending
                    // the request again.
                    signStatus = (result.getInt("status")) > 0;
                    currSignCoinNum = result.getInt("coin");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                refreshSignStatus();
            }
        });
    }

    private void loadUserRank(){
        String url = "https://www.fishing-app.example/api/index/userRank.html";
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                ArrayList<UserRankCollectItem> rankList = Parse.parseUserRank(result, "list");
                showCoinTopList(rankList);
            }
        });
    }

    private void handlerMessage(Message msg){
        // 400: a task reward has been received
        if(msg.what == 400){
            TaskRewardCollectItem rewardCollectItem = (TaskRewardCollectItem)msg.obj;
            // Coins are kept as decimal strings, so each one is parsed, the reward added and the
            // sum turned back into text. For example, coin "120" with a reward of 5 gives "125". A
            // non-numeric string would make parseInt throw.
            user.coin = "" + (Integer.parseInt(user.coin) + rewardCollectItem.coin);
            user.dayCoin = "" + (Integer.parseInt(user.dayCoin) + rewardCollectItem.coin);
            // This reuses the sign redraw to show the new coin totals; the sign fields themselves
            // are left unchanged.
            refreshSignStatus();
        }
    }

    private void showTaskList(){
        // Each response appends new rows without clearing the container, and the last row has its
        // divider hidden.
        for(int i=0; i < taskDayList.size(); i++){
            TaskItemView taskItemView = new TaskItemView(getApplicationContext());
            taskItemView.setData(taskDayList.get(i), mHandler);
            taskContainer.addView(taskItemView);
            if(i == taskDayList.size() - 1){
                taskItemView.hideLine();
            }
        }

        // The loading indicator is hidden here and nowhere else in this class, so it waits only
        // for the daily tasks, not for the other two requests.
        hideLoading();
    }

    private void showNormalTaskList(){
        for(int i=0; i < taskList.size(); i++){
            TaskNItemView taskNItemView = new TaskNItemView(getApplicationContext());
            // The index i is passed to the item view along with the shared handler, and it also
            // picks which of the three slots the view joins.
            taskNItemView.setTask(taskList.get(i), i, mHandler);

            switch (i){
                case 0:
                    taskNormal1.addView(taskNItemView);
                    break;
                case 1:
                    taskNormal2.addView(taskNItemView);
                    break;
                case 2:
                    taskNormal3.addView(taskNItemView);
                    break;
            }
        }
    }

    private void showCoinTopList(ArrayList<UserRankCollectItem> rankList){
        for(int i=0; i < rankList.size(); i++){

            CoinTopItemView coinTopItemView = new CoinTopItemView(getApplicationContext());
            // The list position is passed with the item as its rank index.
            coinTopItemView.showRankIcon(rankList.get(i), i);
            coinTopContainer.addView(coinTopItemView);

            if(i == rankList.size() - 1){
                coinTopItemView.hideLine();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The exchange label and the store button both lead to the same store screen.
            case R.id.btn_exchange:
                showCoinStore();
                break;
            case R.id.sign:
                userSign();
                break;
            case R.id.coin_rule:
                showCoinRule();
                break;
            case R.id.coin_store:
                showCoinStore();
                break;
        }
    }

    private void showCoinRule(){
        String url = UrlUtil.coinRuleUrl();
        Util.openSpecialUrl(getApplicationContext(), url);
    }

    private void showCoinStore(){
        Intent intent = new Intent(getApplicationContext(), GoldStoreActivity.class);
        startActivity(intent);
    }

    private void userSign(){
        // No request is sent once signStatus is true, whether it was set by the status request or
        // by an earlier sign-in here.
        if(!signStatus) {
            String url = "https://www.fishing-app.example/api/qiandao.html?uid=" + user.uid;
            ServerHttp.getInstance().sendGet(url, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    try {
                        // signStatus follows retisok, but the returned coin is added to the totals
                        // whatever its value. With coin 10, num 4 and user.coin "50", the user
                        // ends with "60" and a 4-day count.
                        signStatus = (result.getInt("retisok") > 0);
                        int coin = result.getInt("coin");
                        currSignCoinNum = coin;
                        signDayNum = result.getInt("num");

                        user.coin = "" + (Integer.parseInt(user.coin) + coin);
                        user.dayCoin = "" + (Integer.parseInt(user.dayCoin) + coin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshSignStatus();
                }
            });
        }
    }

    private void refreshSignStatus(){
        // The fingerprint icon shows the active image once signed in and the plain one otherwise.
        if(signStatus){
            btnSign.setImageResource(R.drawable.icon_fingerprint_active);
        } else {
            btnSign.setImageResource(R.drawable.icon_fingerprint);
        }

        tvCoin.setText(user.coin);
        tvDayCoin.setText(user.dayCoin);

        String strDesc = "";
        // With signDayNum 4 and currSignCoinNum 10, the text carries both numbers. When the coin
        // count is 0 or below, only the day count is shown.
        if(currSignCoinNum > 0) {
            strDesc = "连续签到" + signDayNum + "天，得到" + currSignCoinNum + "金币";
        } else {
            strDesc = "连续签到" + signDayNum + "天";
        }

        tvSignDesc.setText(strDesc);
    }

}
