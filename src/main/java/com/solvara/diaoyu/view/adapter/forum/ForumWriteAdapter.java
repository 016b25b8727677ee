/*
 * Drives a RecyclerView of draft forum post pieces. Each ForumTempItem's type picks a text, image
 * or title holder, and binding hands the item to that holder through the shared
 * WriteHolder.setData. The list is held by reference, so when a holder writes back into an item,
 * the caller's list changes too. All holders get the same Handler, which is how they send delete,
 * mark and title messages back to the host.
 */
package com.solvara.diaoyu.view.adapter.forum;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumTempItem;
import com.solvara.diaoyu.view.adapter.forum.holder.WriteHolder;
import com.solvara.diaoyu.view.adapter.forum.holder.WriteImageHolder;
import com.solvara.diaoyu.view.adapter.forum.holder.WriteTextHolder;
import com.solvara.diaoyu.view.adapter.forum.holder.WriteTitleHolder;

import java.util.ArrayList;

public class ForumWriteAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private Handler mHandler;
    private ArrayList<ForumTempItem> arrList;

    public ForumWriteAdapter(Context context, ArrayList<ForumTempItem> arr, Handler handler) {
        this.mContext = context;
        this.arrList =  arr;
        this.mHandler = handler;
    }

    /**
     * Only appends to the list; the caller must notify the adapter afterwards for the new row to
     * appear.
     */
    public void addItem(ForumTempItem forumTempItem){
        this.arrList.add(forumTempItem);
    }

    public ArrayList<ForumTempItem> getArrList() {
        return this.arrList;
    }

    public ForumTempItem getItem(int pos){
        return this.arrList.get(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Keys match the values getItemViewType reads from ForumTempItem.type: 1 is text, 2 is
        // image and 4 is title, while any other value hits the empty default case.
        switch (viewType){
            case 1: // text
                holder = new WriteTextHolder(LayoutInflater.from(mContext).inflate(R.layout.include_forum_write_text, parent, false), mHandler);
                break;
            case 2: // image
                holder = new WriteImageHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.include_forum_write_image, parent, false), mHandler);
                break;
            case 4: // title
                holder = new WriteTitleHolder(LayoutInflater.from(mContext).inflate(R.layout.include_forum_write_title, parent, false), mHandler);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created in onCreateViewHolder extends WriteHolder, so the cast holds for
        // types 1, 2 and 4.
        WriteHolder writeHolder = (WriteHolder) holder;
        writeHolder.setData(arrList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return arrList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return arrList.size();
    }

}
