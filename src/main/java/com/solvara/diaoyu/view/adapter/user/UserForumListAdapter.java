/*
 * Lists forum threads from a ForumCollect, one ForumCollectItem per row, using the
 * include_thread_item_user layout. The count and items are read from forumCollect.getList() on
 * every call. getView follows the recycle pattern: a fresh row gets a new ForumViewItemUserHolder
 * attached as its tag, a recycled row reuses that tag, and showItem then fills either one with the
 * thread at that position.
 */
package com.solvara.diaoyu.view.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.view.item.forum.ForumViewItemUserHolder;

public class UserForumListAdapter extends BaseAdapter {

    private Context mContext;
    private ForumCollect forumCollect;

    public UserForumListAdapter(Context context, ForumCollect collect)
    {
        mContext = context;
        forumCollect = collect;
    }

    @Override
    public int getCount() {
        return forumCollect.getList().size();
    }

    @Override
    public ForumCollectItem getItem(int position) {
        return (ForumCollectItem) forumCollect.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and are not tied to any particular thread.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForumViewItemUserHolder holder;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_thread_item_user, null);
            holder = new ForumViewItemUserHolder(convertView, mContext);
            convertView.setTag(holder);
        }else
            holder = (ForumViewItemUserHolder)convertView.getTag();
        holder.showItem(getItem(position));
        return convertView;
    }
}
