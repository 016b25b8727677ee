/*
 * Displays the coupons a user holds, using the same include_coupon_user_item layout and
 * UserDouponViewHolder as SelectCouponAdapter but with no click handling on rows. Each new row is
 * inflated and tagged with its holder, and recycled rows reuse the tagged holder. Every bind
 * passes the entry at that position from the caller's list to setData.
 */
package com.solvara.diaoyu.view.adapter.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CouponUserCollectItem;
import com.solvara.diaoyu.view.item.mall.doupon.UserDouponViewHolder;

import java.util.ArrayList;

/**
 * 显示用户拥有的优惠券
 */
public class UserCouponAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<CouponUserCollectItem> userCouponList;

    /**
     * Keeps the caller's list by reference, so entries added to it later are counted once
     * notifyDataSetChanged runs.
     */
    public UserCouponAdapter(Context context, ArrayList<CouponUserCollectItem> arr ){
        this.mContext = context;
        this.userCouponList = arr;
    }

    @Override
    public int getCount() {
        return this.userCouponList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.userCouponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserDouponViewHolder userDouponViewHolder;
        if(convertView==null){
            convertView =  LayoutInflater.from(mContext).inflate(R.layout.include_coupon_user_item,null);
            userDouponViewHolder = new  UserDouponViewHolder(convertView,mContext);
            convertView.setTag(userDouponViewHolder);
        }else{
            userDouponViewHolder = (UserDouponViewHolder)convertView.getTag();
        }

        userDouponViewHolder.setData((CouponUserCollectItem)getItem(position));

        return convertView;
    }
}
