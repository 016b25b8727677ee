/*
 * Form for creating a new delivery address for the current user. Tapping save validates the
 * required fields, builds a POST body from the form and sends it to the add-address endpoint. On
 * success the screen closes in one of two ways, chosen by the integer extra "add" it was started
 * with. A value of 1 returns the new address, parsed from the response's "address" object, with
 * OrderReadyPayActivity.RESULT_CODE_SELECT_ADDRESS. Any other value returns result 1002, so the
 * address list can reload.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.order.OrderReadyPayActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserAddressCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressAddActivity extends BaseActivity {

    private User user;
    /**
     * Its checked state decides whether the new address becomes the default.
     */
    private CheckBox radioDefault;

    private TextView btnAddAddress;

    private TextView txtNickname;
    private TextView txtMobile;
    private TextView txtProvince;
    private TextView txtCity;
    private TextView txtDistrict;
    private TextView txtAddress;

    /**
     * Copied from the launching intent's "add" extra, with 0 when the extra is absent; only the
     * value 1 changes how the screen finishes.
     */
    private int fromOrderActivity = 0; //从订单界面来的

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_address_add);

        setTitle("收货地址");
        user = Global.curr.getUser(true);
        fromOrderActivity = getIntent().getIntExtra("add", 0);
        initView();
        addEventListeners();
    }

    private void initView() {
        btnAddAddress = (TextView) findViewById(R.id.btn_add_address);
        txtNickname = (TextView) findViewById(R.id.nickname);
        txtMobile = (TextView) findViewById(R.id.user_mobile);
        txtProvince = (TextView) findViewById(R.id.province);
        txtCity = (TextView) findViewById(R.id.city);
        txtDistrict = (TextView) findViewById(R.id.district);
        txtAddress = (TextView) findViewById(R.id.address);

        //默认地址
        radioDefault = (CheckBox) findViewById(R.id.rb_default);

    }

    private void addEventListeners() {

        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进行保存
                sendSaveAddress();
            }
        });
    }

    private void sendSaveAddress() {

        // Nothing is sent while a required field is empty; the validator has already shown a toast
        // naming that field.
        if (checkAddressValidate()) {
            // Sent as "1" when the box is checked and as "0" otherwise.
            int status = 0; //是否更改为默认地址
            if (radioDefault.isChecked()) {
                status = 1;
            }

            HashMap<String, String> para = new HashMap<>();
            // Every body value is a string; concatenating with an empty string converts the
            // numeric uid.
            para.put("uid", user.uid + "");
            para.put("nickname", txtNickname.getText().toString());
            para.put("mobile", txtMobile.getText().toString());
            para.put("province", txtProvince.getText().toString());
            para.put("city", txtCity.getText().toString());
            para.put("district", txtDistrict.getText().toString());
            para.put("address", txtAddress.getText().toString());
            para.put("status", radioDefault.getText().toString());
            // A HashMap keeps only the last value for a key, so the status sent is this 0 or 1
            // flag, which replaces the value put just before.
            para.put("status", status + "");

            String url = "https://www.angler.example/api/user/addAddress.html";
            ServerHttp.getInstance().sendPost(url, para, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);

                    try {
                        // A retisok of 0 means the server rejected the address; the server message
                        // is toasted in either case.
                        int code = result.getInt("retisok");
                        String msg = result.getString("message");
                        if (code == 0) {
                            //如果网络提交失败
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                            //输出选择的收货地址
                            if (fromOrderActivity == 1) {
                                //如果是从订单界面进行跳转
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // The response must contain an "address" object; if it is missing,
                                // getJSONObject throws into the catch below and the screen stays
                                // open.
                                UserAddressCollectItem selectUserAddress = Parse.parseUserAddressItem(result.getJSONObject("address"));
                                bundle.putSerializable("select_address", selectUserAddress);
                                intent.putExtras(bundle);
                                // The caller receives the new address under "select_address", the
                                // same key and result code the address list uses when a row is
                                // tapped.
                                setResult(OrderReadyPayActivity.RESULT_CODE_SELECT_ADDRESS, intent);
                                finish();
                            } else {
                                // 1002 is not RESULT_CANCELED, so the address list's
                                // onActivityResult reloads from the server.
                                setResult(1002, new Intent());
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 检查地址有效
     */
    private boolean checkAddressValidate() {
        // Checks run in the order name, phone, province, city, detail and stop at the first empty
        // field, so each attempt shows at most one toast. District is never checked and may be
        // sent empty. Text is not trimmed, so a field holding only spaces passes.
        if (txtNickname.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "姓名为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtMobile.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "电话为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtProvince.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "省份为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtCity.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "市为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtAddress.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "详情为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
