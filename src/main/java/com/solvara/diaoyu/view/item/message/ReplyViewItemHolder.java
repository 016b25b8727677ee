/*
 * Binds one reply notification row: show stores the ReplyCollectItem and fills the circular
 * avatar, nickname, description, time and thread title. The constructor looks up views, then
 * registers listeners that read the replyItem field when tapped, so show must run before any tap.
 * Tapping the row or the reply button both go through showReplyDetail, which opens
 * ThreadMessageActivity only for type 1. The avatar opens the replier's home page.
 */
package com.solvara.diaoyu.view.item.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadMessageActivity;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class ReplyViewItemHolder {
    private View contentView;
    private Context mContext;

    private ImageView userAvatar;
    private TextView txtUserNickname;
    private TextView txtDesc;
    private TextView txtTime;
    private TextView txtTitle;
    private Button btnReply;

    private ReplyCollectItem replyItem;

    public ReplyViewItemHolder(Context context, View contentView) {
        this.mContext = context;
        this.contentView = contentView;

        initView();
        // Listeners are attached after initView because they go on the views it looks up.
        addEventListener();
    }

    public void show(ReplyCollectItem collect) {
        replyItem = collect;

        refreshView();
    }

    private void initView() {
        userAvatar = (ImageView) contentView.findViewById(R.id.user_img_avatar);
        txtUserNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        txtDesc = (TextView) contentView.findViewById(R.id.message_desc);
        txtTime = (TextView) contentView.findViewById(R.id.message_time);
        txtTitle = (TextView) contentView.findViewById(R.id.reply_message_title);
        btnReply = (Button) contentView.findViewById(R.id.message_button);
    }

    private void addEventListener() {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyDetail();
            }
        });

        // The button does exactly what a row tap does.
        btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyDetail();
            }
        });

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new User();
                // Only uid is set on the User, so the home page receives just the replier's id
                // from here.
                user.uid = replyItem.uid;

                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);

                Intent intent = new Intent(mContext, UserHomeActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void showReplyDetail() {
        // Replies of any other type ignore the tap.
        if(replyItem.type == 1){
            Bundle bundle = new Bundle();
            // The whole reply item is serialized under the key "reply" for ThreadMessageActivity
            // to read.
            bundle.putSerializable("reply", replyItem);
            Intent intent = new Intent(mContext, ThreadMessageActivity.class);
            intent.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    private void refreshView() {
        Glide.with(mContext)
                .load(replyItem.userAvatar)
                .transform(new GlideCircleTransform(mContext))
                .into(userAvatar);

        txtUserNickname.setText(replyItem.userNickname);
        txtDesc.setText(replyItem.desc);
        txtTime.setText(replyItem.time);
        txtTitle.setText(replyItem.title);
    }
}
