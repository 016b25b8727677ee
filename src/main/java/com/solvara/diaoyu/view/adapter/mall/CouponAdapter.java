/*
 * Shows coupon entries in a list, one include_coupon_item row per entry, each bound through a
 * DouponViewHolder. New rows are inflated and tagged with their holder; recycled rows read the
 * holder back from the tag, so a reused row costs only a setData call with the entry at that
 * position. The coupon list is held by reference, so the caller's changes show once
 * notifyDataSetChanged is called.
 */
package com.solvara.diaoyu.view.adapter.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CouponCollectItem;
import com.solvara.diaoyu.view.item.mall.doupon.DouponViewHolder;

import java.util.ArrayList;

/**
 * 显示优惠券的Adapter
 */
public class CouponAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<CouponCollectItem> couponCollectItems;

    public CouponAdapter(Context context,ArrayList<CouponCollectItem> couponList){
        this.mContext = context;
        this.couponCollectItems = couponList;
    }

    @Override
    public int getCount() {
        return couponCollectItems.size();
    }

    @Override
    public Object getItem(int position) {
        return couponCollectItems.get(position);
    }

    /**
     * Ids are plain positions, so an id follows the slot rather than the coupon when entries are
     * inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DouponViewHolder douponViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.include_coupon_item,null);
            douponViewHolder = new DouponViewHolder(convertView,this.mContext);
            convertView.setTag(douponViewHolder);
        }else{
            douponViewHolder = (DouponViewHolder)convertView.getTag();
        }

        douponViewHolder.setData((CouponCollectItem)getItem(position));

        return convertView;
    }

}
