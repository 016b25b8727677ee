/*
 * Lists the user's coupons for picking one and reports the pick to a Handler supplied by the
 * caller. Rows reuse the include_coupon_user_item layout and UserDouponViewHolder. On each bind,
 * the row also gets a fresh click listener that sends a Message carrying the tapped coupon. The
 * screen owning the Handler decides what to do with it, and this adapter keeps no selection state
 * of its own.
 */
package com.solvara.diaoyu.view.adapter.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CouponUserCollectItem;
import com.solvara.diaoyu.view.item.mall.doupon.UserDouponViewHolder;

import java.util.ArrayList;

/**
 * 选择优惠券
 */
public class SelectCouponAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CouponUserCollectItem> userCouponList;
    private Handler mHandler;
    public SelectCouponAdapter(Context context, ArrayList<CouponUserCollectItem> arrList, Handler handler){
        this.mContext = context;
        this.userCouponList = arrList;
        this.mHandler = handler;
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

        // Final so the anonymous listener can capture it; each bind captures the entry for the
        // current position.
        final CouponUserCollectItem item = (CouponUserCollectItem)getItem(position);

        userDouponViewHolder.setData(item);

        // Set on every bind, not only on inflation, so a recycled row replaces its previous
        // listener and reports the coupon it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler receives what 200 with the coupon as obj; sendMessage queues it on
                // the handler's looper, so handling runs after onClick returns.
                Message message = new Message();
                message.what = 200;
                message.obj = item;
                mHandler.sendMessage(message);
            }
        });

        return convertView;
    }

}
