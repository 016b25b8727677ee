/*
 * Lists the current user's coupons with a single GET that carries the user's uid. The response's
 * "list" array is parsed into coupon items and shown through a new adapter on the pull-to-refresh
 * list. The list view has to be found in initView before the request callback sets its adapter.
 */
package com.solvara.diaoyu.activity.mall.sale;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CouponUserCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.mall.UserCouponAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserCouponActivity extends BaseActivity {

    private PullToRefreshListView mPullRefreshListView;

    private UserCouponAdapter userCouponAdapter;

    private ArrayList<CouponUserCollectItem> userCouponList;

    private User user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_coupon_user);
        this.setTitle("我的优惠券");

        // user.uid is read when the request URL is built, so the user must be set before
        // loadUserCouponData.
        user = Global.curr.getUser(true);

        initView();
        addEventListeners();

        loadUserCouponData();
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
    }

    private void addEventListeners() {

    }

    private void loadUserCouponData() {
        ServerHttp.getInstance().sendGet("https://www.fishing-shop.example/api/mall/userCoupon.html?uid=" + user.uid,
                new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        // Uses the same parser as the coupon picker, so both screens share the
                        // item type.
                        userCouponList = Parse.parseUserCouponList(result, "list");
                        initUserCouponView();
                    }
                });
    }

    private void initUserCouponView() {
        // Unlike the picker's adapter, this one receives no Handler.
        userCouponAdapter = new UserCouponAdapter(getApplicationContext(), userCouponList);
        mPullRefreshListView.setAdapter(userCouponAdapter);
    }
}
