/*
 * A row view that inflates the same order detail item layout as OrderCartItemView into this frame
 * and keeps references to its picture, title, model, price and count views. setData only stores
 * the given order; none of the views are filled from it.
 */
package com.solvara.diaoyu.view.item.mall.order;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.OrderCollectItem;

public class OrderItemView extends FrameLayout {

    private View layoutView;
    private OrderCollectItem orderCollectItem;

    private TextView txtTitle;
    private TextView txtModel;
    private TextView txtPrice;
    private TextView txtNum;

    private ImageView pic;

    public OrderItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * Nothing is displayed by this call, so the views keep whatever the layout defines.
     */
    public void setData(OrderCollectItem orderItem){
        this.orderCollectItem = orderItem;

    }

    private void initView() {
        // Attaching to this frame returns the frame, so the lookups search the inflated children.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_order_detail_item, this);
        pic = (ImageView) layoutView.findViewById(R.id.pic);
        txtTitle = (TextView) layoutView.findViewById(R.id.title);
        txtModel = (TextView) layoutView.findViewById(R.id.model);
        txtPrice = (TextView) layoutView.findViewById(R.id.price);
        txtNum = (TextView) layoutView.findViewById(R.id.num);
    }
}
