/*
 * Shows the signed-in user's cart from the mall cart endpoint and lets the user select items,
 * check out the selection or, in edit mode, delete it. Loaded items go both into cartItemList and
 * into Global.data.cartCollect, and the totals under the list are read from that global
 * collection. Loading, deleting and handler message 201 each send a cart.change broadcast, which
 * this activity also receives to refresh the totals. The adapter is built with mHalder, where
 * message 200 rechecks the select-all state.
 */
package com.solvara.diaoyu.activity.mall;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.order.OrderReadyPayActivity;
import com.solvara.diaoyu.broadcast.ChangeReceiver;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.mall.CartAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class CartActivity extends BaseActivity {

    private RadioButton btnSelectAll;
    private TextView btnAccount;
    private TextView btnHeaderEdit;

    private PullToRefreshListView mPullRefreshListView;

    private LoadFooter loadFooter;

    private User user;

    private TextView txtTotalCash;//合计
    private TextView txtDiscountCash;//运费
    private TextView txtTotalCashLabel;
    private TextView getTxtDiscountCashLabel;

    /**
     * Edit mode turns the account button into a delete button and hides the totals. It is toggled
     * by the header button and cleared after a successful delete.
     */
    private boolean isEditModel = false;
    /**
     * The select-all state is kept here because a RadioButton does not uncheck itself on click.
     * Each change is pushed to btnSelectAll with setChecked.
     */
    private boolean isChecked = false;

    private ArrayList<CartCollectItem> cartItemList;
    private CartAdapter cartAdapter;
    private ChangeReceiver cartChangeReceiver;

    private Handler mHalder;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_cart);

        user = Global.curr.getUser(true);

        cartItemList = new ArrayList<>();

        // Created before loadCartList starts, so it exists by the time initCartListView passes it
        // to the adapter.
        mHalder = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 200 re-reads the select-all state from the adapter and refreshes the
                    // totals. Message 201 sends the cart change broadcast, which reaches the
                    // receiver registered below.
                    case 200://检测选择全部状态
                        checkSelectAll();
                        break;
                    case 201://购物车被修改了
                        sendBroadcast(new Intent("com.diaoyu365.com.cart.change"));//触发购物车变化
                        break;
                }
            }
        };

        setTitle("购物车");
        initView();
        loadCartList();

        //监听购物车变化
        cartChangeReceiver = new ChangeReceiver(new OnCallBackListener() {
            @Override
            public void callBack() {
                //刷新显示的合计和运费
                refreshShowCash();
            }
        });
        // The receiver refreshes the totals on each cart.change broadcast, including those this
        // activity sends itself. It is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.diaoyu365.com.cart.change");
        registerReceiver(cartChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cartChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 comes from checkout. Any result other than RESULT_CANCELED reloads the cart
        // from the server.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1000:
                    loadCartList();
                    break;
            }
        }
    }

    private void initView() {
        btnAccount = (TextView) findViewById(R.id.btn_account);

        btnSelectAll = (RadioButton) findViewById(R.id.check_all);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);

        txtTotalCash = (TextView) findViewById(R.id.total_cash);
        txtDiscountCash = (TextView) findViewById(R.id.discount_cash);

        btnHeaderEdit = (TextView) findViewById(R.id.header_edit);

        txtTotalCashLabel = (TextView) findViewById(R.id.total_cash_label);
        getTxtDiscountCashLabel = (TextView) findViewById(R.id.discount_cash_label);

        loadFooter = new LoadFooter(getApplicationContext());
        mPullRefreshListView.getRefreshableView().addFooterView(loadFooter);

        // The same button checks out in normal mode and deletes the selection in edit mode.
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditModel) {
                    //删除操作
                    deleteCart();
                } else {
                    //创建订单
                    openCreatOrder();
                }

            }
        });

        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first load finishes there is no adapter, so the click only restores
                // the previous checked state.
                if (cartAdapter == null) {
                    btnSelectAll.setChecked(isChecked);
                    return;
                }
                isChecked = !isChecked;
                selectAllClick(isChecked);
                btnSelectAll.setChecked(isChecked);
            }
        });

        btnHeaderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the mode, and the button labels and total visibility are switched
                // to match.
                isEditModel = !isEditModel;

                if (isEditModel) {
                    //显示编辑菜单
                    showEditModel();
                } else {
                    //显示正常状态
                    showNormalModel();
                }
            }
        });
    }

    //确定订单
    private void openCreatOrder() {

        // Selected cart ids are joined with a pipe, so ids 12 and 15 give 12|15. An empty result
        // means nothing is selected and shows a toast instead of opening the order screen.
        String selectCart = "";
        for (int i = 0; i < cartItemList.size(); i++) {
            CartCollectItem cartCollectItem = cartItemList.get(i);
            if (cartCollectItem.selected) {
                if (selectCart.equals("")) {
                    selectCart = "" + cartCollectItem.cartId;
                } else {
                    selectCart += "|" + cartCollectItem.cartId;
                }
            }
        }
        if (selectCart.equals("")) {
            Toast.makeText(getApplicationContext(), "请选择要结算的产品", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), OrderReadyPayActivity.class);
            intent.putExtra("from_cart", 1);//取购物车列表
            // Request code 1000 makes onActivityResult reload the cart when the order screen
            // returns without cancelling.
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * 点击全选
     *
     * @param isCheck 切换状态
     */
    private void selectAllClick(boolean isCheck) {
        /**全选处理方式*/
        if (isCheck) {//全选
            selectAll();
        } else {//全不选
            unSelectAll();
        }
        //刷新显示的合计和运费
        refreshShowCash();
    }

    /**
     * 检测选择全部状态
     */
    private void checkSelectAll() {
        // Runs on handler message 200. The adapter decides whether every item is selected.
        isChecked = cartAdapter.checkSelectAll();
        btnSelectAll.setChecked(isChecked);
        //刷新显示的合计和运费
        refreshShowCash();
    }

    /**
     * 选择全部
     */
    private void selectAll() {
        cartAdapter.toggleSelect(true);
    }

    /**
     * 全部不选
     */
    private void unSelectAll() {
        cartAdapter.toggleSelect(false);
    }

    /**
     * 刷新显示的合计和运费
     */
    private void refreshShowCash() {
        // The totals come from Global.data.cartCollect, not from cartItemList, so they show what
        // that collection holds.
        txtTotalCash.setText("¥ " + Global.data.cartCollect.getTotalCash());
        txtDiscountCash.setText("" + Global.data.cartCollect.getDiscountCash());
    }

    /**
     * 加载购物车数据
     */
    private void loadCartList() {
        // Each success replaces cartItemList with a freshly parsed list and rebuilds the adapter
        // around it. It then broadcasts the change so the totals refresh.
        ServerHttp.getInstance().sendGet("https://api.angler.example/api/mall/cart.html?uid=" + user.uid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                //购物车列表
                cartItemList = Parse.parseCartList(result, "list");

                //设置购物车数据
                Global.data.cartCollect.setCart(cartItemList);

                //显示购物车
                initCartListView();

                dispatchCartChange();
            }
        });
    }

    /**
     * 购物车变化
     * 触发一下广播
     */
    private void dispatchCartChange() {
        sendBroadcast(new Intent("com.diaoyu365.com.cart.change"));
    }

    /**
     * 显示购物车列表
     */
    private void initCartListView() {
        cartAdapter = new CartAdapter(cartItemList, getApplicationContext(), mHalder);
        mPullRefreshListView.setAdapter(cartAdapter);

        // An empty cart shows the empty-cart picture and text in the footer.
        if (cartItemList.size() < 1) {
            loadFooter.setDataEmpty(getResources().getDrawable(R.drawable.icon_cart_blank), "购物车空空如也~");
        }
    }

    private void showEditModel() {
        btnHeaderEdit.setText("取消");

        btnAccount.setText("删除");

        // INVISIBLE rather than GONE keeps the space of the totals and their labels while editing.
        txtTotalCash.setVisibility(View.INVISIBLE);
        txtTotalCashLabel.setVisibility(View.INVISIBLE);

        txtDiscountCash.setVisibility(View.INVISIBLE);
        getTxtDiscountCashLabel.setVisibility(View.INVISIBLE);
    }

    private void showNormalModel() {
        btnHeaderEdit.setText("编辑");

        btnAccount.setText("结算");

        txtTotalCash.setVisibility(View.VISIBLE);
        txtTotalCashLabel.setVisibility(View.VISIBLE);

        txtDiscountCash.setVisibility(View.VISIBLE);
        getTxtDiscountCashLabel.setVisibility(View.VISIBLE);
    }

    /**
     * 删除购物车
     */
    private void deleteCart() {
        // Delete joins detailId, not the cartId that checkout uses, with a pipe into the pd_id
        // parameter. For example, details 7 and 9 give 7|9.
        String selectCart = "";
        // Holds the same objects taken from cartItemList, so removeAll can drop them once the
        // server confirms the delete.
        final ArrayList<CartCollectItem> selectCartList = new ArrayList<>();
        for (int i = 0; i < cartItemList.size(); i++) {
            CartCollectItem cartCollectItem = cartItemList.get(i);
            if (cartCollectItem.selected) {
                if (selectCart.equals("")) {
                    selectCart = "" + cartCollectItem.detailId;
                } else {
                    selectCart += "|" + cartCollectItem.detailId;
                }

                selectCartList.add(cartCollectItem);
            }
        }
        if (selectCart.equals("")) {
            Toast.makeText(getApplicationContext(), "您未选择产品", Toast.LENGTH_SHORT).show();
        } else {
            ServerHttp.getInstance().sendGet("https://api.angler.example/api/mall/delCart.html?uid=" + user.uid + "&pd_id=" + selectCart, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    try {
                        // A retisok value of 1 means the delete succeeded. Only then are the items
                        // removed locally and edit mode left.
                        int code = result.getInt("retisok");
                        result.getString("message");
                        if (code == 1) {//删除成功
                            //从购物车列表中移除选择的
                            cartItemList.removeAll(selectCartList);
                            cartAdapter.notifyDataSetChanged();
                            cartAdapter.refreshSelect();

                            isEditModel = false;
                            showNormalModel();
                        }

                        // The broadcast goes out whatever retisok was, so the totals refresh
                        // either way. A JSON error skips it.
                        sendBroadcast(new Intent("com.diaoyu365.com.cart.change"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
