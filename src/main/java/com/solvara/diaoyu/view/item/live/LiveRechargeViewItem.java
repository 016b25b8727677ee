/*
 * Displays one recharge option, with its coin amount and its price after a yuan sign, and reports
 * a tap to a Handler supplied by the owner. The click listener is attached once in the
 * constructor, while setData supplies both the option and the handler, so setData must run before
 * the first tap.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveRechargeCollectItem;

public class LiveRechargeViewItem extends FrameLayout implements View.OnClickListener {

    private LiveRechargeCollectItem rechargeCollectItem;

    private Handler mHandler;

    private View layoutView;

    private TextView txtCoin;

    private TextView txtCash;

    public LiveRechargeViewItem(Context context) {
        super(context);

        initView();
        addEventListeners();
    }

    public void setData(LiveRechargeCollectItem data, Handler handler) {

        rechargeCollectItem = data;
        mHandler = handler;
        showDetail();
    }

    private void showDetail() {

        txtCoin.setText(rechargeCollectItem.liveCoin + "");
        // A cash value of 6 is shown as "¥6".
        txtCash.setText("¥" + rechargeCollectItem.cash);
    }

    private void initView() {

        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_live_rechange_item, this);
        txtCoin = (TextView) layoutView.findViewById(R.id.coin);
        txtCash = (TextView) layoutView.findViewById(R.id.cash);
    }

    private void addEventListeners() {

        layoutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Message message = new Message();
        // What 100 tags a recharge choice; the receiving handler finds the chosen item in obj.
        message.what = 100;
        message.obj = rechargeCollectItem;
        mHandler.sendMessage(message);
    }
}
