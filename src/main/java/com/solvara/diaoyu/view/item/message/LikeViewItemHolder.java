/*
 * Binds one "like" notification row: show stores the LikeItem and fills the circular avatar,
 * nickname, description, time and quoted content. The listeners installed in the constructor read
 * the likeItem field when tapped, so they act on the most recently shown item, and show must run
 * before any tap. Tapping the row opens the thread detail page for type 1 likes, and tapping the
 * avatar opens that user's home page.
 */
package com.solvara.diaoyu.view.item.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.message.LikeItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class LikeViewItemHolder {
    private View contentView;
    private Context context;

    private ImageView userAvatar;
    private TextView txtUserNickname;
    private TextView txtDesc;
    private TextView txtTime;
    private TextView txtLikePcontent;

    private LikeItem likeItem;

    public LikeViewItemHolder(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;

        initView();
    }

    public void show(LikeItem collect) {
        likeItem = collect;
        refreshView();
    }

    private void initView() {
        userAvatar = (ImageView) contentView.findViewById(R.id.user_img_avatar);
        txtUserNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        txtDesc = (TextView) contentView.findViewById(R.id.message_desc);
        txtTime = (TextView) contentView.findViewById(R.id.message_time);
        txtLikePcontent = (TextView) contentView.findViewById(R.id.message_p_content);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLikeDetail();
            }
        });

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The User passed on carries only uid, so the home page receives nothing else
                // about the user from here.
                User user = new User();
                user.uid = likeItem.uid;

                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);

                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    private void refreshView() {
        Glide.with(context)
                .load(likeItem.userAvatar)
                .transform(new GlideCircleTransform(context))
                .into(userAvatar);

        txtUserNickname.setText(likeItem.userNickname);
        txtDesc.setText(likeItem.desc);
        txtTime.setText(likeItem.time);
        // Wraps the content in double quotes, so pContent abc shows as "abc"; a null pContent
        // would appear as the word null inside the quotes.
        txtLikePcontent.setText("\"" + likeItem.pContent + "\"");
    }

    private void showLikeDetail() {
        // Only type 1 leads anywhere; a tap on any other type does nothing.
        if(likeItem.type == 1) {
            // The thread page is opened by a URL built from the item's fid rather than by passing
            // the item itself.
            String url = UrlUtil.threadUrl(likeItem.fid);
            Intent detail = new Intent(context, ThreadDetailActivity.class);
            detail.putExtra("url", url);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is not an
            // Activity.
            detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(detail);
        }
    }
}
