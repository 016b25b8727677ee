/*
 * Common base for post-editor row holders: the adapter binds each row through setData, and getData
 * reads the holder's current value back.
 */
package com.solvara.diaoyu.view.adapter.forum.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvara.diaoyu.collect.forum.ForumTempItem;

public abstract class WriteHolder extends RecyclerView.ViewHolder{
    public WriteHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(ForumTempItem forumTempItem);
    public abstract String getData();
    public abstract void select();
    public abstract void unSelect();
}
