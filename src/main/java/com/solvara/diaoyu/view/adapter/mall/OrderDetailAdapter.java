/*
 * Lists the line items of one order. The constructor takes the order, reads its detail list
 * through getDetailList and keeps both. getView inflates include_order_detail_item for new rows
 * and reuses the OrderDetailHolder in the tag of recycled ones. It passes each holder the whole
 * order together with the line item at that position, so a row can use order-level data alongside
 * its own.
 */
package com.solvara.diaoyu.view.adapter.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.collect.order.OrderDetailCollectItem;
import com.solvara.diaoyu.view.item.mall.order.OrderDetailHolder;

import java.util.ArrayList;

/**
 * 订单的详细信息的Adapter
 */
public class OrderDetailAdapter extends BaseAdapter {

    private OrderCollectItem orderCollectItem;
    private ArrayList<OrderDetailCollectItem> orderDetailList;

    private Context mContext;


    public OrderDetailAdapter(OrderCollectItem orderCollectItem,Context context){
        this.orderCollectItem = orderCollectItem;

        // Read once here; if getDetailList later returns a different list object, this adapter
        // keeps showing the one captured now, and a null order fails at this call.
        ArrayList<OrderDetailCollectItem>  arrList = orderCollectItem.getDetailList();

        this.orderDetailList = arrList;

        this.mContext = context;
    }

    @Override
    public int getCount() {
        return orderDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderDetailHolder orderDetailHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_order_detail_item,null);
            orderDetailHolder = new OrderDetailHolder(convertView,mContext);
            convertView.setTag(orderDetailHolder);
        }else{
            orderDetailHolder = (OrderDetailHolder) convertView.getTag();
        }

        // The same order object goes to every row, first argument, with only the second argument
        // varying by position.
        orderDetailHolder.setItem(this.orderCollectItem,(OrderDetailCollectItem) getItem(position));

        return convertView;
    }
}
