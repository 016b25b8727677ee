/*
 * Feeds chat entries from a caller-supplied list into list rows. Each newly inflated
 * include_chat_item row gets a LiveChatViewHolder stored in its tag, so recycled rows skip
 * inflation and view lookup. addChat appends to that same list, so the caller must call
 * notifyDataSetChanged afterwards for the new entry to appear.
 */
package com.solvara.diaoyu.view.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.ChatCollectItem;
import com.solvara.diaoyu.view.item.live.LiveChatViewHolder;

import java.util.ArrayList;

/**
 * 显示聊天信息的Adapter
 */
public class LiveChatListAdapter extends BaseAdapter {
    
    private Context mContext;


    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in getCount
     * and getView.
     */
    private ArrayList<ChatCollectItem> chatCollectItems;

    public LiveChatListAdapter(Context context, ArrayList<ChatCollectItem> arr){
        mContext = context;
        this.chatCollectItems = arr;
    }

    public void addChat(ChatCollectItem chatCollectItem){
        this.chatCollectItems.add(chatCollectItem);
    }

    @Override
    public int getCount() {
        return chatCollectItems.size();
    }

    @Override
    public Object getItem(int position) {
        return chatCollectItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveChatViewHolder holder;
        // A null convertView means no row is free for reuse, so one is inflated and its holder
        // attached as the tag; otherwise the holder set here earlier is read back from the tag.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_chat_item,null);
            holder = new LiveChatViewHolder(mContext,convertView);
            convertView.setTag(holder);
        }else{
            holder = (LiveChatViewHolder)convertView.getTag();
        }

        holder.setData((ChatCollectItem)getItem(position));

        return convertView;
    }
}
