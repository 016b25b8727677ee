/*
 * Shows live-stream entries as grid cells, inflating include_grid_live_item for each new cell and
 * reusing the LiveGridViewHolder stored in the tag of recycled ones. The list is shared by
 * reference with the caller and exposed through getArrayList, so appending to it and then calling
 * notifyDataSetChanged adds cells.
 */
package com.solvara.diaoyu.view.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.view.item.live.LiveGridViewHolder;

import java.util.ArrayList;

/**
 * 直播列表以网格的形式显示
 */
public class LiveGridAdapter  extends BaseAdapter {
    private ArrayList<LiveCollectItem> arrayList;

    private Context mContext;

    public LiveGridAdapter(Context context,ArrayList<LiveCollectItem> arrarrayList){
        this.mContext =  context;
        this.arrayList = arrarrayList;
    }

    public ArrayList<LiveCollectItem> getArrayList() {
        return arrayList;
    }

    @Override
    public int getCount() {
        return this.arrayList.size();
    }

    /**
     * Returns the element type instead of BaseAdapter's Object, so getView can bind the result
     * without a cast.
     */
    @Override
    public LiveCollectItem getItem(int position) {
        return this.arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveGridViewHolder liveGridViewHolder;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_grid_live_item,null);
            liveGridViewHolder = new LiveGridViewHolder(mContext,convertView);
            convertView.setTag(liveGridViewHolder);
        }else{
            liveGridViewHolder = (LiveGridViewHolder) convertView.getTag();
        }
        liveGridViewHolder.setData(getItem(position));

        // Only odd positions (1, 3, 5, ...) call clearLeftPadding; for position 3, 3 % 2 is 1 so
        // the call runs, while for position 4, 4 % 2 is 0 and it is skipped.
        if(position%2 != 0){
            liveGridViewHolder.clearLeftPadding();
        }

        return convertView;
    }
}
