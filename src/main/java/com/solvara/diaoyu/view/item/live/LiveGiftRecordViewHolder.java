/*
 * Holds a context, a row view and a gift record. The constructor stores the row view before
 * calling initView. setData stores the record and then calls showDetail.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.view.View;

import com.solvara.diaoyu.collect.live.GiftRecordCollectItem;

public class LiveGiftRecordViewHolder {
    private Context mContext;
    private View layoutView;


    private GiftRecordCollectItem giftRecordCollectItem;

    public LiveGiftRecordViewHolder(Context context, View layoutView) {
        mContext = context;
        this.layoutView = layoutView;
        initView();
    }

    public void setData(GiftRecordCollectItem giftRecordCollectItem) {

        this.giftRecordCollectItem = giftRecordCollectItem;
        showDetail();
    }


    private void initView() {

    }


    private void showDetail() {

    }

}
