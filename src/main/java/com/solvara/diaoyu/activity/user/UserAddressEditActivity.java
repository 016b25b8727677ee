/*
 * Form for changing an existing delivery address, reusing the add-address layout. On a fresh start
 * the address comes from the launching intent's "address" extra. After recreation the address and
 * the user come from the saved state, which onSaveInstanceState writes under the same keys. The
 * fields are prefilled from that address, and saving runs the same validation as the add form
 * before a POST to the update endpoint that carries the address id. A successful update closes the
 * screen with result 1002.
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
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserAddressCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressEditActivity extends BaseActivity {

    private User user;
    /**
     * The address being edited; its id tells the server which record to update, and its fields
     * seed the form.
     */
    private UserAddressCollectItem addressCollectItem;

    private CheckBox radioDefault;

    private TextView btnAddAddress;

    private TextView txtNickname;
    private TextView txtMobile;
    private TextView txtProvince;
    private TextView txtCity;
    private TextView txtDistrict;
    private TextView txtAddress;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_address_add);

        setTitle("收货地址");

        // After recreation the saved bundle is used instead of the intent, so editing continues
        // with the same user and address.
        if(savedInstanceState!=null) {
            user = (User) savedInstanceState.get("user");
            addressCollectItem = (UserAddressCollectItem) savedInstanceState.get("address");
        }else{
            user = Global.curr.getUser(true);
            // A fresh start requires the intent to carry extras holding a serializable "address";
            // if there are no extras, getExtras() returns null and this line throws.
            addressCollectItem = (UserAddressCollectItem)getIntent().getExtras().get("address");
        }
        initView();
        addEventListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read in initializationView, otherwise restoring after
        // recreation yields null.
        outState.putSerializable("address",addressCollectItem);
        outState.putSerializable("user",user);
    }

    private void initView() {
        btnAddAddress = (TextView) findViewById(R.id.btn_add_address);
        txtNickname = (TextView) findViewById(R.id.nickname);
        txtMobile = (TextView) findViewById(R.id.user_mobile);
        txtProvince = (TextView) findViewById(R.id.province);
        txtCity = (TextView) findViewById(R.id.city);
        txtDistrict = (TextView) findViewById(R.id.district);
        txtAddress = (TextView) findViewById(R.id.address);
        radioDefault = (CheckBox) findViewById(R.id.rb_default);

        // Prefilling needs addressCollectItem, which is why initializationView sets it before
        // calling initView.
        txtNickname.setText(addressCollectItem.nickname);
        txtMobile.setText(addressCollectItem.mobile);
        txtProvince.setText(addressCollectItem.province);
        txtCity.setText(addressCollectItem.city);
        txtDistrict.setText(addressCollectItem.district);
        txtAddress.setText(addressCollectItem.address);
        // isDefault sets the checkbox, and the checkbox state becomes the status flag again when
        // the form is saved.
        radioDefault.setChecked(addressCollectItem.isDefault);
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

        if (checkAddressValidate()) {
            int status = 0; //是否更改为默认地址
            if (radioDefault.isChecked()) {
                status = 1;
            }

            HashMap<String, String> para = new HashMap<>();
            para.put("uid", user.uid + "");
            // The id selects the stored address that the server updates; the add form's body has
            // no id.
            para.put("id", addressCollectItem.id+"");
            para.put("nickname", txtNickname.getText().toString());
            para.put("mobile", txtMobile.getText().toString());
            para.put("province", txtProvince.getText().toString());
            para.put("city", txtCity.getText().toString());
            para.put("district", txtDistrict.getText().toString());
            para.put("address", txtAddress.getText().toString());
            // 1 makes this the default address and 0 leaves it non-default.
            para.put("status", status + "");

            String url = "https://www.angler.example/api/user/updateAddress.html";
            ServerHttp.getInstance().sendPost(url, para, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);

                    try {
                        int code = result.getInt("retisok");
                        String msg = result.getString("message");
                        // A retisok of 0 is a rejection; the form stays open so the user can try
                        // again.
                        if (code == 0) {
                            //如果网络提交失败
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            // No address data is returned with the result, so a caller must
                            // refetch to see the change.
                            setResult(1002, new Intent());
                            finish();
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
        // Same order and messages as the add form. The first empty field among name, phone,
        // province, city and detail is reported and stops the save, and district may be left
        // empty.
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
