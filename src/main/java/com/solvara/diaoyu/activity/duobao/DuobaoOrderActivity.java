/*
 * Shows an order confirmation screen for one duobao item, lets the user pick a delivery address
 * and a payment method, and places the order. On start it restores the user and item or takes them
 * from Global and the launching intent, builds a Payment helper, wires the views, asks the server
 * for the user's addresses and fills in the item details. A pay tap sets orderPending and disables
 * the button, then sendRechargeDialog reads the checked radio button into payType and either posts
 * a cash-balance order itself or hands the same parameters to Payment for WeChat or Alipay.
 * Failure, cancel and server-reply paths clear orderPending and re-enable the button; success goes
 * to paySuccess, which opens the item's detail screen and finishes this one.
 */
package com.solvara.diaoyu.activity.duobao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.UserAddressActivity;
import com.solvara.diaoyu.activity.user.UserAddressAddActivity;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserAddressCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnPaymentCallBack;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.Payment;
import com.solvara.diaoyu.util.PaymentType;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DuobaoOrderActivity extends BaseActivity {
    /**
     * Its cash balance is shown, compared against the order total for cash payment, and reduced
     * locally after a cash payment succeeds.
     */
    private User user;
    /**
     * Created once the layout is set and released in onDestroy; every WeChat or Alipay payment
     * goes through it.
     */
    private Payment payment;
    /**
     * True from a pay tap until the order gets a reply or is refused; refreshCanCommit reads it so
     * ticking the rule box cannot re-enable the button mid-order.
     */
    private boolean orderPending = false;

    private View btnAddAddress;

    private View userAddressContainer;
    private TextView txtNickname;
    private TextView txtMobile;
    private TextView txtAddress;
    /**
     * Filled when the address request succeeds; the add-address button reads its size to choose
     * between the add form and the address list.
     */
    private ArrayList<UserAddressCollectItem> userAddressList;
    /**
     * Starts as the first address from the server and is replaced by the one returned from the
     * address screens; its full address is sent with the order.
     */
    private UserAddressCollectItem selectUserAddress;


    private ImageView imgDuobao;
    private TextView txtDuobaoTitle;
    private TextView txtDuobaoIndex;
    private TextView txtDuobaoCash;
    private TextView txtCashNum;
    private TextView txtUserTimes;


    private RadioButton rbPaytypeAlipay;
    private RadioButton rbPaytypeWeixin;
    private RadioButton rbPaytypeCash;
    //支付方式：1 微信，2 支付宝，3 现金余额
    private int payType = 1;
    /**
     * Supplies the id, selected quantity and unit cash for the order as well as the display
     * fields, and is written to the saved state so it survives recreation.
     */
    private DuobaoCollectItem duobaoCollectItem;


    private View btnCashPay;
    private CheckBox rbDuobaoRule;




    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_duobao_order);

        // After recreation both objects come from the bundle written in onSaveInstanceState; on a
        // first launch the item must be in the intent extras under "duobao".
        if(savedInstanceState != null){
            user = (User) savedInstanceState.get("user");
            duobaoCollectItem = (DuobaoCollectItem)savedInstanceState.get("duobao");
        }else{
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();

            user = Global.curr.getUser(true);
            duobaoCollectItem = (DuobaoCollectItem)bundle.get("duobao");
        }
        // Must exist before any pay tap, since sendRechargeDialog calls it for non-cash payments.
        payment = new Payment(this);
        setTitle("确认订单");
        initView();
        // The address request is asynchronous, so the address area is filled later while the item
        // details are shown at once.
        loadUserAddress();

        showDuobaoDetail();
    }

    @Override
    protected void onDestroy() {
        // The payment helper is released before the base class tears the activity down.
        payment.destroy();
        super.onDestroy();
    }

    private void initView() {
        btnAddAddress = findViewById(R.id.btnAddAddress);
        userAddressContainer = (View) findViewById(R.id.address_container); //地址信息栏
        txtNickname = (TextView) findViewById(R.id.nickname);
        txtMobile = (TextView) findViewById(R.id.user_mobile);
        txtAddress = (TextView) findViewById(R.id.user_address);


        imgDuobao = (ImageView)findViewById(R.id.duobao_image);
        txtDuobaoTitle = (TextView) findViewById(R.id.title);
        txtDuobaoIndex = (TextView) findViewById(R.id.duobao_index);
        txtDuobaoCash = (TextView) findViewById(R.id.cash);
        txtCashNum = (TextView) findViewById(R.id.cash_num);
        txtUserTimes = (TextView) findViewById(R.id.user_times);


        rbPaytypeAlipay = (RadioButton) findViewById(R.id.paytype_alipay);
        rbPaytypeWeixin = (RadioButton) findViewById(R.id.paytype_wx);
        rbPaytypeCash = (RadioButton) findViewById(R.id.paytype_cash);

        btnCashPay = findViewById(R.id.cash_pay);

        rbDuobaoRule = (CheckBox) findViewById(R.id.duobao_rule);


        // With no saved addresses the add form opens with extra "add" set to 1, otherwise the
        // address list; both use request code 1000 and return through onActivityResult.
        btnAddAddress.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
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
        userAddressContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserAddressActivity.class);
                startActivityForResult(intent, 1000);
            }
        });
        // Each row clears all three radio buttons and then checks its own, so after a row tap only
        // that method is checked when getStrPaytype reads them.
        findViewById(R.id.paytype_alipay_ll).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideAllSelect();
                rbPaytypeAlipay.setChecked(true);
            }
        });
        findViewById(R.id.paytype_wx_ll).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideAllSelect();
                rbPaytypeWeixin.setChecked(true);
            }
        });
        findViewById(R.id.paytype_cash_ll).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideAllSelect();
                rbPaytypeCash.setChecked(true);
            }
        });
        // The only check is that an address line is shown; the pending flag and disabling come
        // before the request so a second tap cannot send a second order.
        btnCashPay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(txtAddress.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "收货地址为空", Toast.LENGTH_SHORT).show();
                }else{
                    orderPending = true;
                    btnCashPay.setEnabled(false);
                    sendRechargeDialog();
                }
            }
        });
        findViewById(R.id.btn_duobao_help).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Util.openSpecialUrl(DuobaoOrderActivity.this, UrlUtil.cashDuobaoRule());
            }
        });
        // The box's selected state is set to the opposite of its checked state, then
        // refreshCanCommit sets the pay button and backgrounds from the checked state.
        rbDuobaoRule.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean isClick = rbDuobaoRule.isChecked();
                rbDuobaoRule.setSelected(!isClick);
                refreshCanCommit();
            }
        });
    }

    private void hideAllSelect(){
        rbPaytypeAlipay.setChecked(false);
        rbPaytypeWeixin.setChecked(false);
        rbPaytypeCash.setChecked(false);
    }

    /**
     * Only a checked rule box lets the pay button be pressed, and not while an order is pending.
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
        // A cancelled picker keeps the current address; any other result must carry a
        // "select_address" extra.
        if(resultCode == RESULT_CANCELED){
            return;
        }
        selectUserAddress = (UserAddressCollectItem) data.getExtras().get("select_address");
        showSelectAddress();
    }

    private void showDuobaoDetail() {
        // Fills the item card; the cash-num line shows the user's balance, not the item price.
        Glide.with(this).load(duobaoCollectItem.firstPic).into(imgDuobao);
        txtDuobaoTitle.setText(duobaoCollectItem.title);
        txtDuobaoIndex.setText(duobaoCollectItem.index);
        txtDuobaoCash.setText("¥" + duobaoCollectItem.getFee());
        txtCashNum.setText("¥ " + user.cash);
        txtUserTimes.setText("" + duobaoCollectItem.playNum);
    }

    private void loadUserAddress(){
        // On success the loading indicator is hidden and the "list" field of the reply is parsed
        // into userAddressList before choosing which address view to show.
        ServerHttp.getInstance().sendGet("https://www.shop.example/api/user/address.html?uid=" + user.uid, new ServerCallback() {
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
        // The first address in the server's list becomes the default choice; an empty list shows
        // only the add button.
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
    /**
     * Filling txtAddress here is what makes the pay button's empty-address check pass.
     */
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
        // Both objects are stored as Serializable under the keys read back in initializationView.
        outState.putSerializable("duobao", duobaoCollectItem);
        outState.putSerializable("user", user);
    }

    private void sendRechargeDialog(){
        // Called first because it also sets payType, which every branch below reads.
        String paymentType = getStrPaytype();
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("uid", "" + user.uid);
        para.put("type", "" + paymentType);
        para.put("pid", "" + duobaoCollectItem.duobaoId);
        para.put("num", "" + duobaoCollectItem.selectNum);
        // The goods type is fixed at "2" for every order sent from this screen.
        para.put("goods_type", "2");
        para.put("address", selectUserAddress.getFullAddress());//收货地址

        if(payType == 3){
            //使用账户余额
            float totalCash = duobaoCollectItem.selectNum * duobaoCollectItem.cash;
            if(user.cash < totalCash){
                // Refusing locally must undo the pending state set by the pay tap, or the button
                // would stay disabled.
                orderPending = false;
                btnCashPay.setEnabled(true);
                Toast.makeText(getApplicationContext(), "现金余额不足", Toast.LENGTH_SHORT).show();
            }else {
                ServerHttp.getInstance().sendPost("https://www.shop.example/api/goods/createOrder.html", para, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        // Cleared before parsing so the button comes back even if the reply cannot
                        // be read.
                        orderPending = false;
                        btnCashPay.setEnabled(true);
                        try {
                            // A retisok of 0 means the server refused the order and its msg is
                            // shown; any other value counts as success.
                            if (result.getInt("retisok") == 0) {
                                Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                //更新现金箱和余额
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
        }else{
            // On success the flag is left set because paySuccess finishes the activity; fail and
            // cancel re-enable the button and show a toast.
            OnPaymentCallBack callBack = new OnPaymentCallBack() {
                @Override
                public void onSuccess(String msg) {
                    paySuccess();
                }

                @Override
                public void onFail(String msg) {
                    orderPending = false;
                    btnCashPay.setEnabled(true);
                    Toast.makeText(DuobaoOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    orderPending = false;
                    btnCashPay.setEnabled(true);
                    Toast.makeText(DuobaoOrderActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                }
            };

            // payType can only be 1 or 2 here, since 3 took the branch above.
            if(payType == 1){
                payment.callPayment(PaymentType.WEIXIN, para, callBack);
            }else if(payType == 2){
                payment.callPayment(PaymentType.ALIPAY, para, callBack);
            }
        }
    }

    private String getStrPaytype() {
        String type = "";
        // WeChat wins over Alipay if both are checked, and cash is the fallback when neither is,
        // so a screen with nothing checked pays from the balance.
        if (rbPaytypeWeixin.isChecked()) {
            payType = 1;
        } else if (rbPaytypeAlipay.isChecked()) {
            payType = 2;
        } else {
            payType = 3;
        }

        // Maps payType 1, 2 and 3 to "wx", "alipay" and "cash", the value sent as the order's
        // type.
        switch (payType) {
            case 1:
                type = "wx";
                break;
            case 2:
                type = "alipay";
                break;
            case 3:
                type = "cash";
                break;
        }
        return type;
    }

    //支付完成
    private void paySuccess(){
        // For cash the local balance drops by the same product used in the check, e.g. 25.0 minus
        // 3 times 5.0 leaves 10.0; the detail screen is then opened with CLEAR_TOP and the item
        // id, and this screen finishes.
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        if(payType == 3){
            user.cash = user.cash - duobaoCollectItem.selectNum * duobaoCollectItem.cash;
        }

        Intent intent = new Intent(this, DuobaoDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("duobao_id", duobaoCollectItem.duobaoId);
        startActivity(intent);
        finish();
    }

}
