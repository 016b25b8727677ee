/*
 * A button that shows, and lets the user change, whether the signed-in user follows another user.
 * init stores the target user and a status code (0 not followed, 1 followed, 2 mutual), reads the
 * signed-in user from Global, and paints the matching label and background. A click sends an add
 * request from status 0 and a delete request otherwise. When the server's JSON has retisok 1, the
 * status moves to 1 or 0 and the button repaints, and isCanClick holds off further clicks while a
 * request is pending.
 */
package com.solvara.diaoyu.view.item.fans;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowButton extends Button implements View.OnClickListener {
    private User user;
    /**
     * The user being followed or unfollowed; user above is the signed-in user, taken from Global
     * in init.
     */
    private User fUser;

    private int status = 0; //0 no follow, 1 normal follow ,case 2 both follow

    /**
     * Click gate: refreshStatus sets it true, and it stays false while a request is in flight.
     */
    private boolean isCanClick = false;

    public FollowButton(Context context) {
        super(context);
        initView();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        refreshStatus();
    }

    /**
     * Must run before the first click, since the request code reads both user.uid and fUser.uid.
     */
    public void init(User fUser, int followStatus) {
        this.fUser = fUser;
        this.status = followStatus;

        user = Global.curr.getUser(true);

        refreshStatus();
    }

    @Override
    public void onClick(View view) {
        if (isCanClick) {
            toggleStatus();
        }
    }

    private void toggleStatus() {
        // Status 0 sends an add request. Every other value sends a delete.
        if (status == 0) {
            updateStatusFollow();
        } else if (status == 2) {
            updateStatusNoFollow();
        } else {
            updateStatusNoFollow();
        }
    }

    /**
     * Every status enables clicks and picks a style: 0 gets the blue add label, 2 the green mutual
     * label, and any other value the gray followed label.
     */
    private void refreshStatus() {
        if(status == 0) {
            isCanClick = true;
            setNoFollow();
        } else if (status == 2) {
            isCanClick = true;
            setStatusBothFollow();
        } else {
            isCanClick = true;
            setNormalStatus();
        }
    }

    private void setNormalStatus() {
        this.setText("已关注");
        this.setBackgroundResource(R.drawable.btn_bg_gray);
        this.setTextColor(this.getResources().getColor(R.color.white));
    }

    private void setStatusBothFollow() {
        this.setText("互相关注");
        this.setBackgroundResource(R.drawable.btn_bg_green);
        this.setTextColor(this.getResources().getColor(R.color.white));
    }

    private void setNoFollow() {
        this.setText("加关注");
        this.setBackgroundResource(R.drawable.btn_bg_blue);
        this.setTextColor(this.getResources().getColor(R.color.white));
    }

    private void updateStatusFollow() {
        // A uid of 0 from Global is treated as no one signed in, so a login redirect broadcast
        // goes out instead of a request.
        if (Global.curr.getUser(true).uid == 0) {
            getContext().sendBroadcast(new Intent("com.diaoyu365.com.login.redirect"));
        } else {
            // Clicks are turned off before the post so a second tap can't send a duplicate
            // request; only success turns them back on.
            isCanClick = false;

            HashMap<String, String> para = new HashMap<String, String>();
            para.put("uid", "" + user.uid);
            para.put("fuid", "" + fUser.uid);

            ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/follow/add.html", para, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);


                    isCanClick = true;

                    try {
                        int code = result.getInt("retisok");

                        // A successful add always lands in status 1, never 2, so the mutual label
                        // only comes from the value passed to init.
                        if (code == 1) {
                            status = 1;
                            refreshStatus();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void updateStatusNoFollow() {
        if (Global.curr.getUser(true).uid == 0) {
            getContext().sendBroadcast(new Intent("com.diaoyu365.com.login.redirect"));
        } else {

            isCanClick = false;

            final HashMap<String, String> para = new HashMap<String, String>();
            para.put("uid", "" + user.uid);
            para.put("fuid", "" + fUser.uid);

            ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/follow/del.html", para, new ServerCallback() {
                @Override
                public void success(JSONObject result) {

                    super.success(result);

                    isCanClick = true;
                    try {
                        int code = result.getInt("retisok");

                        if (code == 1) {
                            // Unfollowing from either 1 or 2 returns to 0; for example, status 2
                            // with a delete answered by retisok 1 gives status 0 and the blue add
                            // label.
                            status = 0;
                            refreshStatus();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
