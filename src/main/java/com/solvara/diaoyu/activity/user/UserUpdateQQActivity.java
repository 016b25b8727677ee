/*
 * Edits the qq field of the logged-in user. The field is prefilled from the user in Global.curr,
 * and commit sends uid and qq as a GET. Any retisok other than 0 stores the value, publishes the
 * user globally and by broadcast, and closes the screen. No success toast is shown.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateQQActivity extends BaseActivity {
    private EditText etUserQQ;
    private Button   btnCommit;
    private User     user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_user_qq);

        // 初始化数据数据
        user = Global.curr.getLoggedInUser();

        // 页面初始化
        initView();

        // 添加监听器
        addEventListeners();

        // Must follow initView, which finds etUserQQ.
        etUserQQ.setText(user.qq);
    }

    private void initView() {
        etUserQQ = (EditText) findViewById(R.id.user_qq);
        btnCommit = (Button) findViewById(R.id.btn_commit);
    }

    private void addEventListeners() {
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUserQQ();
            }
        });
    }

    private void changeUserQQ() {
        final String userQQ = etUserQQ.getText().toString();
        // Only the empty string is blocked; any other text is sent as typed.
        if (userQQ.equals("")) {
            Toast.makeText(getApplicationContext(), "qq为空", Toast.LENGTH_SHORT).show();
        } else {
            // 发送网络修改请求
            showProgressDialog();
            // Only uid and qq are sent; the server's retisok decides the outcome.
            ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/user/setUserInfo.html" + "?uid=" + user.uid + "&qq=" + userQQ, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    hideProgressDialog();
                    try {
                        // 0 is the only failure value; the server's error text is shown and the
                        // screen stays open.
                        if (result.getInt("retisok") == 0) {
                            String errMsg = result.getString("error");
                            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            // Uses userQQ captured at click time, declared final so the callback
                            // can read it, rather than re-reading the field.
                            user.qq = userQQ;
                            successUpdate();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "服务器返回数据错误", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Same publish steps as the other edit screens, then finish(); unlike the nickname screen it
     * shows no success toast.
     */
    private void successUpdate() {
        Global.curr.setUser(user);
        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.update");
        sendBroadcast(intent);
        finish();
    }
}
