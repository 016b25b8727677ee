/*
 * Coupon picker for an order amount. The amount arrives as the "fee" extra, or from saved state
 * after recreation, and is sent with the user's uid to fetch the coupons that can be used. The
 * list adapter gets mHandler. When the handler delivers a message with what 200 and the chosen
 * coupon in obj, the coupon is returned to the caller under "select" with OrderReadyPayActivity's
 * result code, and the screen closes. initHandler therefore has to run before the request, whose
 * callback hands the handler to the adapter.
 */
package com.solvara.diaoyu.activity.mall.sale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.order.OrderReadyPayActivity;
import com.solvara.diaoyu.collect.order.CouponUserCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.mall.SelectCouponAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectCouponActivity extends BaseActivity {

    private PullToRefreshListView mPullRefreshListView;

    private SelectCouponAdapter userCouponAdapter;

    private ArrayList<CouponUserCollectItem> userCouponList;

    private Handler mHandler;

    private User user;

    private float fee;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        this.setTitle("选择优惠券");

        user = Global.curr.getUser(true);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Defaults to 0 when the caller supplies no fee.
            fee = intent.getFloatExtra("fee", 0);
        } else {
            fee = savedInstanceState.getFloat("fee");
        }

        initHandler();
        initView();
        addEventListeners();

        loadUserCouponData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("fee", fee);
    }

    /**
     * Both save overloads store fee under the same key that initializationView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putFloat("fee", fee);
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Only code 200 is handled; any other what value is ignored.
                    case 200:
                        onSelectCoupon(msg);
                        break;
                }
            }
        };
    }

    private void onSelectCoupon(Message message) {
        // obj must be a CouponUserCollectItem, or this cast throws ClassCastException.
        CouponUserCollectItem selectCoupon = (CouponUserCollectItem) message.obj;

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putSerializable("select", selectCoupon);
        intent.putExtras(bundle);

        // Calling finish right after setResult hands this intent back to the activity that started
        // this one for a result.
        setResult(OrderReadyPayActivity.RESULT_CODE_SELECT_COUPON, intent);
        finish();
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
    }

    private void addEventListeners() {

    }

    private void loadUserCouponData() {
        // fee is concatenated as a float, so 25.5 becomes "25.5" and the default 0 becomes "0.0"
        // in the query.
        ServerHttp.getInstance().sendGet("https://www.fishing-shop.example/api/mall/canUseCoupon.html?uid=" + user.uid + "&fee=" + fee,
                new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        userCouponList = Parse.parseUserCouponList(result, "list");
                        initUserCouponView();
                    }
                });
    }

    private void initUserCouponView() {
        userCouponAdapter = new SelectCouponAdapter(getApplicationContext(), userCouponList, mHandler);
        mPullRefreshListView.setAdapter(userCouponAdapter);
    }

}
