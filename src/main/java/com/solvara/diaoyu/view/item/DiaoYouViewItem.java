/*
 * Shows one user's avatar, nickname, level and distance in a view that inflates its own layout,
 * sets up a follow button, and opens that user's home screen when the avatar is tapped. Callers
 * pass a User to showInfo, which posts it as a Message. The handler later passes that message to
 * refreshView, and only at that point is the user field set. Until then, an avatar tap carries
 * whatever user field holds, which is null before the first message is handled.
 */
package com.solvara.diaoyu.view.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.item.fans.FollowButton;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class DiaoYouViewItem extends FrameLayout {
    private Context context;
    private View contentView;
    private ImageView userAvatar;
    private TextView txtDistance;
    private TextView txtTime;
    private TextView txtNickname;
    private TextView txtUserLevel;
    private FollowButton btnFollow;
    private Handler handler;
    private User user;
    public DiaoYouViewItem(Context context) {
        super(context);
        this.context = context;
        initView();
        // The no-argument Handler constructor binds to the looper of the thread running this
        // constructor, so every showInfo update is applied on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                refreshView(msg);
            }
        };
        // The listener reads the user field at click time, not when it is registered, so it
        // carries the user stored by the latest refreshView.
        userAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserHomeActivity.class);
                // NEW_TASK is set because the launch goes through getContext(), which need not be
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.include_diao_you, this);
        userAvatar = (ImageView) contentView.findViewById(R.id.user_img_avatar);
        txtNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        txtUserLevel = (TextView) contentView.findViewById(R.id.user_level);
        txtDistance = (TextView) contentView.findViewById(R.id.local_distance);
        txtTime = (TextView) contentView.findViewById(R.id.local_time);
        btnFollow = (FollowButton) contentView.findViewById(R.id.follow_btn);
    }

    /**
     * Only wraps the item in a fresh Message and touches no views, so it can be called from
     * another thread; the views change when the handler processes the message.
     */
    public void showInfo(User item) {
        Message message = new Message();
        message.obj = item;
        handler.sendMessage(message);
    }

    private void refreshView(Message message) {
        user = (User) message.obj;
        Glide.with(context).load(user.avatar).transform(new GlideCircleTransform(context)).into(userAvatar);
        txtNickname.setText(user.nickname);
        // The level gets a prefix, e.g. level 5 shows as "Lv.5".
        txtUserLevel.setText("Lv." + user.level);
        // Concatenating with "" gives setText a String; a null distance shows as the text "null".
        txtDistance.setText(user.distance + "");
        txtTime.setText("");
        // The button is initialised with this user and follow state, then registered as its own
        // click listener, so it handles follow taps itself.
        btnFollow.init(user, user.followType);
        btnFollow.setOnClickListener(btnFollow);
    }
}
