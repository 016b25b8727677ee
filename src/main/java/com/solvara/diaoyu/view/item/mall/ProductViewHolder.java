/*
 * Holds the views of one product grid cell. setData shows the item's first picture, name, price
 * and sales count. Tapping the cell opens ProductDetailActivity, with the item passed as a
 * Serializable extra under the key product.
 */
package com.solvara.diaoyu.view.item.mall;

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

public class ProductViewHolder {
    private TextView txtTitle, txtPrice, txtSellDesc;
    private ImageView imageView;
    private ProductCollectItem productCollectItem;
    private Context mContext;
    private View layoutView;

    /**
     * Views are looked up once here, so setData only sets their content.
     */
    public ProductViewHolder(View view, Context context){
        this.mContext = context;
        this.layoutView = view;
        imageView = (ImageView) layoutView.findViewById(R.id.image);
        txtTitle = (TextView) layoutView.findViewById(R.id.title);
        txtPrice = (TextView) layoutView.findViewById(R.id.price);
        txtSellDesc = (TextView) layoutView.findViewById(R.id.sell_desc);
    }

    public void setData(ProductCollectItem currProduct) {
        this.productCollectItem = currProduct;
        Glide.with(mContext).load(productCollectItem.firstPic).into(this.imageView);
        txtTitle.setText(this.productCollectItem.name);
        txtPrice.setText("¥ " + this.productCollectItem.sellPrice);
        // The sales count is followed by a Chinese suffix saying that many people have bought the
        // item.
        txtSellDesc.setText(this.productCollectItem.sellCount + "人已购买");
        // Each call installs a new listener that replaces the previous one. The listener reads
        // productCollectItem when clicked, so it opens whichever item was bound last.
        addEventListeners();
    }

    private void addEventListeners() {
        this.layoutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a Context that is not
                // an Activity, such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", productCollectItem);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
