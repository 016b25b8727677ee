/*
 * Binds one limited-time sale row: setData stores a product item and its sale record, fills the
 * image, title, price and paid count from the product, then styles the status button from the sale
 * record's status. The constructor looks up the child views and installs one row click listener.
 * That listener reads the product field at click time, so it opens ProductDetailActivity for
 * whichever item was bound last, and setData must run before the row can be clicked.
 */
package com.solvara.diaoyu.view.item.mall.sale;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.product.ProductDetailActivity;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.collect.sale.BuylimitCollectItem;

public class BuylimitViewHolder {

    private View layoutView;
    private Context mContext;

    private ImageView pic;
    private TextView txtTitle;
    private TextView txtSellPrice;
    private TextView txtSellDesc;
    private TextView btnButton;

    /**
     * Both items are replaced on every setData call; the holder keeps no other per-row state.
     */
    private BuylimitCollectItem buylimitCollectItem;
    private ProductCollectItem productCollectItem;

    public BuylimitViewHolder(View view, Context context) {
        this.layoutView = view;
        this.mContext = context;

        initView();
        // Listeners are added after initView so that view lookup is finished before any listener
        // is installed.
        addEventListeners();
    }

    public void setData(ProductCollectItem productItemCollect, BuylimitCollectItem buyCollect) {
        productCollectItem = productItemCollect;
        buylimitCollectItem = buyCollect;

        showBuylimitDetail();
    }

    private void initView() {
        pic= (ImageView) layoutView.findViewById(R.id.image);
        txtTitle= (TextView) layoutView.findViewById(R.id.title);
        txtSellPrice= (TextView) layoutView.findViewById(R.id.price);
        txtSellDesc = (TextView) layoutView.findViewById(R.id.sell_desc);
        btnButton = (TextView) layoutView.findViewById(R.id.button);
    }

    private void addEventListeners() {
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The product and its selected detail go under two keys, "product" and
                // "product_detail", which ProductDetailActivity reads by name.
                bundle.putSerializable("product", productCollectItem);
                bundle.putSerializable("product_detail", productCollectItem.selectProductDetail);
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void showBuylimitDetail() {
        Glide.with(mContext)
                .load(productCollectItem.firstPic)
                .into(pic);

        txtTitle.setText(productCollectItem.name);
        // Concatenating with "" turns the number into text; passing a bare int to setText would be
        // taken as a string resource id.
        txtSellPrice.setText("" + productCollectItem.sellPrice);
        // A sellCount of 12 shows as "12人已付款".
        txtSellDesc.setText(productCollectItem.sellCount + "人已付款");

        refreshButtonStatus();
    }

    //-1-过期，0-未开始，1-进行中
    private void refreshButtonStatus() {
        // Only -1, 0 and 1 are handled; any other status leaves the button with the background,
        // color and text it already had.
        switch (buylimitCollectItem.status) {
            case -1:
                showExpireStatus();
                break;
            case 0:
                showWaitStatus();
                break;
            case 1:
                showDoingStatus();
                break;
        }
    }
    private void showDoingStatus() {
        // In progress gets the bg_border_org background and color_duobao text, while expired and
        // not-started share the gray border and gray text and differ only in label.
        btnButton.setBackgroundResource(R.drawable.bg_border_org);
        btnButton.setTextColor(mContext.getResources().getColor(R.color.color_duobao));
        btnButton.setText("进行中");
    }

    private void showExpireStatus() {
        btnButton.setBackgroundResource(R.drawable.bg_border_gray);
        btnButton.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
        btnButton.setText("已过期");
    }

    private void showWaitStatus() {
        btnButton.setBackgroundResource(R.drawable.bg_border_gray);
        btnButton.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
        btnButton.setText("未开始");
    }

}
