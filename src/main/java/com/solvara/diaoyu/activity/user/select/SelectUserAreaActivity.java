/*
 * Shows the user's stored province, city and district and sends them back to the server. The user
 * comes from Global.curr.getUser(true), and the three text views are filled from it. Submit
 * requires province and city, then POSTs uid, province, city and district. On retisok 1 it returns
 * "province city district" under "select" with result code 203. The user object and Global.curr
 * are left unchanged here.
 */
package com.solvara.diaoyu.activity.user.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectUserAreaActivity extends BaseActivity {
    private TextView txtProvince;
    private TextView txtCity;
    private TextView txtRegion;
    private TextView btnSubmit;
    private User user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_select_user_area);

        user = Global.curr.getUser(true);

        initView();

        setTitle("常在地设置");

        // Must follow initView, since the text views are found there.
        showAreaInfo();
    }

    private void initView() {
        txtProvince = (TextView) findViewById(R.id.tv_province);
        txtCity = (TextView) findViewById(R.id.tv_city);
        txtRegion = (TextView) findViewById(R.id.tv_region);
        btnSubmit = (TextView) findViewById(R.id.header_publish);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUpdateUserInfo();
            }
        });
    }

    private void showAreaInfo() {
        txtProvince.setText(user.localProvince);
        txtCity.setText(user.localCity);
        // The district comes from the localDistrice field as named on User.
        txtRegion.setText(user.localDistrice);
    }

    private void sendUpdateUserInfo() {
        // Province is checked before city; district may be empty and is still sent.
        if (txtProvince.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "省份不允许为空", Toast.LENGTH_SHORT).show();
        } else if (txtCity.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "城市允许为空", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            // This screen sends a POST with a parameter map, unlike the GET query strings of the
            // other edit screens.
            HashMap<String, String> params = new HashMap<String, String>();
            // The uid is fetched from Global.curr again here rather than from the user field, and
            // turned into a string by concatenating with "".
            params.put("uid", "" + Global.curr.getUser(true).uid);
            params.put("province", txtProvince.getText().toString());
            params.put("city", txtCity.getText().toString());
            params.put("district", txtRegion.getText().toString());
            ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/user/setUserInfo.html", params, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    hideProgressDialog();
                    try {
                        // Only 1 is success here; any other value shows a fixed failure toast and
                        // ignores the server's error text.
                        if (result.getInt("retisok") == 1) {
                            Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
                            onUpdateSucc();
                        } else {
                            Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A response without retisok is only logged; the dialog is already hidden
                        // and no toast appears.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void onUpdateSucc() {
        Intent data = new Intent();
        // Joins the three values with single spaces, so "A", "B" and an empty district give "A B "
        // with a trailing space.
        data.putExtra("select", txtProvince.getText().toString() + " " + txtCity.getText().toString() + " " + txtRegion.getText().toString());
        setResult(203, data);
        finish();
    }
}
