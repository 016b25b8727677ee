/*
 * Binds a list of chat entries to rows, choosing a left or right layout for each entry by
 * isFromOther. getItemViewType and getViewTypeCount give the list two recycle pools, so a row
 * handed back as convertView was inflated from the same layout getView would pick now. Each bind
 * then sets the nickname, the text and a circle-cropped avatar.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.view.item.message.ChatMsgEntity;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.List;

/**
 * Chat lines: the partner's on the left, the user's own on the right. The list is the caller's
 * own, so lines it adds show after notifyDataSetChanged.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

    private static final int TYPE_OTHER = 0;
    private static final int TYPE_SELF = 1;

    private Context mContext;
    /**
     * The caller's list, read on each getCount and getItem call rather than copied.
     */
    private List<ChatMsgEntity> msgList;

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
        mContext = context;
        msgList = list;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public ChatMsgEntity getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when entries are inserted before a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns: TYPE_OTHER and
        // TYPE_SELF.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isFromOther() ? TYPE_OTHER : TYPE_SELF;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsgEntity entity = getItem(position);
        ViewHolder holder;
        // The view type keeps left rows and right rows apart when they are recycled.
        if (convertView == null) {
            // The same test as getItemViewType; if the two differed, a recycled row could show the
            // wrong layout.
            int layout = entity.isFromOther() ? R.layout.chat_msg_item_left : R.layout.chat_msg_item_right;
            convertView = LayoutInflater.from(mContext).inflate(layout, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.chat_nickname);
            holder.content = (TextView) convertView.findViewById(R.id.chat_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nickname.setText(entity.getNickname());
        holder.content.setText(entity.getText());
        // Every bind starts a new Glide load into the avatar, which replaces any load still
        // pending for a recycled row.
        Glide.with(mContext)
                .load(entity.getAvatar())
                .transform(new GlideCircleTransform(mContext))
                .into(holder.avatar);
        return convertView;
    }

    private final static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView content;
    }
}
