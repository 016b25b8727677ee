/*
 * Lists draw entries from an array list, with each row handled by a DuobaoViewHolder. The holder
 * sets up its views and click handling once, when the row is inflated, and takes new data on every
 * bind through setData.
 */
package com.solvara.diaoyu.view.adapter.duobao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;

import java.util.ArrayList;

public class DuobaoListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DuobaoCollectItem> duobaoArrList;

    public DuobaoListAdapter(Context context, ArrayList<DuobaoCollectItem> duobaoCollectItems) {
        this.mContext = context;
        this.duobaoArrList = duobaoCollectItems;
    }

    /**
     * Hands out the live list, so additions or removals by the caller change what getCount and
     * getView see.
     */
    public ArrayList<DuobaoCollectItem> duobaoArrlist() {
        return this.duobaoArrList;
    }

    @Override
    public int getCount() {
        return duobaoArrList.size();
    }

    @Override
    public Object getItem(int position) {
        return duobaoArrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DuobaoViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_duobao_item, null);
            holder = new DuobaoViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DuobaoViewHolder) convertView.getTag();
        }

        // Rebinding the recycled holder also replaces the item its click listener will open.
        holder.setData(duobaoArrList.get(position));

        return convertView;
    }
}
