/*
 * Feeds a grid of index icons and reuses recycled item views. It keeps an IndexIconViewHolder in
 * each view's tag and rebinds it to the item at the requested position.
 */
package com.solvara.diaoyu.view.adapter.index;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.IndexIconCollectItem;

import java.util.ArrayList;

public class IndexIconGridAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<IndexIconCollectItem> arrList;

    public IndexIconGridAdapter(ArrayList<IndexIconCollectItem> arr, Activity context) {
        this.arrList = arr;
        this.mContext = context;
    }

    /**
     * Swaps the list reference only; the caller must call notifyDataSetChanged for the grid to
     * redraw.
     */
    public void setData(ArrayList<IndexIconCollectItem> arr){
        this.arrList = arr;
    }

    @Override
    public int getCount() {
        return arrList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexIconViewHolder holder;
        // A fresh view gets its holder stored as a tag, so when a recycled view is passed back
        // later it skips the findViewById lookups.
        if(null == convertView){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_index_icon_item, null);
            holder = new IndexIconViewHolder(convertView, this.mContext);
            convertView.setTag(holder);
        }else {
            holder = (IndexIconViewHolder) convertView.getTag();
        }

        holder.setData((IndexIconCollectItem) getItem(position));
        return convertView;
    }
}
