/*
 * Confirms a shop order and starts its payment. The goods come either from the global cart, in
 * which case an order must be created on the server first, or from intent extras that carry an
 * existing order. On recreation, both come back from saved state. Once the user's addresses load,
 * the screen totals the selected items, lists them, picks the first address and asks which coupons
 * fit that total. Address and coupon choices return through onActivityResult. The pay panel then
 * creates the order if needed and hands a parameter map to Payment, and success or cancel on the
 * cart path both end on OrderDetailActivity.
 */
package com.solvara.diaoyu.activity.mall.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.sale.SelectCouponActivity;
import com.solvara.diaoyu.activity.user.UserAddressActivity;
import com.solvara.diaoyu.activity.user.UserAddressAddActivity;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.collect.order.CouponUserCollectItem;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserAddressCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.cusinterface.OnPaymentCallBack;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.Payment;
import com.solvara.diaoyu.util.PaymentType;
import com.solvara.diaoyu.view.dialog.PayProgressDialog;
import com.solvara.diaoyu.view.item.mall.order.OrderCartItemView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the pay panel and the coupon row, while initView gives every
 * other clickable view its own anonymous listener.
 */
public class OrderReadyPayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Used as the request code for both address screens and also as the result code preset in
     * initializationView.
     */
    public static final int RESULT_CODE_SELECT_ADDRESS = 1000;
    public static final int RESULT_CODE_SELECT_COUPON = 2001;

    private LinearLayout orderContainer;
    private View btnAddAddress;
    private View userAddressContainer;
    private TextView txtNickname,txtMobile,txtAddress;

    private RadioButton rbPaytypeAlipay;
    private RadioButton rbPaytypeWeixin;

    private TextView btnCashPay;
    private TextView txtTotalCash;
    private TextView txtDiscountCash;


    /**
     * Holds the items shown and paid for; every loop below skips entries whose selected flag is
     * false.
     */
    private ArrayList<CartCollectItem> cartArrList;
    private User user;
    /**
     * On the cart path this starts empty and gets its orderId only after createGoodOrder answers,
     * while on the other path it arrives ready and is paid as-is.
     */
    private OrderCollectItem orderCollectItem = null;
    /**
     * Filled once by initTotalPrice and never reset, so the sums stay correct only because
     * loadUserAddress, the only caller, runs once per creation.
     */
    private float totalCash = 0, discountCash = 0;
    private ArrayList<UserAddressCollectItem> userAddressList;
    /**
     * Stays null until the address list has an entry or the user picks one, and sendCreaterOrder
     * stops with a toast while it is null.
     */
    private UserAddressCollectItem selectUserAddress;
    private ArrayList<CouponUserCollectItem> userCouponList;
    /**
     * In this class the chosen coupon only affects the coupon text and the displayed totals.
     */
    private CouponUserCollectItem selectUserCoupon;

    private View btnCouponSelect;
    private TextView txtCouponSelect;
    private TextView txtOrderCash;

    private View paytypeAlipayView;
    private View paytypeWxView;
    private LinearLayout btnPayment;

    private Payment payment;
    /**
     * A value of 1 means the order is created from the cart before paying and 0 means an existing
     * order is paid directly; onClick and the cancel callback both branch on it.
     */
    private int fromCart = 1;

    private CheckBox rbPayCombinCash;
    private TextView txtUserCash;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_order_ready_pay);

        initView();
        addEventListeners();

        // Read before any request because its uid goes into the address, coupon, create and pay
        // calls.
        user = Global.curr.getUser(true);
        payment = new Payment(this);

        // A fresh start picks its source from the from_cart extra, while a recreation restores
        // list, order and flag from the bundle written in onSaveInstanceState.
        if(savedInstanceState == null){
            Intent intent = getIntent();
            if(intent.getIntExtra("from_cart",0)==1){
                fromCart = 1;
                orderCollectItem = new OrderCollectItem();
                cartArrList = Global.data.cartCollect.getCarts();
            }
            else {
                fromCart = 0;
                //获取bundle
                Bundle bundle = intent.getExtras();
                // The non-cart caller has to supply both list and order as serializable extras.
                cartArrList = (ArrayList<CartCollectItem>) bundle.get("list");
                orderCollectItem = (OrderCollectItem) bundle.get("order");
            }
        }
        else {
            cartArrList = (ArrayList<CartCollectItem>) savedInstanceState.get("list");
            orderCollectItem = (OrderCollectItem) savedInstanceState.get("order");
            // When the key is absent this falls back to the cart path.
            fromCart = savedInstanceState.getInt("from_cart", 1);
        }


        setTitle("确认订单");
        setBackClick();

        // Totals, item rows, address and coupons are all filled from this request's success
        // callback, so none of them appear until it answers.
        loadUserAddress();

        // Presets the result so the caller receives RESULT_CODE_SELECT_ADDRESS with an empty
        // intent unless something sets it again later.
        setResult(RESULT_CODE_SELECT_ADDRESS,new Intent());

    }

    @Override
    protected void onDestroy() {
        // Releases the payment helper before the base class finishes destruction.
        payment.destroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list",cartArrList);
        outState.putSerializable("order",orderCollectItem);
        // Only this overload stores from_cart; initializationView defaults it to 1 when it is
        // missing.
        outState.putInt("from_cart",fromCart);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putSerializable("list",cartArrList);
        outState.putSerializable("order",orderCollectItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than cancel reads the returned intent's extras, so the address screens
        // must return select_address and the coupon screen must return select.
        if(resultCode!=RESULT_CANCELED) {
            Bundle bundle = data.getExtras();

            switch (requestCode) {
                case RESULT_CODE_SELECT_ADDRESS:
                    selectUserAddress = (UserAddressCollectItem) bundle.get("select_address");
                    showSelectAddress();
                    break;
                // The coupon text updates first, and then the totals are shifted by the coupon's
                // discount.
                case RESULT_CODE_SELECT_COUPON:
                    selectUserCoupon = (CouponUserCollectItem) bundle.getSerializable("select");
                    refreshCouponStatus();
                    refreshPrice();
                    break;
            }
        }
    }

    private void initView(){
        orderContainer = (LinearLayout) findViewById(R.id.container);
        btnAddAddress = findViewById(R.id.btnAddAddress);
        userAddressContainer = findViewById(R.id.address_container);

        txtNickname = (TextView) findViewById(R.id.nickname);
        txtMobile = (TextView) findViewById(R.id.user_mobile);
        txtAddress = (TextView) findViewById(R.id.user_address);

        rbPaytypeAlipay = (RadioButton) findViewById(R.id.paytype_alipay);
        rbPaytypeWeixin = (RadioButton) findViewById(R.id.paytype_wx);

        btnCashPay = (TextView) findViewById(R.id.cash_pay);
        txtTotalCash =(TextView) findViewById(R.id.total_cash);
        txtDiscountCash =(TextView) findViewById(R.id.discount_cash);

        btnCouponSelect = findViewById(R.id.coupon_container);
        txtCouponSelect = (TextView) findViewById(R.id.coupon_select);

        txtOrderCash = (TextView) findViewById(R.id.order_total_cash);

        paytypeAlipayView = findViewById(R.id.paytype_alipay_ll);
        paytypeWxView = findViewById(R.id.paytype_wx_ll);

        btnPayment = (LinearLayout) findViewById(R.id.cash_pay_pannel);

        txtUserCash =  (TextView) findViewById(R.id.cash);
        rbPayCombinCash = (CheckBox) findViewById(R.id.paytype_combine);

        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userAddressList is assigned only in loadUserAddress's callback. showAddAddress
                // makes this button visible when that list comes back empty, so the first tap
                // normally goes to the add screen with add=1.
                if(userAddressList.size()<1) {//没地址，就创建地址
                    Intent intent = new Intent(getApplicationContext(), UserAddressAddActivity.class);
                    intent.putExtra("add", 1);
                    startActivityForResult(intent, RESULT_CODE_SELECT_ADDRESS);
                }
                else {//有地址，就去地址列表
                    Intent intent = new Intent(getApplicationContext(), UserAddressActivity.class);
                    startActivityForResult(intent, RESULT_CODE_SELECT_ADDRESS);
                }
            }
        });

        userAddressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),UserAddressActivity.class);
                startActivityForResult(intent,RESULT_CODE_SELECT_ADDRESS);
            }
        });

        // Tapping anywhere on the row flips the combine checkbox, and its state becomes use_comb=1
        // or 0 in both the create and pay requests.
        findViewById(R.id.paytype_combine_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClick = rbPayCombinCash.isChecked();
                isClick = isClick?false:true;
                rbPayCombinCash.setChecked(isClick);
            }
        });
        //支付方式
        paytypeAlipayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exclusivity is kept by hand, since selecting either row always checks its own
                // button and clears the other one.
                if(!rbPaytypeAlipay.isChecked()){
                    rbPaytypeAlipay.setChecked(true);
                }
                rbPaytypeWeixin.setChecked(false);
                Log.i("FishViewLoad", "alipay click");
            }
        });
        paytypeWxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!rbPaytypeWeixin.isChecked()){
                    rbPaytypeWeixin.setChecked(true);
                }
                rbPaytypeAlipay.setChecked(false);
                Log.i("FishViewLoad", "weixin click");
            }
        });

    }

    private void addEventListeners(){
        btnPayment.setOnClickListener(this);
        btnCouponSelect.setOnClickListener(this);
    }

    /**
     * Sums only selected items. For example, sellPrice 8.5, oriPrice 10 and num 2 add 17 to
     * totalCash and 3 to discountCash.
     */
    private void initTotalPrice(){
        for(int i=0;i<cartArrList.size();i++){
            CartCollectItem cartCollectItem = cartArrList.get(i);
            if(cartCollectItem.selected) {
                totalCash += cartCollectItem.sellPrice*cartCollectItem.num;
                discountCash += (cartCollectItem.oriPrice-cartCollectItem.sellPrice) * cartCollectItem.num;
            }
        }

        // Both the total and the order total start from the same pre-coupon sum, and later only
        // refreshPrice rewrites txtTotalCash.
        txtTotalCash.setText(" ¥" + totalCash);
        txtDiscountCash.setText(" " + discountCash);
        txtOrderCash.setText(" ¥" + totalCash);

        txtUserCash.setText("¥"+user.cash);

    }

    /**
     * Without a coupon this does nothing. With totalCash 17, discountCash 3 and discountFee 5, it
     * shows " ¥12.0" and " 8.0", while totalCash itself stays 17.
     */
    private void refreshPrice(){
        if(selectUserCoupon!=null){
            txtTotalCash.setText(" ¥" + (totalCash- selectUserCoupon.discountFee));
            txtDiscountCash.setText(" " + (discountCash+selectUserCoupon.discountFee));
        }
    }

    private void showOrderList(){

        // Adds one OrderCartItemView per selected item, using the same selected filter as the
        // totals and the cart id string.
        for(int i=0;i<cartArrList.size();i++){
            CartCollectItem cartCollectItem = cartArrList.get(i);
            if(cartCollectItem.selected){
                OrderCartItemView orderItemView = new OrderCartItemView(getApplicationContext());
                orderItemView.setCartItem(cartCollectItem);
                orderContainer.addView(orderItemView);
            }
        }
    }

    private void loadUserAddress(){
        ServerHttp.getInstance().sendGet("https://www.fishing-shop.example/api/user/address.html?uid="+user.uid,
                new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        // The steps below must run in this order, because loadUserCoupon sends
                        // totalCash as fee and so needs initTotalPrice to have filled it first.
                        userAddressList = Parse.parseUserAddress(result,"list");

                        initTotalPrice();
                        showOrderList();//显示订单列表
                        checkShowUserAddress();
                        loadUserCoupon();
                    }
                });
    }

    private void checkShowUserAddress() {
        // Defaults the order to the first address in the list, which the user can replace through
        // the address screen.
        if (userAddressList.size() > 0) {
            selectUserAddress = userAddressList.get(0);
            showSelectAddress();
        } else {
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

    private void loadUserCoupon() {
        // Sends the pre-coupon totalCash as fee, so the server lists coupons usable for that
        // amount.
        ServerHttp.getInstance().sendGet("https://www.fishing-shop.example/api/mall/canUseCoupon.html?uid=" + user.uid + "&fee=" + totalCash,
                new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        userCouponList = Parse.parseUserCouponList(result, "list");
                        refreshCouponStatus();
                    }
                });
    }

    /**
     * A chosen coupon's name takes precedence. Otherwise the count of usable coupons is shown, for
     * example 3 gives "3张优惠可用", and the fallback reads userCouponList, so it relies on
     * loadUserCoupon having answered.
     */
    private void refreshCouponStatus(){
        if(selectUserCoupon!=null) {
            txtCouponSelect.setText(selectUserCoupon.name);
        }
        else  if(userCouponList.size()>0){
            txtCouponSelect.setText(userCouponList.size() + "张优惠可用");
        }
        else{
            txtCouponSelect.setText("无优惠可用");
        }
    }

    private void showSelectCoupon() {
        Intent intent = new Intent(this,SelectCouponActivity.class);
        // Passes the float pre-coupon total under the key fee.
        intent.putExtra("fee",totalCash);
        startActivityForResult(intent,RESULT_CODE_SELECT_COUPON);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.coupon_container:
                showSelectCoupon();
                break;
            case R.id.cash_pay_pannel:
                // Changes the button label before either path runs.
                btnCashPay.setText("处付中");

                //不是从购物车过来的，直接调用支付
                if(fromCart==0) {
                    sendPayOrderDialog();
                }
                //从购物车中过来，需要先创建订单
                else {
                    sendCreaterOrder();
                }
                break;
        }

    }

    /**
     * Joins the ids of the selected items with "|". For example, selected ids 12 and 34 give
     * "12|34", and no selected items give an empty string.
     */
    private String getPayCartStr(){
        String cartStr = "",temp;

        for(int i=0;i<cartArrList.size();i++){
            CartCollectItem cartItem = cartArrList.get(i);
            if(cartItem.selected){
                temp = cartItem.cartId+"";

                if(cartStr.equals("")){
                    cartStr = temp;
                }
                else{
                    cartStr += "|"+temp;
                }
            }
        }

        return  cartStr;
    }

    /**
     * Creates the server order from the selected cart items and the chosen address, then starts
     * payment for the new order id.
     */
    private void sendCreaterOrder(){

        // Returns early without disabling anything, so the user can add an address and tap again.
        if(selectUserAddress == null){
            Toast.makeText(getApplicationContext(),"请先添加收货地址",Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled until order creation or payment fails, or payment is cancelled; a successful
        // payment leaves the screen instead.
        btnCashPay.setEnabled(false);
        btnPayment.setEnabled(false);

        int combine = 0;
        if(rbPayCombinCash.isChecked()){
            combine = 1;
        }

        // de_ids carries the pipe-joined cart ids, address carries the chosen address id, and
        // use_comb mirrors the checkbox.
        String paraUrl = "https://www.fishing-shop.example/api/goods/createGoodOrder.html?uid="+user.uid+"&de_ids="+getPayCartStr()+"&address="+ selectUserAddress.id+"&use_comb="+combine;

        ServerHttp.getInstance().sendGet(paraUrl,
                new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        try{
                            // A retisok of 0 means the server refused, so the buttons are
                            // re-enabled and its message is toasted; any other value is treated as
                            // a created order.
                            int code = result.getInt("retisok");
                            String message = result.getString("message");

                            if(code==0){
                                btnCashPay.setEnabled(true);
                                btnPayment.setEnabled(true);
                                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                            }
                            else{
                                // The id must be stored before sendPayOrderDialog, which sends it
                                // as pid.
                                orderCollectItem.orderId = result.getInt("order_id");
                                sendPayOrderDialog();

                                // Sends the broadcast only after a successful create, once payment
                                // has already been started.
                                Intent intent = new Intent("com.diaoyu365.com.cart.change");
                                sendBroadcast(intent);
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            btnCashPay.setEnabled(true);
                            btnPayment.setEnabled(true);
                        }
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        btnCashPay.setEnabled(true);
                        btnPayment.setEnabled(true);
                    }
                });
    }

    /**
     * Builds the payment parameters from the current order id and checkbox, then calls Payment
     * through the channel the user selected.
     */
    private void sendPayOrderDialog() {
        int useCombine = 0;
        if(rbPayCombinCash.isChecked()){
            useCombine = 1;
        }

        HashMap<String, String> para = new HashMap<>();
        para.put("uid", "" + user.uid);
        // getStrPaytype also sets payType, and the branch at the end reads that field, so this
        // call has to happen first.
        para.put("type", "" + getStrPaytype());

        // On the direct path pid is the id passed in with the order, and on the cart path it is
        // the id just returned by createGoodOrder.
        para.put("pid", orderCollectItem.orderId + "");
        para.put("num", "1");
        para.put("goods_type", "20");

        para.put("use_comb", ""+useCombine);

        OnPaymentCallBack callBack = new OnPaymentCallBack() {
            @Override
            public void onSuccess(String msg) {
                // On success the buttons stay disabled, because paySuccess finishes this screen.
                paySuccess();

            }

            @Override
            public void onFail(String msg) {
                btnCashPay.setEnabled(true);
                btnPayment.setEnabled(true);
                Toast.makeText(OrderReadyPayActivity.this,msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                btnCashPay.setEnabled(true);
                btnPayment.setEnabled(true);
                Toast.makeText(OrderReadyPayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                //如果是从购物车过来的，则取消后跳到订单详情
                if(fromCart==1){
                    Intent intent = new Intent(OrderReadyPayActivity.this,OrderDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order",orderCollectItem);

                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        };

        // payType 1 maps to PaymentType.WEIXIN and payType 2 to ALIPAY, matching the strings wx
        // and alipay from getStrPaytype.
        if(payType==1) {
            payment.callPayment(PaymentType.WEIXIN, para, callBack);
        }
        else if(payType==2) {
            payment.callPayment(PaymentType.ALIPAY, para, callBack);
        }
    }

    /**
     * Holds the last channel chosen by getStrPaytype; its initial value of 1 is used only if
     * sendPayOrderDialog has not yet called it.
     */
    private int payType = 1;
    private String getStrPaytype(){

        // Reads the Alipay radio only, so any state where it is unchecked counts as the WeChat
        // channel.
        payType = rbPaytypeAlipay.isChecked()?2:1;

        String s="";
        switch (payType){
            case 1:
                s = "wx";
                break;
            case 2:
                s = "alipay";
                break;
        }
        return s;
    }

    /**
     * Shows PayProgressDialog with the order id, and its callback toasts success, opens the order
     * detail with CLEAR_TOP and finishes this activity.
     */
    private void paySuccess(){

        OnCallBackListener callBack = new OnCallBackListener() {
            @Override
            public void callBack() {
                Toast.makeText(OrderReadyPayActivity.this,"支付成功", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(OrderReadyPayActivity.this,OrderDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putSerializable("order",orderCollectItem);

                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            }
        };

        PayProgressDialog delayDialog = new PayProgressDialog(this,R.style.FishProgressDialog);
        // The dialog receives the order id as text and calls back when it is done.
        delayDialog.setCallBack(callBack,orderCollectItem.orderId+"");
        delayDialog.show();
    }
}
