/*
 * Shows one user's mall orders in a pull-to-refresh list, filtered by the status given to
 * setOrderStatus. lazyLoadData fetches the first list and builds the adapter. Pulling down
 * refetches page 1 and replaces the rows, and reaching the last row fetches the next page and
 * appends it. A broadcast receiver, registered for the view's lifetime, patches the status of a
 * changed order in place. All of these share orderList, which the adapter displays, and currPage,
 * which tracks the last page appended.
 */
package com.solvara.diaoyu.view.fragment.mall.order;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.broadcast.ChangeCallBackReceiver;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackResultListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.mall.OrderAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderFragment extends BaseFragment {

    private PullToRefreshListView mPullRefreshListView;
    private OrderAdapter orderAdapter;
    /**
     * Stays null until the first lazyLoadData response. Refresh and append mutate this same list
     * object, which is the one handed to the adapter in initOrderList.
     */
    private ArrayList<OrderCollectItem> orderList = null;
    private View layoutView;
    private User user;
    private int orderStatus;
    /**
     * Highest page number merged into orderList. Paging requests ask for currPage + 1, and a pull
     * refresh with rows sets it back to 1.
     */
    private int currPage = 1;
    private ChangeCallBackReceiver orderChangeReceiver;
    /**
     * True while a next-page request is in flight, so repeated last-item events send only one
     * request. It is cleared on both success and error.
     */
    private boolean isRefreshDoing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setViewReady();
        user = Global.curr.getUser(true);
        layoutView = inflater.inflate(R.layout.fragment_order, container, false);
        initView();
        addEventListeners();

        // The receiver's payload is an Intent whose extras hold the changed order under the key
        // order, and that order is forwarded to onOrderChangeListeners.
        orderChangeReceiver = new ChangeCallBackReceiver(new OnCallBackResultListener(){
            @Override
            public void callBack(Object obj) {
                Log.i("FishViewLoad","on change call ");
                Intent intent = (Intent)obj;
                OrderCollectItem orderCollectItem = (OrderCollectItem)intent.getExtras().get("order");
                onOrderChangeListeners(orderCollectItem);
            }
        });
        IntentFilter intentFilter=new IntentFilter("com.diaoyu365.com.order.change");
        // Registered against the activity each time a view is created and unregistered in
        // onDestroyView, so registrations stay one-to-one with views.
        activity.registerReceiver(orderChangeReceiver,intentFilter);

        return layoutView;
    }

    @Override
    public void onDestroyView() {
        activity.unregisterReceiver(orderChangeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView(){
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);
    }

    private void addEventListeners(){
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Always asks for page 1, with the same uid and status filter as the initial load.
                ServerHttp.getInstance().sendGet("https://mall.example/api/mall/orderList.html?uid=" + user.uid
                        + "&status=" + orderStatus + "&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ArrayList<OrderCollectItem> tmpOrders = Parse.parseOrderList(result,"list");
                        // Waits 1000 ms before hiding the refresh indicator and swapping in the
                        // results, so the indicator stays visible for a second after the response
                        // arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPullRefreshListView.onRefreshComplete();
                                refreshOrderList(tmpOrders);
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On failure only the indicator is hidden, and the current rows stay as
                        // they are.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(!isRefreshDoing){
                    isRefreshDoing = true;
                    // Example: with currPage 1 this requests page 2, and currPage becomes 2 only
                    // if that page returns rows.
                    ServerHttp.getInstance().sendGet("https://mall.example/api/mall/orderList.html?uid=" + user.uid
                            + "&status=" + orderStatus + "&pagenum=" + (currPage + 1), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            appendOrderList(Parse.parseOrderList(result,"list"));
                            isRefreshDoing = false;
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            isRefreshDoing = false;
                        }
                    });
                }
            }
        });
    }
    /**
     * Must be called before the first load, since every request reads orderStatus as its status
     * filter.
     */
    public void setOrderStatus(int status){
        orderStatus = status;
    }

    @Override
    protected void lazyLoadData() {
        // Unlike the refresh and paging requests, this one sends no page number.
        ServerHttp.getInstance().sendGet("https://mall.example/api/mall/orderList.html?uid=" + user.uid
                + "&status=" + orderStatus, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                orderList = Parse.parseOrderList(result,"list");
                initOrderList();
            }
        });
    }

    @Override
    protected void onResumeShow() {
        super.onResumeShow();
        // Builds a fresh adapter over the current orderList each time the fragment is shown again.
        initOrderList();
    }

    private void initOrderList(){
        orderAdapter = new OrderAdapter(orderList ,getActivity());
        mPullRefreshListView.setAdapter(orderAdapter);
    }

    private void refreshOrderList(ArrayList<OrderCollectItem> orders){
        // An empty result keeps the existing rows and currPage, so a refresh that returns nothing
        // does not blank the list.
        if(orders.size() > 0){
            orderList.clear();
            orderList.addAll(orders);
            orderAdapter.notifyDataSetChanged();
            currPage = 1;
        }
    }
    /**
     * Example: with currPage 2 and five returned orders, the orders go after the existing rows and
     * currPage becomes 3. An empty page changes nothing, so the next scroll asks for the same page
     * again.
     */
    private void appendOrderList(ArrayList<OrderCollectItem> orders){
        if(orders.size() > 0){
            orderList.addAll(orders);
            orderAdapter.notifyDataSetChanged();
            currPage += 1;
        }
    }

    private void onOrderChangeListeners(OrderCollectItem orderCollectItem){
        // Nothing has been loaded yet, so there is no row to update.
        if(orderList == null || orderAdapter == null){
            return;
        }
        // Only the status of the first row with a matching orderId is copied, and the broadcast
        // order's other fields are ignored.
        for (int i=0;i<orderList.size();i++){
            if(orderList.get(i).orderId == orderCollectItem.orderId){
                orderList.get(i).status = orderCollectItem.status;
                break;
            }
        }

        // Runs even when no row matched, which just redraws the unchanged list.
        orderAdapter.notifyDataSetChanged();
    }
}
