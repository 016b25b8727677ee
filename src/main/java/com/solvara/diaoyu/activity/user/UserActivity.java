/*
 * Shows the logged-in user's profile from Global.curr.getUser(true) and opens an edit screen for
 * each row. showUserInfo is the one path that fills the rows. It runs again after a result and on
 * an "update" broadcast heard on the login action. The receiver is registered in
 * initializationView and unregistered in onDestroy when isInit is true. Logging out clears the
 * user in memory and in the "user_info" store, resets the notices and broadcasts the logout before
 * the screen closes.
 */
package com.solvara.diaoyu.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.select.SelectFishingAgeActivity;
import com.solvara.diaoyu.activity.user.select.SelectFishingFuncActivity;
import com.solvara.diaoyu.activity.user.select.SelectUserAreaActivity;
import com.solvara.diaoyu.collect.user.Notice;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.FishStock;

/**
 * 个人资料界面: 显示用户资料, 进入各修改界面, 退出登录.
 * The edit screens either broadcast the "update" action (nickname, qq, mobile, recommender) or
 * return a result (fishing age 202, fishing way 201, area 203, which this screen keeps in the user).
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtNickname, txtMobile, txtQQ, txtRecommend, txtFishingAge, txtFishingFunc, txtArea;
    private UserReceiver userReceiver;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_user);
        setTitle("个人资料");
        initView();
        showUserInfo();

        userReceiver = new UserReceiver();
        // The filter is the login action, and the receiver picks out updates by the "action"
        // extra. Login and logout broadcasts reach it but change nothing.
        registerReceiver(userReceiver, new IntentFilter("com.diaoyu365.user.login"));
    }

    @Override
    protected void onDestroy() {
        if (isInit) {
            unregisterReceiver(userReceiver);
        }
        super.onDestroy();
    }

    private void initView() {
        txtNickname = (TextView) findViewById(R.id.txt_user_nickname);
        txtMobile = (TextView) findViewById(R.id.txt_user_mobile);
        txtQQ = (TextView) findViewById(R.id.txt_user_qq);
        txtRecommend = (TextView) findViewById(R.id.txt_user_recommend);
        txtFishingAge = (TextView) findViewById(R.id.txt_user_fishing_age);
        txtFishingFunc = (TextView) findViewById(R.id.txt_user_fishing_func);
        txtArea = (TextView) findViewById(R.id.txt_user_area);

        findViewById(R.id.row_user_nickname).setOnClickListener(this);
        findViewById(R.id.row_user_mobile).setOnClickListener(this);
        findViewById(R.id.row_user_qq).setOnClickListener(this);
        findViewById(R.id.row_user_recommend).setOnClickListener(this);
        findViewById(R.id.row_user_fishing_age).setOnClickListener(this);
        findViewById(R.id.row_user_fishing_func).setOnClickListener(this);
        findViewById(R.id.row_user_area).setOnClickListener(this);
        findViewById(R.id.btn_login_out).setOnClickListener(this);
    }

    private void showUserInfo() {
        User user = Global.curr.getUser(true);
        txtNickname.setText(user.nickname);
        txtMobile.setText(user.mobile);
        txtQQ.setText(user.qq);
        // A recommender id of 0 shows as blank, and any other id shows as its number; 1024 reads
        // "1024".
        txtRecommend.setText(user.reUid == 0 ? "" : "" + user.reUid);
        txtFishingAge.setText(user.fishingAge);
        txtFishingFunc.setText(user.fishingWay);
        // Province, city and district are joined by single spaces, the same form the area screen
        // returns.
        txtArea.setText(user.localProvince + " " + user.localCity + " " + user.localDistrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_user_nickname:
                startActivity(new Intent(this, UserUpdateNicknameActivity.class));
                break;
            case R.id.row_user_mobile:
                startActivity(new Intent(this, UserUpdateMobileActivity.class));
                break;
            case R.id.row_user_qq:
                startActivity(new Intent(this, UserUpdateQQActivity.class));
                break;
            case R.id.row_user_recommend:
                startActivity(new Intent(this, UserRecommendActivity.class));
                break;
            case R.id.row_user_fishing_age:
                startActivityForResult(new Intent(this, SelectFishingAgeActivity.class), 202);
                break;
            case R.id.row_user_fishing_func:
                startActivityForResult(new Intent(this, SelectFishingFuncActivity.class), 201);
                break;
            case R.id.row_user_area:
                startActivityForResult(new Intent(this, SelectUserAreaActivity.class), 203);
                break;
            case R.id.btn_login_out:
                userLoginOut();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases are chosen by resultCode, and the values 201 to 203 match the request codes used
        // in onClick.
        switch (resultCode) {
            case 201:
            case 202:
                // These screens store the new value in the user before returning.
                showUserInfo();
                break;
            case 203:
                // The area screen returns "province city district"; keep it in the user, as the other rows do.
                String[] area = data.getStringExtra("select").split(" ", 3);
                User user = Global.curr.getUser(true);
                user.localProvince = area[0];
                user.localCity = area[1];
                user.localDistrice = area[2];
                // The edited user goes back through setUser before the rows are drawn again from
                // it.
                Global.curr.setUser(user);
                showUserInfo();
                break;
        }
    }

    /**
     * 退出登录: 清除内存和本地保存的用户, 然后通知各界面
     */
    private void userLoginOut() {
        Global.curr.setUser(null);
        // The saved "user" entry of the "user_info" store is overwritten with an empty string,
        // alongside the in-memory clear above.
        FishStock.getInstance(getApplicationContext(), "user_info").set("user", "");
        // A fresh Notice replaces the old one, so the next user does not see the previous user's
        // notices.
        Global.data.notice = new Notice();
        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        // This is the same action as the login broadcast, and receivers read the "action" extra to
        // see that it is a logout.
        intent.putExtra("action", "com.diaoyu365.user.loginout");
        sendBroadcast(intent);
        finish();
    }

    class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.diaoyu365.user.update".equals(intent.getStringExtra("action"))) {
                showUserInfo();
            }
        }
    }
}
