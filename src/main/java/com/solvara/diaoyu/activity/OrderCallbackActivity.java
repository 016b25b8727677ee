/*
 * Checks whether a just-placed order has been paid. The pending order is read as JSON from the
 * "order" store and parsed with Gson. A handler then asks the server about it once per second
 * while a countdown from 10 is shown. A success status swaps the query panel for the success
 * panel; for goods type 2 it also adds the item's coins to the in-memory user and closes the
 * screen after one second. Reaching zero swaps in the failure panel.
 */
package com.solvara.diaoyu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveRechargeCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.FishStock;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCallbackActivity extends BaseActivity {
    /**
     * Countdown in one-second ticks. The first tick shows 9, and the tenth reaches 0 and shows
     * failure instead of querying, so at most nine queries are sent.
     */
    private int limitTime = 10;
    private Handler handler;
    private LinearLayout orderFailContainer, orderSuccContainer, orderQueryContainer;
    private TextView txtTime;
    private LiveRechargeCollectItem liveRechargeCollectItem;
    private User user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_order_callback);

        // The user whose uid goes into each order query and whose coin total is raised on success.
        user = Global.curr.getUser(true);

        String str = FishStock.getInstance(getApplicationContext(), "order").getString("order");
        liveRechargeCollectItem = new Gson().fromJson(str, LiveRechargeCollectItem.class);

        // Created before initCheckOrder, which posts to it.
        handler = new Handler();
        initView();
        initCheckOrder();
    }

    private void initView() {
        orderQueryContainer = (LinearLayout) findViewById(R.id.order_query_container);
        orderSuccContainer = (LinearLayout) findViewById(R.id.order_success_container);
        orderFailContainer = (LinearLayout) findViewById(R.id.order_fail_container);
        txtTime = (TextView) findViewById(R.id.time);
    }

    private void initCheckOrder() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkOrder();
                // Reposts itself for the next one-second tick.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    private void checkOrder() {
        limitTime--;
        refreshLimitTime();
        if (limitTime <= 0) {
            callBackFail();
        } else {
            ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/goods/checkOrder.html?uid=" + user.uid + "&order_id=" + liveRechargeCollectItem.orderId +
                    "&goods_type=" + liveRechargeCollectItem.goodsType, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    try {
                        // Any other status leaves the countdown running for the next tick.
                        if ("success".equals(result.getString("status"))) {
                            callBackSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void refreshLimitTime() {
        txtTime.setText("" + limitTime);
    }

    private void callBackSuccess() {
        // 停止轮询，避免重复到账
        handler.removeCallbacksAndMessages(null);
        orderQueryContainer.setVisibility(View.GONE);
        orderSuccContainer.setVisibility(View.VISIBLE);

        // Only goods type 2 credits coins and closes the screen; other types stay on the success
        // panel.
        if (liveRechargeCollectItem.goodsType == 2) {
            user.coin += liveRechargeCollectItem.liveCoin;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }

    private void callBackFail() {
        // Drops pending ticks, then shows the failure panel in place of the query panel.
        handler.removeCallbacksAndMessages(null);
        orderQueryContainer.setVisibility(View.GONE);
        orderFailContainer.setVisibility(View.VISIBLE);
    }
}
