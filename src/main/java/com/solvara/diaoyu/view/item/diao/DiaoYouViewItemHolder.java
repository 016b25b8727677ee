/*
 * Binds a User to a view supplied by the caller, showing avatar, nickname, level and distance and
 * setting up a follow button. Tapping either the ll_diaoyu_item container or the avatar opens
 * UserHomeActivity. Views are updated at once on the calling thread, with no Handler in between.
 * setUser binds the user and then registers the click listeners; showInfo only rebinds, so taps
 * open nothing until setUser has run at least once.
 */
package com.solvara.diaoyu.view.item.diao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.item.fans.FollowButton;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class DiaoYouViewItemHolder {
    private Context context;
    private View contentView;
    private ImageView userAvatar;
    private TextView txtDistance;
    private TextView txtTime;
    private TextView txtNickname;
    private TextView txtUserLevel;
    private FollowButton btnFollow;
    private User user;
    private LinearLayout llDiaoYou;

    public DiaoYouViewItemHolder(View root, Context c) {
        contentView = root;
        context = c;
        initView();
    }

    public void setUser(User user) {
        this.user = user;
        showInfo(user);
        // Runs on every setUser; each setOnClickListener call replaces the previous listener on
        // that view rather than adding another.
        addEventListeners();
    }

    private void initView() {
        userAvatar = (ImageView) contentView.findViewById(R.id.user_img_avatar);
        txtNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        txtUserLevel = (TextView) contentView.findViewById(R.id.user_level);
        txtDistance = (TextView) contentView.findViewById(R.id.local_distance);
        txtTime = (TextView) contentView.findViewById(R.id.local_time);
        llDiaoYou = (LinearLayout) contentView.findViewById(R.id.ll_diaoyu_item);
        btnFollow = (FollowButton) contentView.findViewById(R.id.follow_btn);
    }

    private void addEventListeners() {
        llDiaoYou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserHome();
            }
        });

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserHome();
            }
        });
    }

    /**
     * Reads the user field when invoked, so it uses the latest binding from either setUser or
     * showInfo.
     */
    private void showUserHome() {
        Intent intent = new Intent(context, UserHomeActivity.class);
        // NEW_TASK is needed for launching through a context that may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void showInfo(User item) {
        user = item;
        refreshView();
    }

    private void refreshView() {
        // Glide applies GlideCircleTransform to the avatar before placing it in userAvatar.
        Glide.with(context).load(user.avatar).transform(new GlideCircleTransform(context)).into(userAvatar);
        txtNickname.setText(user.nickname);
        txtUserLevel.setText("Lv." + user.level);
        // Concatenating with "" turns a null distance into the text "null" rather than passing
        // null to setText.
        txtDistance.setText(user.distance + "");
        // The time field is always blanked; no time value is bound.
        txtTime.setText("");
        Log.i("FishViewUser", user.distance);
        // The button is re-initialised on every bind and set as its own click listener, so it
        // handles follow taps for the current user.
        btnFollow.init(user, user.followType);
        btnFollow.setOnClickListener(btnFollow);
    }
}
