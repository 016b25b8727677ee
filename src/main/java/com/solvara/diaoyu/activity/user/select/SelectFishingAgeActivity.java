/*
 * Lets the logged-in user set a fishing age, typed into one field. Submit sends uid and
 * fishing_age as a GET. A retisok other than 0 stores the text on the user, sets it on
 * Global.curr, and returns it to the caller under "select" with result code 202. No broadcast is
 * sent from this screen.
 */
package com.solvara.diaoyu.activity.user.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFishingAgeActivity extends BaseActivity {
    private EditText etFishAge;
    private TextView btnSubmit;
    private User     user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_select_fishing_age);

        user = Global.curr.getLoggedInUser();

        initView();
        initData();

        // Sets the title after the layout is in place, so the header shows this screen's label.
        setTitle("设置钓龄");
    }

    private void initView() {
        etFishAge = (EditText) findViewById(R.id.user_fish_age);
        btnSubmit = (TextView) findViewById(R.id.btn_commit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateData();
            }
        });
    }

    private void initData() {

    }

    private void updateData() {
        // An empty field shows a toast and sends nothing; any non-empty text, numeric or not, is
        // sent.
        if (etFishAge.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "钓龄为空", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            String selectFishingAge = etFishAge.getText().toString();
            // The text goes into the query as typed.
            ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/user/setUserInfo.html" + "?uid=" + user.uid + "&fishing_age=" + selectFishingAge, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    hideProgressDialog();
                    try {
                        // 0 means failure and shows the server's error; any other value goes to
                        // updateDataSucc.
                        if (result.getInt("retisok") == 0) {
                            String errMsg = result.getString("error");
                            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            updateDataSucc();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "服务器返回数据错误", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void updateDataSucc() {
        // Reads the field again at response time and stores it on the shared user before setting
        // it on Global.curr.
        user.fishingAge = etFishAge.getText().toString();
        Global.curr.setUser(user);

        Intent data = new Intent();
        data.putExtra("select", etFishAge.getText().toString());
        // Code 202 marks this picker's result; the sibling screens return 201 (fishing way) and
        // 203 (area) with the same "select" key.
        setResult(202, data);
        finish();
    }
}
