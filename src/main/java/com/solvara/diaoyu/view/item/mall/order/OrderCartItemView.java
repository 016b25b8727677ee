/*
 * A row view for one cart line inside an order. Construction inflates the order detail item layout
 * into this FrameLayout and looks up its views. setCartItem then fills them from a cart item,
 * loading the product picture with Glide.
 */
package com.solvara.diaoyu.view.item.mall.order;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CartCollectItem;

public class OrderCartItemView extends FrameLayout {

    private View layoutView;

    private CartCollectItem cartCollectItem;

    private TextView txtTitle;
    private TextView txtModel;
    private TextView txtPrice;
    private TextView txtNum;

    private ImageView pic;

    public OrderCartItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * Counts and prices get fixed prefixes; for example num 2 and sellPrice 19.9 show as "x 2" and
     * "¥ 19.9". The picture loads asynchronously, so it may appear after the text.
     */
    public void setCartItem(CartCollectItem cartItem) {
        cartCollectItem = cartItem;
        Glide.with(getContext()).load(cartCollectItem.pic).into(pic);
        txtTitle.setText(cartCollectItem.proName);
        txtNum.setText("x " + cartCollectItem.num);
        txtPrice.setText("¥ " + cartCollectItem.sellPrice);
        txtModel.setText(cartCollectItem.model);
    }

    private void initView() {
        // Passing this as root attaches the layout to the frame and returns the frame itself, so
        // the lookups below search its children.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_order_detail_item, this);
        pic = (ImageView) layoutView.findViewById(R.id.pic);
        txtTitle = (TextView) layoutView.findViewById(R.id.title);
        txtModel = (TextView) layoutView.findViewById(R.id.model);
        txtPrice = (TextView) layoutView.findViewById(R.id.price);
        txtNum = (TextView) layoutView.findViewById(R.id.num);
    }
}
