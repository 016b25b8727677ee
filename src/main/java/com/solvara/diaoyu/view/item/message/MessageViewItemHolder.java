/*
 * Binds one conversation row in the message list: show stores the MessageCollectItem, hides the
 * unread badge, then fills the avatar, nickname, preview, time and badge. The listeners set in the
 * constructor read the current item when tapped. Tapping the row clears the unread count on the
 * item itself and opens ChatActivity with the friend as a User. Tapping the avatar opens
 * UserHomeActivity for the item's uid.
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
import com.solvara.diaoyu.activity.user.ChatActivity;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.message.MessageCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class MessageViewItemHolder {
    private View contentView;
    private Context mContext;

    private ImageView userAvatar;
    private TextView txtUserNickname;
    private TextView txtDesc;
    private TextView txtTime;
    private TextView txtReadNoNum;

    private MessageCollectItem messageCollectItem;

    public MessageViewItemHolder(Context context, View contentView) {
        this.mContext = context;
        this.contentView = contentView;

        initView();
    }

    public void show(MessageCollectItem collect) {
        messageCollectItem = collect;

        // Hiding the badge first means a reused row never keeps a previous item's count showing
        // before refreshView decides.
        resetView();
        refreshView();
    }

    private void initView() {
        userAvatar = (ImageView) contentView.findViewById(R.id.user_img_avatar);
        txtUserNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        txtDesc = (TextView) contentView.findViewById(R.id.message_desc);
        txtTime = (TextView) contentView.findViewById(R.id.message_time);
        txtReadNoNum = (TextView) contentView.findViewById(R.id.read_no_num);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickChat();
            }
        });

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new User();
                user.uid = messageCollectItem.uid;

                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);

                Intent intent = new Intent(mContext, UserHomeActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void resetView() {
        txtReadNoNum.setVisibility(View.GONE);
    }

    private void refreshView() {
        Glide.with(mContext)
                .load(messageCollectItem.userAvatar)
                .transform(new GlideCircleTransform(mContext))
                .into(userAvatar);

        txtUserNickname.setText(messageCollectItem.userNickname);
        txtDesc.setText(messageCollectItem.desc);
        txtTime.setText(messageCollectItem.time);

        refreshUnReadStatus();
    }

    private void refreshUnReadStatus() {
        // A count of 3 shows "3" and makes the badge visible; zero or a negative count hides it.
        if(messageCollectItem.unReadNum > 0) {
            // The "" prefix makes text, so setText does not treat the int as a resource id.
            txtReadNoNum.setText("" + messageCollectItem.unReadNum);
            txtReadNoNum.setVisibility(View.VISIBLE);
        } else {
            txtReadNoNum.setVisibility(View.GONE);
        }
    }

    private void onClickChat() {
        // Zeroing the field on the item, not only hiding the view, keeps the badge hidden if this
        // same item is shown again later.
        messageCollectItem.unReadNum = 0;
        refreshUnReadStatus();

        User user = new User();
        // The chat partner comes from friendUid, whereas the avatar tap uses uid; the two fields
        // are read separately.
        user.uid = messageCollectItem.friendUid;
        user.nickname = messageCollectItem.userNickname;
        user.avatar = messageCollectItem.userAvatar;

        Bundle bundle = new Bundle();
        // ChatActivity receives the friend under the key "friend", with uid, nickname and avatar
        // filled.
        bundle.putSerializable("friend", user);
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
