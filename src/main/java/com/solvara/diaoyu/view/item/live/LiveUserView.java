/*
 * Profile card for a user seen from a live stream: avatar, nickname, verification text, uid, fan
 * count, two coin totals and a follow toggle. setData supplies the user, an optional live item and
 * an optional Handler, then draws everything. The toggle listener is attached once in the
 * constructor and reads currUser at tap time, so setData must come before the first tap. A tap
 * follows or unfollows depending on followType. On a reply code of 1, the new state is written to
 * the shown user and to the live item's user, the button colour is redrawn and, if a handler was
 * given, message 200 is sent; other codes change nothing.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveUserView extends FrameLayout {

    //--用户基本信息页面

    private User currUser;

    /**
     * May be null; then no live id is sent when following and no live item is updated.
     */
    private LiveCollectItem liveCollectItem;

    /**
     * May be null; then follow changes are not announced.
     */
    private Handler mHandler;

    private View layoutView;

    private ImageView imgAvatar;

    //--昵称
    private TextView txtNickname;

    private TextView txtVerifyDesc;

    private TextView txtUid;

    private TextView txtFans;

    private TextView txtCoin;

    private TextView txtExpendCoin;

    //--关注
    private TextView btnLike;

    private OnCallBackListener onCallBackListener;

    public LiveUserView(Context context) {
        super(context);

        initView();
        addEventListeners();

    }

    public void setData(User user, LiveCollectItem collectItem,Handler handler) {

        currUser = user;
        liveCollectItem = collectItem;
        mHandler = handler;
        showUserDetail();
    }

    /**
     * Because inflate attaches the layout to this view, this returns the FrameLayout itself.
     */
    public View getLayoutView() {
        return layoutView;
    }

    public void setCallBack(OnCallBackListener callBack) {
        onCallBackListener = callBack;
    }

    private void initView() {

        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_user_info,this);
        imgAvatar = (ImageView) layoutView.findViewById(R.id.avatar);
        txtNickname = (TextView) layoutView.findViewById(R.id.nickname);
        txtVerifyDesc = (TextView) layoutView.findViewById(R.id.verify_status);

        txtUid = (TextView) layoutView.findViewById(R.id.login_user_id);
        txtFans = (TextView) layoutView.findViewById(R.id.user_fans_num);

        txtCoin = (TextView) layoutView.findViewById(R.id.coin);
        txtExpendCoin = (TextView) layoutView.findViewById(R.id.expend_coin);

        btnLike = (TextView) layoutView.findViewById(R.id.btn_like);

    }

    private void showUserDetail() {

        Glide.with(getContext())
                .load(currUser.avatar)
                .transform(new GlideCircleTransform(getContext()))
                .into(imgAvatar);
        txtNickname.setText(currUser.nickname);
        String verifyDesc = "未认证";
        // Only status 1 counts as verified; every other value shows the unverified label.
        if(currUser.verifyStatus==1) {
            verifyDesc = "已认证";
        }
        txtVerifyDesc.setText(verifyDesc);

        txtUid.setText(currUser.uid + "");
        txtFans.setText(currUser.fansNum + "");

        txtCoin.setText(currUser.incomeCoinTotal + "");
        txtExpendCoin.setText(currUser.expendCoin + "");

        refreshLikeButton();
    }

    private void refreshLikeButton() {

        // Any positive followType counts as followed and gets the gray background; zero or a
        // negative value gets blue.
        if(currUser.followType>0) {
            btnLike.setBackgroundResource(R.drawable.bg_gray_corner);
        }else {
            btnLike.setBackgroundResource(R.drawable.bg_blue_corner);
        }
    }

    private void addEventListeners() {

        btnLike.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {

                // Same test as refreshLikeButton, so the button colour shows which request a tap
                // will send.
                if (currUser.followType > 0) {//--当前已关注状态

                    sendDelFollow();

                } else {

                    sendLikeUser();
                }
            }
        });
    }

    /**
     * 发起关注
     */
    private void sendLikeUser() {
        User likeUser = Global.curr.getLoggedInUser();
        // Following oneself is refused locally with a toast and no request is sent.
        if (likeUser.uid == currUser.uid) {
            Toast.makeText(Global.curr.mainActivity.getApplicationContext(),R.string.deny_follow_self, Toast.LENGTH_SHORT).show();
            return;

        } else {

            HashMap<String, String> postParams = new HashMap<>();
            // uid is the logged-in follower and fuid the user being followed; lid is added only
            // when the card belongs to a live stream.
            postParams.put("uid", likeUser.uid + "");
            postParams.put("fuid", currUser.uid + "");
            if(liveCollectItem!=null) {
                postParams.put("lid",liveCollectItem.liveId + "");
            }
            ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/follow/add.html", postParams, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    try {

                        int code = result.getInt("retisok");
                        if (code == 1) {

                            Toast.makeText(getContext(), R.string.follow_add_success, Toast.LENGTH_SHORT).show();

                            // The live item's user is updated as well, so it matches the card
                            // after the change.
                            currUser.followType = 1;
                            if(liveCollectItem!=null) {
                                liveCollectItem.user.followType = 1;
                            }
                            refreshLikeButton();

                            sendFollowEvnet();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 执行取消关注
     */
    public void sendDelFollow() {
        // Unfollow is a GET with the same uid and fuid pair; unlike following, it sends no live id
        // and has no self check.
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/follow/del.html" + "?uid=" + Global.curr.getLoggedInUser().uid + "&fuid=" + currUser.uid, new ServerCallback(){
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try{
                    int code = result.getInt("retisok");
                    if (code == 1) {

                        Toast.makeText(getContext(), R.string.follow_del_success, Toast.LENGTH_SHORT).show();

                        currUser.followType = 0;
                        if(liveCollectItem!=null) {
                            liveCollectItem.user.followType = 0;
                        }
                        refreshLikeButton();
                        sendFollowEvnet();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 发送关注，取消关注 事件
     */
    private void sendFollowEvnet() {

        if(mHandler!=null) {
            Message message = new Message();
            // What 200 tells the handler that the follow state changed; the message carries no
            // payload.
            message.what = 200;
            mHandler.sendMessage(message);
        }
    }
}
