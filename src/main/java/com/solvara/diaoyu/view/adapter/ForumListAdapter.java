/*
 * Adapts a ForumCollect's threads to a list that can draw each item in one of four row layouts.
 * getView checks the item's category first: categories 60 and 61 always get the local-city row.
 * Every other item gets the row for the adapter's mode, which is the plain thread row by default,
 * the user's thread row after setUserForum, or the reply row after setReplyForum. Each layout
 * keeps its holder in the row's tag, so recycled rows are rebound instead of rebuilt.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.view.item.forum.ForumReplyViewItemHolder;
import com.solvara.diaoyu.view.item.forum.ForumViewItemHolder;
import com.solvara.diaoyu.view.item.forum.ForumViewItemUserHolder;
import com.solvara.diaoyu.view.item.forum.LocalCityViewItemHolder;

/**
 * <pre>
 * <p>
 *     说明：钓鱼论坛帖子列表
 * </pre>
 */
public class ForumListAdapter extends BaseAdapter {
    /**
     * Replaceable through setForumCollect; the count and items are read from whichever collection
     * is set at the time of the call.
     */
    private ForumCollect forumCollect;
    // 定义Context
    private Context mContext;
    private int type = 1; // 1 论坛帖子列表, 2个人帖子列表, 3回复列表
    /**
     * Only the user-thread row reads this flag; it stays true unless setUserForum(boolean) changes
     * it.
     */
    private boolean isShowPost = true;
    /**
     * Only the plain thread row reads this flag, and once set it stays on.
     */
    private boolean isShowFav = false;

    public ForumListAdapter(ForumCollect forumCollect, Context mContext) {
        this.forumCollect = forumCollect;
        this.mContext = mContext;
    }

    public ForumCollect getForumCollect() {
        return forumCollect;
    }

    public void setForumCollect(ForumCollect forumCollect) {
        this.forumCollect = forumCollect;
    }

    /**
     * Keeps the current isShowPost value, unlike the overload that also sets it.
     */
    public void setUserForum() {
        this.type = 2;
    }

    public void setShowFavorite() {
        this.isShowFav = true;
    }

    public void setUserForum(boolean isShowPost) {
        this.type = 2;
        this.isShowPost = isShowPost;
    }

    public void setReplyForum() { this.type = 3; }

    @Override
    public int getCount() {
        return this.forumCollect.getList().size();
    }

    @Override
    public ForumCollectItem getItem(int pos) {
        return (ForumCollectItem) this.forumCollect.getList().get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // Category decides first and mode second: a category-61 item in reply mode still gets
            // the local-city row, while a category-5 item in reply mode gets the reply row.
            return this.getItemViewType(position) == 1 ? getLocalCityView(position, convertView, parent) : type == 3 ? getForumReplyItemView(position, convertView, parent)
                    : type == 2 ? getForumItemViewUser(position, convertView, parent) : getForumItemView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the local-city layout and type 0 covers whichever layout the current mode
        // uses, so the list only recycles a view into a row of the same kind. The mode should
        // therefore be set before rows are drawn, as recycled type-0 views are cast to the current
        // mode's holder.
        int cateId = getItem(position).cateId;
        // 分类 60、61 使用同城样式
        return cateId == 60 || cateId == 61 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private View getForumItemView(int position, View convertView, ViewGroup parent) {
        ForumViewItemHolder holder;

        if (convertView == null) {
            // 加载列表项布局
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            convertView = inflater.inflate(R.layout.include_thread_list_item, null);
            holder = new ForumViewItemHolder(convertView, this.mContext);
            convertView.setTag(holder);
        } else {
            holder = (ForumViewItemHolder) convertView.getTag();
        }

        holder.setForumItem(this.getItem(position), this.isShowFav);
        return convertView;
    }

    private View getForumItemViewUser(int position, View convertView, ViewGroup parent) {
        ForumViewItemUserHolder holder;

        if (convertView == null) {
            // 加载列表项布局
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            convertView = inflater.inflate(R.layout.include_thread_item_user, null);
            holder = new ForumViewItemUserHolder(convertView, this.mContext);
            convertView.setTag(holder);
        } else {
            holder = (ForumViewItemUserHolder) convertView.getTag();
        }

        holder.showItem(this.getItem(position), this.isShowPost);
        return convertView;
    }

    private View getLocalCityView(int position, View convertView, ViewGroup parent) {
        LocalCityViewItemHolder holder;

        if (convertView == null) {
            // 加载列表项布局
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            convertView = inflater.inflate(R.layout.include_thread_local_item, null);
            holder = new LocalCityViewItemHolder(convertView, this.mContext);
            convertView.setTag(holder);
        } else {
            holder = (LocalCityViewItemHolder) convertView.getTag();
        }

        holder.showItem(this.getItem(position));
        return convertView;
    }

    private View getForumReplyItemView(int position, View convertView, ViewGroup parent) {
        ForumReplyViewItemHolder holder;

        if (convertView == null) {
            // 加载列表项布局
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            convertView = inflater.inflate(R.layout.include_thread_reply_item, null);
            holder = new ForumReplyViewItemHolder(convertView, this.mContext);
            convertView.setTag(holder);
        } else {
            holder = (ForumReplyViewItemHolder) convertView.getTag();
        }

        holder.setForumItem(this.getItem(position));
        return convertView;

    }

}
