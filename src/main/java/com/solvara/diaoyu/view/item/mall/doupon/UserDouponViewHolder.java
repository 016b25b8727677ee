/*
 * Shows a coupon the user already holds. The constructor looks up five text views in the given
 * row, and setData copies the item's discount fee, name, tag, time and description into them. It
 * sends no requests and keeps only the last bound item, so it can be rebound as rows are reused.
 */
package com.solvara.diaoyu.view.item.mall.doupon;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CouponUserCollectItem;

public class UserDouponViewHolder {

    private View layoutView;
    private Context mContext;

    private CouponUserCollectItem couponUserCollectItem;
    private TextView txtCouponFee;
    private TextView txtCouponTitle;
    private TextView txtCouponTag;
    private TextView txtCouponTime;
    private TextView txtCouponDesc;

    public UserDouponViewHolder(View layoutView, Context context) {
        this.layoutView = layoutView;
        mContext = context;
        initView();
    }

    /**
     * Needs the views found in the constructor. The fee is joined with an empty string so setText
     * gets text rather than a resource id.
     */
    public void setData(CouponUserCollectItem couponUserCollectItem) {
        this.couponUserCollectItem = couponUserCollectItem;
        txtCouponFee.setText(this.couponUserCollectItem.discountFee + "");
        txtCouponTitle.setText(this.couponUserCollectItem.name);
        txtCouponTag.setText(this.couponUserCollectItem.tag);
        txtCouponTime.setText(this.couponUserCollectItem.time);
        txtCouponDesc.setText(this.couponUserCollectItem.desc);
    }

    private void initView() {
        txtCouponFee = (TextView) layoutView.findViewById(R.id.coupon_fee);
        txtCouponTitle = (TextView) layoutView.findViewById(R.id.coupon_title);
        txtCouponTag = (TextView) layoutView.findViewById(R.id.coupon_tag);
        txtCouponTime = (TextView) layoutView.findViewById(R.id.coupon_time);
        txtCouponDesc = (TextView) layoutView.findViewById(R.id.coupon_desc);
    }

}
