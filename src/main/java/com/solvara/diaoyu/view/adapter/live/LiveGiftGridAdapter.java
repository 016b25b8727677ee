/*
 * Binds gift entries into grid cells and remembers every holder it creates, so selection state can
 * be reached outside getView. getView inflates include_live_gift_item when no cell is recycled,
 * tags the cell with a LiveGiftViewHolder and appends that holder to giftViewHolderList; recycled
 * cells reuse the tagged holder. resetSelect walks that list and calls resetIt on each holder, and
 * getSelect hands back one of them.
 */
package com.solvara.diaoyu.view.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.GiftCollectItem;
import com.solvara.diaoyu.view.item.live.LiveGiftViewHolder;

import java.util.ArrayList;

/**
 * GridView的礼物适配器
 */
public class LiveGiftGridAdapter  extends BaseAdapter {

    private Context mContext;

    private ArrayList<GiftCollectItem> giftList;

    /**
     * Grows by one for each newly inflated cell and never for recycled ones, so its size is the
     * number of cells created, not the number of gifts: with 12 gifts and 8 cells ever created, it
     * holds 8 holders.
     */
    private ArrayList<LiveGiftViewHolder> giftViewHolderList;


    public LiveGiftGridAdapter(Context context,ArrayList<GiftCollectItem> giftList){
        this.mContext = context;
        this.giftList = giftList;
        this.giftViewHolderList = new ArrayList<>();
    }

    /**
     * The index counts holders in the order getView created them; an index at or past the list's
     * size throws IndexOutOfBoundsException.
     */
    public LiveGiftViewHolder getSelect(int position){
        return this.giftViewHolderList.get(position);
    }

    public void resetSelect(){
        for(int i=0;i<this.giftViewHolderList.size();i++){
            LiveGiftViewHolder liveGiftViewHolder = this.giftViewHolderList.get(i);
            if(liveGiftViewHolder!=null){
                liveGiftViewHolder.resetIt();
            }
        }
    }

    @Override
    public int getCount() {
        return giftList.size();
    }

    @Override
    public Object getItem(int position) {
        return giftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveGiftViewHolder liveGiftViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_live_gift_item,null);
            liveGiftViewHolder = new LiveGiftViewHolder(mContext,convertView);
            convertView.setTag(liveGiftViewHolder);

            this.giftViewHolderList.add(liveGiftViewHolder);

        }else{
            liveGiftViewHolder = (LiveGiftViewHolder)convertView.getTag();
        }
        liveGiftViewHolder.setData((GiftCollectItem)getItem(position));
        return convertView;
    }
}
