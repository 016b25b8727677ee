/*
 * Provides the shared base for plain activities. On creation it runs the subclass hook
 * initializationView and registers a receiver for the login-redirect broadcast, which calls
 * isLogin to open LoginActivity when no user is logged in. Resume and pause are reported to
 * MobclickAgent, and every start re-applies the app font. The other helpers look up views by id
 * (header title, publish button, back button, loading views), so they need a subclass layout that
 * holds those ids. One field holds the progress dialog, so hideProgressDialog dismisses the dialog
 * from the latest show call.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.solvara.diaoyu.activity.LoginActivity;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.broadcast.UserLoginBroadcastReceiver;
import com.solvara.diaoyu.config.FishConstant;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.view.dialog.FishProgressDialog;
import com.solvara.diaoyu.widget.TypefaceUtil;

/**
 * Title: BaseActivity.java
 * Description:
 * 1. 继承activity的基础类
 * 2. 设置loginBroadcastReceiver广播，监听用户从其他地方跳转到登录页面
 */
public class BaseActivity extends Activity {

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so each instance owns one
     * registration for its whole life.
     */
    private UserLoginBroadcastReceiver loginBroadcastReceiver;
    private FishProgressDialog progressDialog;
    protected boolean isCheckExit = true;
    protected boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            //从保存的状态恢复时重新初始化网络实例
            ServerHttp.getInstance(getApplicationContext());
        }
        isInit = true;
        // Subclasses override initializationView to build their screen. It runs before the
        // receiver is registered, and an override that skips super also skips the PushAgent
        // onAppStart call.
        initializationView(savedInstanceState);

        loginBroadcastReceiver = new UserLoginBroadcastReceiver(new OnCallBackListener() {
            @Override
            public void callBack() {
                BaseActivity.this.isLogin();
            }
        });
        // The action string must match the one broadcast elsewhere to ask for a login redirect. On
        // receipt, isLogin opens LoginActivity only if no user is stored.
        registerReceiver(loginBroadcastReceiver,new IntentFilter("com.diaoyu365.com.login.redirect"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化activity内容
     * @param savedInstanceState 保存的状态，可能为null
     */
    protected void initializationView(Bundle savedInstanceState){
        //统计appOnStart打开次数
        PushAgent.getInstance(getApplicationContext()).onAppStart();
    }

    @Override
    protected void onDestroy() {
        if(isInit){
        }
        // Balances the registerReceiver call made in onCreate, and comes before super.onDestroy so
        // the receiver is gone before the activity is torn down.
        unregisterReceiver(loginBroadcastReceiver);
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The action-bar home button closes this screen. The result of super is still
            // returned, so other items keep their default handling.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, not just once, so the font replacement is repeated each time the
        // activity becomes visible again.
        initFont();
    }

    protected void initFont(){
        TypefaceUtil.replaceDefaultFont(this, FishConstant.APP_FONT);
    }

    /**
     * 设置btn_back返回键的点击方法
     */
    public void setBackClick(){
        // Needs a view with id btn_back in the current layout, so call it only after the layout is
        // set.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
    }

    /**
     * 设置title 的可视文字
     * @param str 可视文字
     */
    public void setTitle(String str){
        // This overload takes a String, so it sits beside Activity.setTitle(CharSequence) and
        // writes to the header_title view rather than the window title.
        TextView txtTitle = (TextView) findViewById(R.id.header_title);
        txtTitle.setText(str);
    }

    protected void clearRightArrow(){
         TextView txtTitle = (TextView) findViewById(R.id.header_title);
        // Passing null for all four sides removes every compound drawable from the header title,
        // including any arrow.
        txtTitle.setCompoundDrawables(null,null,null,null);
    }

    /**
     * 设置发布按钮可视文字
     * @param str 可视文字
     */
    public void setRightTitle(String str){
        TextView txtTitle = (TextView) findViewById(R.id.header_publish);
        // The publish view is made visible before its text is set, so this one call both reveals
        // and labels it.
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(str);
    }

    /**
     * back键的点击方法
     * @param view button
     */
    public void backClick(View view){
        // Used as an XML onClick handler. Clicks from any view other than btn_back are ignored.
        switch(view.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }

    protected void hideKeyword(){
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden when this window gains
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    protected void showLoading(){
        findViewById(R.id.forum_loading_image).setVisibility(View.VISIBLE);
        findViewById(R.id.forum_loading).setVisibility(View.VISIBLE);
    }

    protected void hideLoading(){
        // GONE rather than INVISIBLE, so the loading views that showLoading revealed take no
        // layout space once hidden.
        findViewById(R.id.forum_loading_image).setVisibility(View.GONE);
        findViewById(R.id.forum_loading).setVisibility(View.GONE);
    }

    protected void showProgressDialog(){
        // Each call builds a new dialog and overwrites the field, so only the latest dialog can be
        // closed through hideProgressDialog.
        progressDialog = new FishProgressDialog(this,R.style.FishProgressDialog);
        progressDialog.show();
    }

    protected FishProgressDialog showProgressDialog(OnCallBackListener backCall){
        progressDialog = new FishProgressDialog(this,R.style.FishProgressDialog);
        // The callback is handed to the dialog, and the dialog is returned so the caller can work
        // with it directly.
        progressDialog.setCallBack(backCall);
        progressDialog.show();
        return progressDialog;
    }

    protected void hideProgressDialog(){
        progressDialog.dismiss();
    }

    /**
     * 判断当前用户是否已经登录
     * @return true 已登录
     */
    public boolean isLogin(){
        // Starts as true and turns false only when no user is stored. LoginActivity is started as
        // a side effect, so callers should check the result before going on.
        boolean ret = true;
        // A null getLoggedInUser means nobody is logged in. No placeholder user is substituted here,
        // unlike getUser(true).
        if(Global.curr.getLoggedInUser() == null){
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(intent);
            ret = false;
        }
        return ret;
    }

    /**
     * 回到主界面并关闭当前页面
     */
    protected void protectApp(){
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity so it comes
        // to the front, and finish then closes this screen too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
