/*
 * Adapts the like entries of a MessageCollect to a list. The like row layout is inflated only when
 * there is no view to recycle, and each LikeItem is bound through a LikeViewItemHolder kept in the
 * view's tag. Count and items are read from the collection on every call, so new likes appear once
 * the list is refreshed.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.MessageCollect;
import com.solvara.diaoyu.collect.message.LikeItem;
import com.solvara.diaoyu.view.item.message.LikeViewItemHolder;

/**
 * <pre>
 * <p>
 *     说明：赞列表
 * </pre>
 */
public class MessageLikeListAdapter extends BaseAdapter {
    private MessageCollect messageCollect;
    // 定义Context
    private Context mContext;

    public MessageLikeListAdapter(Context context, MessageCollect messageCollect) {
        this.mContext = context;
        this.messageCollect = messageCollect;
    }

    public MessageCollect getMessageCollect() {
        return this.messageCollect;
    }

    @Override
    public int getCount() {
        return this.messageCollect.getLikeList().size();
    }

    @Override
    public LikeItem getItem(int pos) {
        // Entries are cast, so the like list must hold only LikeItem objects.
        return (LikeItem) this.messageCollect.getLikeList().get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LikeViewItemHolder holder;

        if (convertView == null) {
            // 加载列表项布局
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            convertView = inflater.inflate(R.layout.include_message_like, null);
            holder = new LikeViewItemHolder(this.mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (LikeViewItemHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike, so a reused row always shows the like at its
        // current position.
        holder.show(this.getItem(position));
        return convertView;
    }

}
