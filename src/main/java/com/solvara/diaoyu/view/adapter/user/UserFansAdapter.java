/*
 * Feeds a list view from the user list held by a UserCollect, one row per User. getCount and
 * getItem read userCollect.getUserList() on every call, so the rows follow whatever list the
 * collection holds at that moment. getView inflates include_fans_item only when no recycled row is
 * passed; otherwise it reuses the FansViewItemHolder stored in the row's tag, and showInfo then
 * fills either one.
 */
package com.solvara.diaoyu.view.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserCollect;
import com.solvara.diaoyu.view.item.fans.FansViewItemHolder;

public class UserFansAdapter extends BaseAdapter {

    private Context mContext;
    private UserCollect userCollect;

    public UserFansAdapter(Context context, UserCollect collect)
    {
        mContext = context;
        userCollect = collect;
    }
    /**
     * Returns the same collection the rows are read from, so changes made through it alter what
     * the adapter reports.
     */
    public UserCollect getUserCollect() {
        return userCollect;
    }

    @Override
    public int getCount() {
        return userCollect.getUserList().size();
    }

    @Override
    public User getItem(int position) {
        return (User) userCollect.getUserList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so a row's id shifts when entries are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FansViewItemHolder holder;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_fans_item, null);
            holder = new FansViewItemHolder(mContext, convertView);
            convertView.setTag(holder);
        }else
            holder = (FansViewItemHolder)convertView.getTag();
        holder.showInfo(getItem(position));
        return convertView;
    }
}
