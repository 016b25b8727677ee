/*
 * Coupon-center screen: it requests the coupon list for the current user's uid, parses the
 * response's "list" array and binds it to a pull-to-refresh list. A separate button opens the
 * user's own coupons in UserCouponActivity. Views are looked up before listeners are attached, and
 * the request is sent last, since its callback needs the list view.
 */
package com.solvara.diaoyu.activity.mall.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CouponCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.mall.CouponAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class CouponActivity extends BaseActivity {

    private PullToRefreshListView mPullRefreshListView;

    private CouponAdapter couponAdapter;

    private ArrayList<CouponCollectItem> couponList;

    private View btnMyCoupon;

    private User user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // The user must be available here, since loadCouponCenterData concatenates user.uid into
        // the URL.
        user = Global.curr.getUser(true);

        initView();
        addEventListeners();
        loadCouponCenterData();
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        btnMyCoupon = (View) findViewById(R.id.my_coupon);
    }

    private void addEventListeners() {
        btnMyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts UserCouponActivity without extras; it looks up the user itself.
                Intent intent = new Intent(CouponActivity.this, UserCouponActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadCouponCenterData() {
        ServerHttp.getInstance().sendGet("https://www.fishing-shop.example/api/mall/coupon.html?uid=" + user.uid,
                new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        couponList = Parse.parseCouponConfigList(result, "list");
                        initCouponListView();
                    }
                });
    }

    private void initCouponListView() {
        // Built with the activity as context, and recreated with the new list on each successful
        // response.
        couponAdapter = new CouponAdapter(this,couponList);
        mPullRefreshListView.setAdapter(couponAdapter);
    }

}
