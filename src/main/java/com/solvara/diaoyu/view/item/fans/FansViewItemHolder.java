/*
 * Binds one user's profile to a list row view. The constructor looks up the row's avatar, text and
 * follow-button children once and wires a row click. Each showInfo call stores a User and repaints
 * those children. A row click opens UserHomeActivity with the stored User as the "user" extra, and
 * the embedded FollowButton gets the same User so it can follow or unfollow it.
 */
package com.solvara.diaoyu.view.item.fans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class FansViewItemHolder {
    private Context context;
    private View contentView;
    private User user;
    private ImageView userAvatar;
    private TextView txtNickname;
    private TextView txtUserLevel;
    private TextView txtUserLike;
    private TextView txtUserFans;
    private TextView txtUserPost;

    private FollowButton btnFollow;

    /**
     * layoutView must already contain every id that initView looks up, since the holder keeps
     * these child references and reuses them for each later showInfo call.
     */
    public FansViewItemHolder(Context ctx, View layoutView) {
        context = ctx;
        this.contentView = layoutView;

        initView();
    }

    public void showInfo(User user) {
        this.user = user;
        refreshView();
    }

    private void initView() {
        userAvatar = (ImageView) contentView.findViewById(R.id.user_img_avatar);

        txtNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        txtUserLevel = (TextView) contentView.findViewById(R.id.user_level);
        txtUserLike = (TextView) contentView.findViewById(R.id.user_like_num);
        txtUserFans = (TextView) contentView.findViewById(R.id.user_fans_num);
        txtUserPost = (TextView) contentView.findViewById(R.id.user_post_num);

        btnFollow = (FollowButton) contentView.findViewById(R.id.follow_btn);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // The new-task flag lets startActivity work when context is not an Activity, such
                // as an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The user field is read when the click happens, so the row opens whichever User
                // showInfo set last.
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    private void refreshView() {
        Glide.with(context)
                .load(user.avatar)
                .transform(new GlideCircleTransform(context))
                .into(userAvatar);

        txtNickname.setText(user.nickname);
        // Each value is joined to a string so that setText always gets text; for example, level 5
        // shows as Lv.5.
        txtUserLevel.setText("Lv." + user.level);
        txtUserLike.setText("" + user.likeNum);
        txtUserFans.setText("" + user.fansNum);
        txtUserPost.setText("" + user.postNum);

        // The button takes both the target user and its follow state from this record, and it is
        // registered as its own listener, so its clicks go to FollowButton.onClick.
        btnFollow.init(user, user.followType);
        btnFollow.setOnClickListener(btnFollow);
    }
}
