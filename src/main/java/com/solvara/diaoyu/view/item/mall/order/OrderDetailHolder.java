/*
 * Binds one product line of an order to a list row and opens the product reply screen for it. The
 * constructor finds the views and registers this object as the discuss button's click listener.
 * setItem fills the row and decides, from both the parent order and the line, whether that button
 * shows. A tap builds a Bundle from the line's id and starts ProductReplyActivity.
 */
package com.solvara.diaoyu.view.item.mall.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.product.ProductReplyActivity;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.collect.order.OrderDetailCollectItem;

public class OrderDetailHolder implements View.OnClickListener{

    private View layoutView;
    private Context mContext;

    private OrderDetailCollectItem orderDetailCollectItem;
    private OrderCollectItem orderCollectItem;

    private ImageView pic;
    private TextView txtTitle;
    private TextView txtModel;
    private TextView txtPrice;
    private TextView txtNum;

    private TextView btnDiscuss;

    public OrderDetailHolder(View layoutView, Context context) {
        this.layoutView = layoutView;
        mContext = context;
        initView();
        addEventListeners();
    }

    /**
     * Both arguments are needed: the line supplies the shown fields, and the order supplies the
     * status checked in refreshDiscussButton.
     */
    public void setItem(OrderCollectItem orderCollect, OrderDetailCollectItem orderDetailCollectItem){
        orderCollectItem = orderCollect;
        this.orderDetailCollectItem = orderDetailCollectItem;
        Glide.with(mContext).load(this.orderDetailCollectItem.pic).into(pic);
        this.txtTitle.setText(this.orderDetailCollectItem.proName);
        this.txtModel.setText(this.orderDetailCollectItem.model);
        this.txtPrice.setText("¥ " + this.orderDetailCollectItem.sellPrice);
        this.txtNum.setText("x " + this.orderDetailCollectItem.num);

        refreshDiscussButton();
    }

    private void initView() {
        pic = (ImageView) layoutView.findViewById(R.id.pic);
        txtTitle = (TextView) layoutView.findViewById(R.id.title);
        txtModel = (TextView) layoutView.findViewById(R.id.model);
        txtPrice = (TextView) layoutView.findViewById(R.id.price);
        txtNum = (TextView) layoutView.findViewById(R.id.num);
        btnDiscuss = (TextView) layoutView.findViewById(R.id.btn_order_reply);
    }

    private void refreshDiscussButton(){
        // The button shows only when the order status is 10 and the line's discuss is 0. For
        // example, status 10 with discuss 1, or status 8 with discuss 0, hides it.
        if(this.orderCollectItem.status == 10 && this.orderDetailCollectItem.discuss == 0)
            btnDiscuss.setVisibility(View.VISIBLE);
        else
            btnDiscuss.setVisibility(View.GONE);
    }

    private void addEventListeners(){
        this.btnDiscuss.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the discuss button is registered here, so any other id falls through and does
        // nothing.
        switch (v.getId()){
            case R.id.btn_order_reply:
                showOrderDiscuss();
                break;
        }
    }

    private void showOrderDiscuss(){
        Bundle info = new Bundle();
        // The line's id goes as a string under tid; replyId and type are fixed values.
        info.putString("tid", "" + this.orderDetailCollectItem.id);
        info.putString("replyId", "0");
        info.putString("type", "5");
        Intent intent = new Intent(mContext, ProductReplyActivity.class);
        intent.putExtras(info);
        mContext.startActivity(intent);
    }
}
