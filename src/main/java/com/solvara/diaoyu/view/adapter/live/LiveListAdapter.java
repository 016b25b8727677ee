/*
 * Presents live-stream entries as list rows. getView inflates include_live_list_item only when no
 * row is recycled, stores a LiveListViewHolder in the row's tag and binds the entry at that
 * position. Entries live in a list shared with the caller and returned by getArrayList; counts and
 * items are read from it, and the id is the position itself.
 */
package com.solvara.diaoyu.view.adapter.live;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.view.item.live.LiveListViewHolder;

import java.util.ArrayList;

/**
 * 直播列表展示的Adapter
 */
public class LiveListAdapter extends BaseAdapter {
    private ArrayList<LiveCollectItem> liveArrList;

    private Context mContext;

    public LiveListAdapter(Context context, ArrayList<LiveCollectItem> liveCollect){
        this.mContext =  context;
        this.liveArrList = liveCollect;

        // Logs the entry count at construction under the tag FishViewCate; because this calls
        // size(), a null list fails here rather than at first layout.
        Log.i("FishViewCate",""+liveArrList.size());
    }

    public ArrayList<LiveCollectItem> getArrayList() {
        return this.liveArrList;
    }

    @Override
    public int getCount() {
        return this.liveArrList.size();
    }

    /**
     * Narrows the return type to LiveCollectItem so getView passes the result straight to setData.
     */
    @Override
    public LiveCollectItem getItem(int position) {
        return this.liveArrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveListViewHolder liveListViewHolder;

        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_live_list_item,null);
            liveListViewHolder = new LiveListViewHolder(mContext,convertView);
            convertView.setTag(liveListViewHolder);
        }else{
            liveListViewHolder = (LiveListViewHolder) convertView.getTag();
        }

        liveListViewHolder.setData(getItem(position));

        return convertView;
    }
}
