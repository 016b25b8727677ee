/*
 * Gives FragmentActivity hosts the same base as BaseActivity. onCreate runs the initializationView
 * hook and registers a login-redirect receiver that calls isLogin. Resume and pause are reported
 * to MobclickAgent, and each start re-applies the app font. Header, loading and keyboard helpers
 * act on views and the window of the subclass layout. The progress dialog is the platform
 * ProgressDialog, held in one field that hideProgressDialog dismisses. Unlike BaseActivity,
 * initFont is private, so subclasses cannot override the font step.
 */
package com.solvara.diaoyu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.solvara.diaoyu.widget.TypefaceUtil;

/**
 * 继承FragmentActivity的基础类
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so each instance holds exactly one
     * registration.
     */
    private UserLoginBroadcastReceiver loginBroadcastReceiver;
    private ProgressDialog loadingDialog;
    private ProgressDialog progressDialog;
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
        // Subclasses override this to build their screen. It runs before the receiver exists, and
        // an override that skips super also skips PushAgent onAppStart.
        initializationView(savedInstanceState);

        loginBroadcastReceiver = new UserLoginBroadcastReceiver(new OnCallBackListener() {
            @Override
            public void callBack() {
                BaseFragmentActivity.this.isLogin();
            }
        });
        // Must match the action string broadcast to ask for a login redirect. Receipt leads to
        // isLogin, which opens LoginActivity only when no user is stored.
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
        //统计打开次数
        PushAgent.getInstance(getApplicationContext()).onAppStart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeated on every start, not once, so the font is re-applied whenever the activity
        // returns to view.
        initFont();
    }


    @Override
    protected void onDestroy() {
        if(isInit){
        }
        // Undoes the registration from onCreate before super.onDestroy tears the activity down.
        unregisterReceiver(loginBroadcastReceiver);

        super.onDestroy();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * back键的点击方法
     * @param view
     */
    public void backClick(View view){
        // Wired as an XML onClick handler. Clicks from any view other than btn_back do nothing.
        switch(view.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }


    /**
     * Private, unlike the protected BaseActivity version, so subclasses cannot replace the font
     * step.
     */
    private void initFont(){
        TypefaceUtil.replaceDefaultFont(this, FishConstant.APP_FONT);
    }

    public void setTitle(String str){
        // A String overload next to Activity.setTitle(CharSequence). It sets the header_title
        // view, so the layout must contain that id.
        TextView txtTitle = (TextView) findViewById(R.id.header_title);
        txtTitle.setText(str);
    }

    protected void showLoading(){
    }

    protected void hideLoading(){
        // GONE removes both loading views from layout entirely rather than just hiding them.
        findViewById(R.id.forum_loading_image).setVisibility(View.GONE);
        findViewById(R.id.forum_loading).setVisibility(View.GONE);
    }

    protected void hideKeyword(){
        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected void showProgressDialog(){
        // Indeterminate and not cancelable, so the back key cannot close it. Only
        // hideProgressDialog does, and each call replaces the stored dialog.
        progressDialog = ProgressDialog.show(this, "", "处理中...", true, false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    protected void hideProgressDialog(){
        progressDialog.dismiss();
    }

    /**
     * 回到主界面并关闭当前页面
     */
    protected void protectApp(){
        Intent intent = new Intent(this,MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity so it comes to the front.
        // finish then closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public boolean isLogin(){
        // Same rule as BaseActivity.isLogin: it returns false and starts LoginActivity only when
        // getLoggedInUser is null.
        boolean ret = true;
            if(Global.curr.getLoggedInUser() == null){
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
                ret = false;
            }
        return ret;
    }

}
