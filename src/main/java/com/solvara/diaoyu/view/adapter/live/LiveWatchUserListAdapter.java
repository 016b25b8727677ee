/*
 * Lists users taken from a UserCollect, each row an include_live_watch_user layout bound through a
 * LiveWatchUserViewHolder kept in the row's tag. The constructor reads the user list once into
 * users, and getCount, getItem and getView all use it. addUser instead appends through the
 * UserCollect's getUserList.
 */
package com.solvara.diaoyu.view.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserCollect;
import com.solvara.diaoyu.view.item.live.LiveWatchUserViewHolder;

import java.util.ArrayList;

/**
 * 展示直播用户的Adapter
 */
public class LiveWatchUserListAdapter extends BaseAdapter {

    private ArrayList<User> users;

    private UserCollect userCollect;

    private Context mContext;
    public LiveWatchUserListAdapter(Context context,UserCollect userCollect){
        this.mContext = context;
        this.userCollect = userCollect;
        // Fetched once here; later additions through addUser reach getCount and getView only if
        // getUserList returns this same list object each time.
        users = userCollect.getUserList();
    }

    /**
     * Does not redraw anything; the caller calls notifyDataSetChanged after adding so the new row
     * appears.
     */
    public void addUser(User user){
        this.userCollect.getUserList().add(user);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveWatchUserViewHolder liveWatchUserViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_live_watch_user,null);
            liveWatchUserViewHolder = new LiveWatchUserViewHolder(mContext,convertView);
            convertView.setTag(liveWatchUserViewHolder);
        }else{
            liveWatchUserViewHolder = (LiveWatchUserViewHolder)convertView.getTag();
        }

        liveWatchUserViewHolder.setData((User) getItem(position));
        return convertView;
    }
}
