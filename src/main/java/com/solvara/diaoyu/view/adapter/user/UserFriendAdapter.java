/*
 * Binds a caller-supplied ArrayList of UserFriendCollectItem to a list view, one
 * include_user_friend_item row per entry. The adapter keeps the caller's list by reference, so
 * entries added through getUserFriendList appear once the list view is told the data changed. Rows
 * are recycled through the UserFriendItemHolder kept in each view's tag, and setData refreshes the
 * holder for the current position.
 */
package com.solvara.diaoyu.view.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.UserFriendCollectItem;
import com.solvara.diaoyu.view.item.user.UserFriendItemHolder;

import java.util.ArrayList;

public class UserFriendAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<UserFriendCollectItem> userFriendList;

    public UserFriendAdapter(Context context, ArrayList<UserFriendCollectItem> list)
    {
        mContext = context;
        userFriendList = list;
    }
    public ArrayList<UserFriendCollectItem> getUserFriendList() {
        return userFriendList;
    }

    @Override
    public int getCount() {
        return userFriendList.size();
    }

    @Override
    public UserFriendCollectItem getItem(int position) {
        return userFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, unlike the position-based ids of the other adapters.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserFriendItemHolder holder;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_user_friend_item, null);
            holder = new UserFriendItemHolder(mContext, convertView);
            convertView.setTag(holder);
        }else
            holder = (UserFriendItemHolder)convertView.getTag();
        holder.setData(getItem(position));
        return convertView;
    }
}
