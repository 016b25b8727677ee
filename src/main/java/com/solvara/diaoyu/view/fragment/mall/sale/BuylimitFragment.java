/*
 * Shows one limited-time sale item in a list, with a status label and, while the sale runs, a
 * countdown that ticks once per second. The item must be passed to setData before the view is
 * created, because onCreateView loads data at once and reads the item's status. The countdown
 * decrements limitTime on that same item object, which the adapter also holds. When the time
 * reaches zero it sets the status to ended, and onDestroy stops any pending tick.
 */
package com.solvara.diaoyu.view.fragment.mall.sale;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.sale.BuylimitCollectItem;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.adapter.mall.sale.BuylimitAdapter;

public class BuylimitFragment extends BaseFragment {
    private View layoutView;

    private BuylimitAdapter buylimitAdapter;
    private ListView listView;
    private BuylimitCollectItem buylimitCollectItem;
    private TextView txtLimitTime;
    private TextView txtLimitTitle;
    private TextView txtBuylimitDesc;
    /**
     * Default-constructed Handler, so ticks run on the looper of the thread that builds the
     * fragment. It is shared by startClock, lazyLoadData and onDestroy.
     */
    private Handler clockHandler = new Handler();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the XML root are not applied.
        layoutView = inflater.inflate(R.layout.include_buylimit, null);
        initView();
        setViewReady();
        // Called directly instead of waiting for a later trigger, so setData must already have run
        // or reading status fails on null.
        lazyLoadData();
        return layoutView;
    }

    public void setData(BuylimitCollectItem buylimitCollectItem) {
        this.buylimitCollectItem = buylimitCollectItem;
    }

    private void initView() {
        listView = (ListView) layoutView.findViewById(R.id.listview);
        txtBuylimitDesc = (TextView) layoutView.findViewById(R.id.buylimit_desc);
        txtLimitTitle = (TextView) layoutView.findViewById(R.id.limit_title);
        txtLimitTime = (TextView) layoutView.findViewById(R.id.limit_time);
    }

    @Override
    protected void lazyLoadData() {
        setLoadAlready();
        buylimitAdapter = new BuylimitAdapter(getContext(), buylimitCollectItem);
        // The switch below picks the label state. Any status other than -1, 0 or 1 leaves the
        // labels as the layout defines them.
        listView.setAdapter(buylimitAdapter);
        //刚开始有三个状态   未开始  进行中   已经结束
        switch (buylimitCollectItem.status) {
            case -1://已经结束
                showExpireStatus();
                break;
            case 0://未开始
                showWaitStatus();
                break;
            case 1://进行中
                showDoingStatus();
                // Clears any earlier tick chain first. Otherwise a repeated call would leave two
                // chains, each taking a second off per tick.
                clockHandler.removeCallbacksAndMessages(null);
                startClock();
                break;
        }
    }

    /**
     * Each run reschedules itself one second later while time remains. Example: with limitTime 2,
     * the first run shows 1, the second shows 0, then status becomes -1 and the ended labels
     * replace the countdown. If limitTime is already 0, the first run skips the decrement and ends
     * at once.
     */
    private void startClock() {
        clockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(buylimitCollectItem.limitTime > 0) {
                    buylimitCollectItem.limitTime--;
                    refreshBuylimitStatus();
                }
                if(buylimitCollectItem.limitTime > 0) {
                    startClock();
                } else {
                    buylimitCollectItem.status = -1;
                    showExpireStatus();
                }
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        // Drops pending ticks so the runnable cannot touch views after the fragment is destroyed.
        clockHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void refreshBuylimitStatus() {
        // Util.secToTime formats the seconds, and concatenating with the empty string turns the
        // result into text.
        txtLimitTime.setText("" + Util.secToTime(buylimitCollectItem.limitTime));
    }

    private void showDoingStatus() {
        txtBuylimitDesc.setText("抢购中");
        txtLimitTitle.setVisibility(View.VISIBLE);
        txtLimitTime.setVisibility(View.VISIBLE);
        refreshBuylimitStatus();
    }

    private void showExpireStatus() {
        txtBuylimitDesc.setText("已过期");
        txtLimitTitle.setVisibility(View.GONE);
        txtLimitTime.setVisibility(View.GONE);
    }

    private void showWaitStatus() {
        txtBuylimitDesc.setText("暂未开始");
        txtLimitTitle.setVisibility(View.GONE);
        txtLimitTime.setVisibility(View.GONE);
    }

}
