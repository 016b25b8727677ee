/*
 * Adapts the user list of a UserCollect to a list, reusing row views and binding each User through
 * a DiaoYouViewItemHolder stored in the view's tag. The count and items are read from the
 * collection each time, so the list follows its current contents once refreshed.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserCollect;
import com.solvara.diaoyu.view.item.diao.DiaoYouViewItemHolder;

public class DiaoYouListAdapter extends BaseAdapter {
    // 定义Context
    private Context mContext;
    private UserCollect diaoYouCollect;

    public DiaoYouListAdapter(Context context, UserCollect diaoYouCollect) {
        this.mContext = context;
        this.diaoYouCollect = diaoYouCollect;
    }

    public UserCollect getDiaoYouCollect() {
        return this.diaoYouCollect;
    }

    @Override
    public int getCount() {
        return this.diaoYouCollect.getUserList().size();
    }

    @Override
    public User getItem(int pos) {
        // Entries are cast, so the user list must hold only User objects.
        return (User) this.diaoYouCollect.getUserList().get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        DiaoYouViewItemHolder holder;

        if (v == null) {
            // 加载列表项布局
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            v = inflater.inflate(R.layout.include_diao_you, null);
            holder = new DiaoYouViewItemHolder(v, this.mContext);
            v.setTag(holder);
        } else {
            holder = (DiaoYouViewItemHolder) v.getTag();
        }

        // Runs on both new and recycled views, so each row always shows the user at its current
        // position.
        holder.setUser(getItem(position));
        return v;
    }

}
