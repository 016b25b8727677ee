/*
 * Binds one gift cell in a picker: the gift picture, its coin price and a background that marks
 * selection. setData stores the item, logs its id, and fills in the picture and the price.
 * selectIt and resetIt only swap the container's background, so the caller decides which holder is
 * selected and resets the others.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.GiftCollectItem;

public class LiveGiftViewHolder {
    private Context mContext;
    private View layoutView;


    private ImageView giftPic;
    private TextView txtGiftCoin;
    private LinearLayout liveGiftContainer;

    private GiftCollectItem giftCollectItem;

    public LiveGiftViewHolder(Context context, View layoutView) {
        mContext = context;
        this.layoutView = layoutView;
        initView();
    }

    public void setData(GiftCollectItem giftCollectItem) {

        this.giftCollectItem = giftCollectItem;
        Log.i("FishView", "gift id " + giftCollectItem.giftId);
        showDetail();
    }

    /**
     * Returns null until setData has run.
     */
    public GiftCollectItem getGiftCollectItem() {
        return this.giftCollectItem;
    }

    public void selectIt() {
        liveGiftContainer.setBackgroundResource(R.drawable.gift_select_it);
    }

    public void resetIt() {
        liveGiftContainer.setBackgroundResource(R.drawable.gift_select_no);
    }

    private void initView() {
        giftPic = (ImageView) layoutView.findViewById(R.id.gift_pic);
        txtGiftCoin = (TextView) layoutView.findViewById(R.id.gift_price);
        liveGiftContainer = (LinearLayout) layoutView.findViewById(R.id.live_gift_cointer);
    }


    private void showDetail() {
        // asBitmap loads the picture as a single still bitmap.
        Glide.with(this.mContext).load(this.giftCollectItem.pic).asBitmap().into(giftPic);
        // Appending the empty string turns the coin value into its text form.
        txtGiftCoin.setText(this.giftCollectItem.coin + "");
    }


}
