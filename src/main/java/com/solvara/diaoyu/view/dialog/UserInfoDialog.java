/*
 * Dialog that shows another user's profile in a LiveUserView. The constructor reads a user from
 * Global.curr.getUser(true) and builds the view. setData stores the target user, live item and
 * Handler, then requests getUserInfo with both ids. When the reply arrives, the uinfo object is
 * parsed into a fresh User, which replaces currUser and is passed with the live item and handler
 * to the view.
 */
package com.solvara.diaoyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.item.live.LiveUserView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDialog extends Dialog {
    private LiveUserView layoutView;
    /**
     * currUser is the profile being shown; user is the account from Global whose uid is sent as
     * the uid parameter.
     */
    private User currUser, user;
    private LiveCollectItem liveCollectItem;
    private View btnClose;
    private Handler mHandler;
    public UserInfoDialog(Context context) {
        super(context, R.style.FishDialog);
        user = Global.curr.getUser(true);
        initView();
        addEventListeners();
    }
    public void setData(User user, LiveCollectItem liveCollectItem, Handler handler)
    {
        currUser = user;
        this.liveCollectItem = liveCollectItem;
        mHandler  = handler;
        loadUserInfo();
    }
    private void initView()
    {
        layoutView = new LiveUserView(getContext());
        // The close button sits in the view's inner layout; it is found here so that
        // addEventListeners can attach to it.
        btnClose = layoutView.getLayoutView().findViewById(R.id.btn_close);
        setContentView(layoutView);
    }
    private void addEventListeners()
    {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoDialog.this.dismiss();
            }
        });
        layoutView.setCallBack(new OnCallBackListener() {
            @Override
            public void callBack() {
                UserInfoDialog.this.dismiss();
            }
        });
    }
    private void loadUserInfo()
    {
        // currUser must already hold the target user from setData, since its uid is sent as
        // user_id.
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/user/getUserInfo.html?user_id=" + currUser.uid + "&uid=" + user.uid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    currUser = Parse.parseUser(result.getJSONObject("uinfo"));
                    layoutView.setData(currUser, liveCollectItem, mHandler);
                } catch (JSONException e) {
                    // If uinfo is missing or malformed, the view is never filled and the error is
                    // only printed.
                    e.printStackTrace();
                }
            }
        });
    }
}
