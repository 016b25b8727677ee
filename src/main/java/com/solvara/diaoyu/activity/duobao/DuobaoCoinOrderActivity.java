/*
 * Coin-paid order confirmation screen for one duobao item. It takes the user and the item from
 * saved state, or on a fresh start from the intent extras plus the global current user, and fills
 * the item panel. It then fetches the user's addresses over HTTP and shows either the first one or
 * an add-address button; picking another address goes through a child screen with request code
 * 1000. The pay button posts a createOrder request, and both callbacks clear orderPending and
 * re-enable the button. A non-zero retisok leads to paySuccess, which lowers the local coin
 * balance and opens the detail screen.
 */
package com.solvara.diaoyu.activity.duobao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.UserAddressActivity;
import com.solvara.diaoyu.activity.user.UserAddressAddActivity;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserAddressCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DuobaoCoinOrderActivity extends BaseActivity {

    private TextView txtNickname;
    private TextView txtMobile;
    private TextView txtAddress;

    private ImageView imgDuobao;
    private TextView txtDuobaoTitle;
    private TextView txtDuobaoIndex;
    private TextView txtDuobaoCash;
    private View btnCashPay;

    private CheckBox rbDuobaoRule;
    private View btnAddAddress;
    private View userAddressContainer;
    private TextView txtTotalCoin;

    private IWXAPI api;
    private User user;
    private int payType = 1;
    /**
     * Set when an order request is sent and cleared by either server callback; refreshCanCommit
     * reads it so that ticking the rule box cannot re-enable the button while a request is out.
     */
    private boolean orderPending = false;
    /**
     * Null until the address request succeeds, then filled from the response's "list" array by the
     * loadUserAddress callback.
     */
    private ArrayList<UserAddressCollectItem> userAddressList;
    /**
     * The address shown on screen and the one whose full text is sent with the order; it comes
     * from the first list entry or from a child screen's result.
     */
    private UserAddressCollectItem selectUserAddress;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private DuobaoCollectItem duobaoCollectItem;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_duobao_order_coin);
        // A restored state takes both objects from the bundle written by onSaveInstanceState; a
        // fresh start takes the item from the intent extras under "duobao" and the user from the
        // global current user.
        if(savedInstanceState != null){
            user = (User) savedInstanceState.get("user");
            duobaoCollectItem = (DuobaoCollectItem) savedInstanceState.get("duobao");
        }else{
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            user = Global.curr.getUser(true);
            duobaoCollectItem = (DuobaoCollectItem) bundle.get("duobao");
        }

        setTitle("确认订单");
        initView();
        // The address request is asynchronous, so showDuobaoDetail runs before it returns; the
        // address views are filled later, in its callback.
        loadUserAddress();
        showDuobaoDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        btnAddAddress = findViewById(R.id.btnAddAddress);
        userAddressContainer = findViewById(R.id.address_container);
        txtNickname = (TextView) findViewById(R.id.nickname);
        txtMobile = (TextView) findViewById(R.id.user_mobile);
        txtAddress = (TextView) findViewById(R.id.user_address);

        imgDuobao = (ImageView) findViewById(R.id.duobao_image);
        txtDuobaoTitle = (TextView) findViewById(R.id.title);
        txtDuobaoIndex = (TextView) findViewById(R.id.duobao_index);
        txtDuobaoCash = (TextView) findViewById(R.id.cash);
        btnCashPay = findViewById(R.id.cash_pay);
        rbDuobaoRule = (CheckBox) findViewById(R.id.duobao_rule);
        txtTotalCoin = (TextView) findViewById(R.id.total_coin);

        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no saved addresses the add screen opens with "add" set to 1, otherwise the
                // address list opens; both use request code 1000, which onActivityResult handles.
                if(userAddressList.size() < 1){
                    Intent intent = new Intent(getApplicationContext(), UserAddressAddActivity.class);
                    intent.putExtra("add", 1);
                    startActivityForResult(intent, 1000);
                }else{
                    Intent intent = new Intent(getApplicationContext(), UserAddressActivity.class);
                    startActivityForResult(intent, 1000);
                }
            }
        });
        userAddressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserAddressActivity.class);
                startActivityForResult(intent, 1000);
            }
        });
        btnCashPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the displayed address text rather than selectUserAddress, so an
                // order is blocked until some address has been shown.
                if(txtAddress.getText().toString().equals("")){
                    Toast.makeText(DuobaoCoinOrderActivity.this.getApplicationContext(), "收货地址为空", Toast.LENGTH_SHORT).show();
                }else{
                    // Disabling the button before sending keeps a second tap from sending a
                    // duplicate order while this one is in flight.
                    orderPending = true;
                    btnCashPay.setEnabled(false);
                    sendCreateOrder();
                }
            }
        });

        findViewById(R.id.btn_duobao_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openSpecialUrl(DuobaoCoinOrderActivity.this, UrlUtil.cashDuobaoRule());
            }
        });

        rbDuobaoRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClick = rbDuobaoRule.isChecked();
                rbDuobaoRule.setSelected(!isClick);
                refreshCanCommit();
            }
        });
    }

    /**
     * The pay button is enabled and coloured only while the rule box is checked. This also
     * overrides any enabled state set elsewhere, except that it stays disabled while an order is pending.
     */
    private void refreshCanCommit(){
        boolean isClick = rbDuobaoRule.isChecked();
        if(isClick){
            btnCashPay.setEnabled(!orderPending);
            btnCashPay.setBackgroundResource(R.color.color_duobao);
            rbDuobaoRule.setBackgroundResource(R.drawable.icon_treasure_selected);
        }else{
            btnCashPay.setEnabled(false);
            btnCashPay.setBackgroundResource(R.color.btn_color_gray);
            rbDuobaoRule.setBackgroundResource(R.drawable.icon_check);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel is read as a chosen address under "select_address" in the
        // returned extras, replacing the current selection and switching to the address panel.
        if(resultCode != Activity.RESULT_CANCELED) {
            selectUserAddress = (UserAddressCollectItem) data.getExtras().get("select_address");
            showSelectAddress();
        }
    }

    private void showDuobaoDetail(){
        Glide.with(this).load(duobaoCollectItem.firstPic).into(imgDuobao);
        txtDuobaoTitle.setText(duobaoCollectItem.title);
        txtDuobaoIndex.setText(duobaoCollectItem.index);
        txtDuobaoCash.setText(duobaoCollectItem.getFee() + "金币");
        // Shows the balance held in the in-memory User, which paySuccess later lowers.
        txtTotalCoin.setText(user.coin);
    }

    private void loadUserAddress(){
        ServerHttp.getInstance().sendGet("https://www.app-server.example/api/user/address.html?uid=" + user.uid, new ServerCallback(){
            @Override
            public void success(JSONObject result) {
                super.success(result);
                hideLoading();
                userAddressList = Parse.parseUserAddress(result, "list");
                checkShowUserAddress();
            }
        });
    }

    private void checkShowUserAddress(){
        // The first address in the server list becomes the default selection; an empty list shows
        // the add-address button instead.
        if(userAddressList.size() > 0){
            selectUserAddress = userAddressList.get(0);
            showSelectAddress();
        }else{
            showAddAddress();
        }
    }

    private void showAddAddress(){
        btnAddAddress.setVisibility(View.VISIBLE);
        userAddressContainer.setVisibility(View.GONE);
    }

    private void showSelectAddress(){
        btnAddAddress.setVisibility(View.GONE);
        userAddressContainer.setVisibility(View.VISIBLE);
        txtNickname.setText(selectUserAddress.nickname);
        txtMobile.setText(selectUserAddress.mobile);
        txtAddress.setText(selectUserAddress.getSimpleAddress());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the item and the user are saved; the address list and selection are fetched again
        // by loadUserAddress after a restore.
        outState.putSerializable("duobao", duobaoCollectItem);
        outState.putSerializable("user", user);
    }

    private void sendCreateOrder(){
        HashMap<String, String> para = new HashMap<>();
        para.put("uid", user.uid + "");
        para.put("type", "");
        para.put("pid", duobaoCollectItem.duobaoId + "");
        para.put("num", duobaoCollectItem.selectNum + "");
        para.put("goods_type", "2");
        // The order carries the full address form, while showSelectAddress displays the simple
        // form of the same item.
        para.put("address", selectUserAddress.getFullAddress());

        ServerHttp.getInstance().sendPost("https://www.app-server.example/api/goods/createOrder.html", para, new ServerCallback(){
            @Override
            public void success(JSONObject result) {
                super.success(result);
                // Both callbacks clear the pending flag and re-enable the button, so a refused or
                // failed order can be tried again.
                orderPending = false;
                btnCashPay.setEnabled(true);
                try {
                    // A retisok of 0 shows the server's msg; any other value counts as success. A
                    // missing key throws JSONException, which is only printed.
                    if(result.getInt("retisok") == 0){
                        Toast.makeText(DuobaoCoinOrderActivity.this.getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else{
                        paySuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(VolleyError volleyError) {
                orderPending = false;
                btnCashPay.setEnabled(true);
            }
        });
    }

    private void paySuccess(){
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        // The balance is kept as a string, so it is parsed, reduced and written back; for example
        // coin "500" with a total fee of 120 becomes "380". No request is made here.
        int userCoin = Integer.parseInt(user.coin);
        userCoin -= duobaoCollectItem.getTotalFee();
        user.coin = userCoin + "";

        Intent intent = new Intent(this, DuobaoDetailActivity.class);
        // With CLEAR_TOP, an existing detail screen lower in the task comes back with the screens
        // above it removed, and finish() drops this order screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("duobao_id", duobaoCollectItem.duobaoId);
        startActivity(intent);
        finish();
    }
}
