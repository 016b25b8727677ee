/*
 * A self-inflating block for one recommended category. setData shows the category picture and
 * fills a grid with the category's products through ProductListAdapter. The load-more text opens
 * ProductSubListActivity with the whole category as a Serializable extra under the key item.
 */
package com.solvara.diaoyu.view.item.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.product.ProductSubListActivity;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.collect.product.ProductRecommendCollect;
import com.solvara.diaoyu.view.adapter.product.ProductListAdapter;

import java.util.ArrayList;

public class RecommendProductItemView extends FrameLayout {
    private Context mContext;
    private View layoutView;
    private ImageView recommendPic;
    private TextView txtLoadMore;
    private GridView gdList;
    private ProductListAdapter productAdapter;
    private ArrayList<ProductCollectItem> proArrList;
    private ProductRecommendCollect productRecommendCollect;
    public RecommendProductItemView(@NonNull Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {

        // Inflating with this view as the root attaches the layout to this FrameLayout and returns
        // the root, so layoutView is this view itself.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_product_recommend_item, this);
        recommendPic = (ImageView) layoutView.findViewById(R.id.cate_pic);
        txtLoadMore = (TextView) layoutView.findViewById(R.id.load_more);
        gdList = (GridView) layoutView.findViewById(R.id.gd_product);
        // The grid is made unfocusable, so it cannot take input focus itself.
        gdList.setFocusable(false);
        txtLoadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductSubListActivity.class);
                Bundle bundle = new Bundle();
                // The listener reads productRecommendCollect when clicked; if no data has been
                // bound yet, the extra is null.
                bundle.putSerializable("item", productRecommendCollect);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    public void setData(ProductRecommendCollect item) {
        this.productRecommendCollect = item;
        // Each call builds a fresh adapter over the item's product list and replaces any earlier
        // one instead of updating it.
        proArrList = item.productList();
        productAdapter = new ProductListAdapter(proArrList,mContext);
        gdList.setAdapter(productAdapter);
        Glide.with(mContext).load(item.pic).into(recommendPic);
    }
}
